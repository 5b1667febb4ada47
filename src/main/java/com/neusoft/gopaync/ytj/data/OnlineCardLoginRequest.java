/*
 * Request bean for logging in on a self-service terminal by scanning its QR code: qrcode holds the
 * scanned content and useraccount the account, both strings passed on unchanged.
 */
package com.neusoft.gopaync.ytj.data;

import java.io.Serializable;

/**
 * 一体机扫码登录请求
 */
public class OnlineCardLoginRequest implements Serializable {

    private static final long serialVersionUID = -8793478224485870326L;

    private String qrcode; // 一体机二维码
    private String useraccount; // 登录账号

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

}
