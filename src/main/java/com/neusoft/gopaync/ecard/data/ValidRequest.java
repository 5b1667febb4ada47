/*
 * Carries two string properties with plain accessors. Neither is validated, so either may be null.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 医保支付的电子社保卡验证信息
 */
public class ValidRequest implements Serializable {

    private static final long serialVersionUID = -2650092979149650803L;

    private String signNo; // 签发号
    private String busiSeq; // 业务流水号

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getBusiSeq() {
        return busiSeq;
    }

    public void setBusiSeq(String busiSeq) {
        this.busiSeq = busiSeq;
    }

}
