package com.neusoft.gopaync.message.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.message.data.ComMessageEntity;
import com.neusoft.gopaync.message.data.MessageCategoryDto;
import com.neusoft.gopaync.message.data.MessageCategoryEntity;
import com.neusoft.gopaync.message.data.MessageDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * message interfaces
 */
public interface MessageApi {

    /**
     * get message count in all categories
     */
    @POST("/messagecenter/v1.4/messageCount.do")
    public void getCount(ApiCallback<Integer> callback);

    /**
     * get message categories
     */
    @POST("/messagecenter/v1.4/categorylist.do")
    public void getCategory(ApiCallback<List<MessageCategoryEntity>> callback);

    /**
     * get messages in one category filters by pageNo
     */
    @POST("/messagecenter/v1.4/messagelist/{categoryId}/{pageno}.do")
    public void getCategoryList(@Path("categoryId") String categoryId,
                                @Path("pageno") String pageno,
                                ApiCallback<PaginationEntity<MessageCategoryDto>> callback);

    /**
     * get message by id
     */
    @POST("/message/v1.0/get/{id}.do")
    public void getDetail(@Path("id") String id,
                           ApiCallback<ComMessageEntity> callback);

    /**
     * get messages by msgType
     */
    @POST("/message/v1.0/list/{msgtype}/{pageno}.do")
    public void getList(@Path("msgtype") String msgtype,
                        @Path("pageno") String pageno,
                        ApiCallback<PaginationEntity<MessageDto>> callback);

    /**
     * set message read by id
     */
    @POST("/message/v1.0/setread/{id}.do")
    public void setRead(@Path("id") String id,
                        ApiCallback<String> callback);

    /**
     * save message receive state by flag (1:receive, 0:not receive)
     */
    @POST("/messagecenter/v1.4/receive/{flag}.do")
    public void saveReceive(@Path("flag") int flag,
                            ApiCallback<String> callback);

    /**
     * get current message receive state
     */
    @POST("/messagecenter/v1.4/getreceiveswitch.do")
    public void getReceive(ApiCallback<String> callback);
}
