/*
 * Holds one receipt record, the page element of SiQueryApi.getReceiptsList and the row data of
 * SiQueryReceiptsAdapter. The adapter shows changeType, changeTime read as yyyyMMdd, and
 * changeAmountSum parsed as a BigDecimal. belongTimeContents breaks the record down by period, and
 * its BelongTimeContent elements are Serializable too, so the whole record can go into an intent
 * extra.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;
import java.util.List;

/**
 * 收款流水信息实体
 */
public class SIAccountTransferDTO implements Serializable {

    private static final long serialVersionUID = 5879103640915387752L;

    // 业务类型
    private String changeType;
    // 总金额
    private String changeAmountSum;
    // 业务时间
    private String changeTime;
    // 该业务下内容
    private List<BelongTimeContent> belongTimeContents;

    public String getChangeType() {
        return changeType;
    }
    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
    public String getChangeAmountSum() {
        return changeAmountSum;
    }
    public void setChangeAmountSum(String changeAmountSum) {
        this.changeAmountSum = changeAmountSum;
    }
    public List<BelongTimeContent> getBelongTimeContents() {
        return belongTimeContents;
    }
    public void setBelongTimeContents(List<BelongTimeContent> belongTimeContents) {
        this.belongTimeContents = belongTimeContents;
    }
    public String getChangeTime() {
        return changeTime;
    }
    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

}
