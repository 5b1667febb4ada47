/*
 * Serializable record of one inpatient deposit payment: a platform serial number, a unified order
 * ID and the paid amount, each stored and returned as set with no checks or defaults.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 住院押金（预交金）缴纳单
 */
public class HisInPrePayEntity implements Serializable {

    private static final long serialVersionUID = -3694891758723939577L;

    private String sn; // 平台流水号
    private String unifiedOrderId; // 统一下单ID
    /**
     * Kept as BigDecimal, unlike the String amount in InPrePayAddDto, so moving a value between
     * the two needs an explicit conversion.
     */
    private BigDecimal addMoney; // 预交金额

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUnifiedOrderId() {
        return unifiedOrderId;
    }

    public void setUnifiedOrderId(String unifiedOrderId) {
        this.unifiedOrderId = unifiedOrderId;
    }

    public BigDecimal getAddMoney() {
        return addMoney;
    }

    public void setAddMoney(BigDecimal addMoney) {
        this.addMoney = addMoney;
    }

}
