/*
 * Request body carrying the scanned code's raw text, which queryCode posts to learn the code's
 * type.
 */
package com.neusoft.gopaync.orderscan.data;

import java.io.Serializable;

public class QrCodeDto implements Serializable {
    private static final long serialVersionUID = -6670132110107173072L;
    private String qrCodeStr;

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public void setQrCodeStr(String qrCodeStr) {
        this.qrCodeStr = qrCodeStr;
    }
}
