/*
 * Parcelable request for the face-photo check, holding the H5 parameters plus the captured photo.
 * writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.pingan.ai.request.biap.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸照片校验请求：H5传入的参数，加上采集到的照片
 */
public class CheckPhotoBean implements Parcelable {
    /**
     * 1 签发照片校验，2 签发(需渠道号和签发号)，3 实人认证，其它为照片校验
     */
    private int faceType;
    /** 渠道号 */
    private String channelNo;
    /** 签发号 */
    private String signNo;
    /** 社会保障号码 */
    private String aac002;
    /** 姓名 */
    private String aac003;
    /** 照片(Base64) */
    private String aac201;
    /** 照片格式 */
    private String aae586;
    /** 请求头X-TOKEN的值 */
    private String token;

    public CheckPhotoBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: faceType, channelNo,
     * signNo, aac002, aac003, aac201, aae586, token. Adding or reordering a field on one side only
     * shifts every later value.
     */
    protected CheckPhotoBean(Parcel in) {
        faceType = in.readInt();
        channelNo = in.readString();
        signNo = in.readString();
        aac002 = in.readString();
        aac003 = in.readString();
        aac201 = in.readString();
        aae586 = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(faceType);
        // writeString accepts null and readString gives null back, so string fields that were
        // never set survive the round trip.
        dest.writeString(channelNo);
        dest.writeString(signNo);
        dest.writeString(aac002);
        dest.writeString(aac003);
        dest.writeString(aac201);
        dest.writeString(aae586);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild the bean and to
     * allocate arrays of it.
     */
    public static final Creator<CheckPhotoBean> CREATOR = new Creator<CheckPhotoBean>() {
        @Override
        public CheckPhotoBean createFromParcel(Parcel in) {
            return new CheckPhotoBean(in);
        }

        @Override
        public CheckPhotoBean[] newArray(int size) {
            return new CheckPhotoBean[size];
        }
    };

    /**
     * faceType is 0 when it was never set, which by the field comment falls under plain photo
     * checking.
     */
    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getAac002() {
        return aac002;
    }

    public void setAac002(String aac002) {
        this.aac002 = aac002;
    }

    public String getAac003() {
        return aac003;
    }

    public void setAac003(String aac003) {
        this.aac003 = aac003;
    }

    public String getAac201() {
        return aac201;
    }

    public void setAac201(String aac201) {
        this.aac201 = aac201;
    }

    public String getAae586() {
        return aae586;
    }

    public void setAae586(String aae586) {
        this.aae586 = aae586;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
