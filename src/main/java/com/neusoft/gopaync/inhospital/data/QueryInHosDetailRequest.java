/*
 * Serializable query for one page of inpatient fee details, naming the admission number, a time
 * range, the page and its size, and the hospital; every field is a String and none is checked or
 * defaulted.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;

/**
 * 住院费用明细查询请求
 */
public class QueryInHosDetailRequest implements Serializable {

    private static final long serialVersionUID = 7893788405184598860L;

    private String inHosNo; // 住院号
    /**
     * The 14-character yyyyMMddHHmmss form is only a convention; the setter accepts any string,
     * including null, and nothing compares start with end.
     */
    private String startDate; // 开始时间 yyyyMMddHHmmss
    private String endDate; // 结束时间 yyyyMMddHHmmss
    /**
     * Page number and size are text too, so callers format them first, e.g. String.valueOf(1) for
     * the first page and String.valueOf(20) for twenty rows.
     */
    private String pageNo; // 页码
    private String pageSize; // 每页条数
    private String hosId; // 医院ID

    public String getInHosNo() {
        return inHosNo;
    }

    public void setInHosNo(String inHosNo) {
        this.inHosNo = inHosNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

}
