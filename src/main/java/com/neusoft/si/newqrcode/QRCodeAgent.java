package com.neusoft.si.newqrcode;

/**
 * 扫码结果回调
 */
public interface QRCodeAgent {

    /**
     * 扫到二维码，s 为其文本
     */
    void onSuccess(String s);

    /**
     * 没有扫到（用户返回），s 为原因
     */
    void onFailed(String s);
}
