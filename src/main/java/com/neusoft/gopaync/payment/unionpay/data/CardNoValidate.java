/*
 * Result bean for a card-number check: three strings for bank name, card type and logo, each set
 * and read as-is, with no validation or formatting.
 */
package com.neusoft.gopaync.payment.unionpay.data;

import java.io.Serializable;

/**
 * 银行卡号校验结果
 */
public class CardNoValidate implements Serializable {

    private static final long serialVersionUID = -9181404862076339930L;

    private String bankName; // 银行名称
    private String cardType; // 卡类型
    /**
     * Held as a string only; the class does not load or resolve it.
     */
    private String bankLogo; // 银行图标

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

}
