/*
 * Holds one page of the inpatient fee-detail query result: the paging state, the stay's deposit,
 * spent and balance totals, and the InFeeDetail rows that InFeeDetailAdapter displays. Every
 * scalar, including page numbers and the last-page flag, is kept as a String, so callers must
 * parse it before doing arithmetic or comparisons.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;
import java.util.List;

/**
 * The fixed serialVersionUID keeps serialized instances readable after recompiling, as long as the
 * fields stay compatible.
 */
public class QueryInHosDetailResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -7374230039601605449L;
    // 页数
    private String totPage;
    // 数量
    private String totCount;
    // 页码
    private String pageNo;
    // 是否最后一页
    private String isLast;
    // 住院总预缴金额
    private String MoneyInput;
    // 住院总使用金额
    private String MoneyUse;
    // 账户余额
    private String MoneyNow;
    //收费明细List
    private List<InFeeDetail> listInFeeDetail;

    public String getTotPage() {
        return totPage;
    }

    public void setTotPage(String totPage) {
        this.totPage = totPage;
    }

    public String getTotCount() {
        return totCount;
    }

    public void setTotCount(String totCount) {
        this.totCount = totCount;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getIsLast() {
        return isLast;
    }

    public void setIsLast(String isLast) {
        this.isLast = isLast;
    }

    /**
     * The money totals arrive as text; parse them before adding or comparing.
     */
    public String getMoneyInput() {
        return MoneyInput;
    }

    public void setMoneyInput(String moneyInput) {
        MoneyInput = moneyInput;
    }

    public String getMoneyUse() {
        return MoneyUse;
    }

    public void setMoneyUse(String moneyUse) {
        MoneyUse = moneyUse;
    }

    public String getMoneyNow() {
        return MoneyNow;
    }

    public void setMoneyNow(String moneyNow) {
        MoneyNow = moneyNow;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until set.
     */
    public List<InFeeDetail> getListInFeeDetail() {
        return listInFeeDetail;
    }

    public void setListInFeeDetail(List<InFeeDetail> listInFeeDetail) {
        this.listInFeeDetail = listInFeeDetail;
    }
}
