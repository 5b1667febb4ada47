package com.neusoft.commpay.base.net.callback;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.commpay.base.net.error.NetError;
import com.neusoft.commpay.base.net.error.NetErrorKind;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调：把retrofit的结果分为成功与各类错误
 */
public abstract class NetCallback<T> implements Callback<T> {
    /** 鉴权失败的状态码 */
    private static final int CODE_AUTH = 401;
    /** token刷新失败的状态码(TokenRefreshHandler) */
    private static final int CODE_REFRESH_TOKEN_FAILED = 858;

    /**
     * The last response received; null until one arrives and after a failure without response.
     */
    private Response<T> response;

    /**
     * The body is already converted by the request's converter from the api's declared return
     * type, so the context and type are not needed here.
     */
    public NetCallback(Context context, Class<T> clazz) {
    }

    public NetCallback(Context context, TypeReference<T> typeRef) {
    }

    /**
     * 响应成功(2xx)
     */
    public abstract void onSuccess(int code, T entity);

    /**
     * 请求失败
     */
    public abstract void onFailure(NetError error);

    /**
     * 请求失败，带错误类型和展示给用户的信息
     */
    public abstract void onFailure(NetErrorKind kind, String message);

    /**
     * 当前回调收到的响应
     */
    public Response<T> getResponse() {
        return response;
    }

    /**
     * A 2xx response goes to onSuccess. Other codes become errors: 401 is AUTH; 858 or a response
     * carrying an "Error" header is BUSINESS; any other code is HTTP.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        this.response = response;
        if (response.isSuccessful()) {
            onSuccess(response.code(), response.body());
            return;
        }
        NetErrorKind kind;
        if (response.code() == CODE_AUTH) {
            kind = NetErrorKind.AUTH;
        } else if (response.code() == CODE_REFRESH_TOKEN_FAILED || response.headers().get("Error") != null) {
            kind = NetErrorKind.BUSINESS;
        } else {
            kind = NetErrorKind.HTTP;
        }
        onFailure(new NetError(kind, response.message(), response));
    }

    /**
     * A body that could not be converted is CONVERSION; any other IO failure is NETWORK; anything
     * else is UNEXPECTED.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        this.response = null;
        NetErrorKind kind;
        if (t instanceof JsonProcessingException) {
            kind = NetErrorKind.CONVERSION;
        } else if (t instanceof IOException) {
            kind = NetErrorKind.NETWORK;
        } else {
            kind = NetErrorKind.UNEXPECTED;
        }
        onFailure(new NetError(kind, t.getMessage()));
    }
}
