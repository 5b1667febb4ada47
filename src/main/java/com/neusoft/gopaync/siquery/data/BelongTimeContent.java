/*
 * Holds one period and its amount, both as strings, for the list inside SIAccountTransferDTO;
 * being Serializable lets it travel with that record in an intent extra.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 内容实体
 */
public class BelongTimeContent implements Serializable {

    private static final long serialVersionUID = 475213085010720069L;

    // 归属期
    private String belongTime;

    // 金额
    private String changeAmount;

    public String getBelongTime() {
        return belongTime;
    }

    public void setBelongTime(String belongTime) {
        this.belongTime = belongTime;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

}
