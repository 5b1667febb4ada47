/*
 * Carries one examination report as plain strings: its name, department, result and description,
 * the requesting and reporting doctors with their dates, an image indicator and a type. It is
 * Serializable, so a whole instance can be placed in an Intent or Bundle.
 */
package com.neusoft.gopaync.report.data;

import java.io.Serializable;

/**
 * 检查报告
 * 
 */
public class ExamineResultResponse implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances written before a compatible change to this class
	 * readable afterwards.
	 */
	private static final long serialVersionUID = 542306769353553496L;

	//报告单名称
    private String reportName;

	//科室
    private String deptName;

	//报告结果
    private String reportResult;

	//报告描述 
    private String reportDescription;

    //处方医生 
    private String applyDocName;

    //申请时间
    private String applyDate;
    
    //检查时间
    private String exeDate;

    //报告医生
    private String reportDocName;

    //报告时间
    private String reportDate;

    //是否有图片
    private String isReportImg;

    //类型
    private String type;

    /**
     * The public no-argument constructor lets a data-binding library such as Jackson create the
     * object before filling it through the setters.
     */
    public ExamineResultResponse() {
    }

    /**
     * No getter or setter here checks or converts its value, so nulls and empty strings pass
     * through as received.
     */
    public String getReportName() {

        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReportResult() {
        return reportResult;
    }

    public void setReportResult(String reportResult) {
        this.reportResult = reportResult;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public String getApplyDocName() {
        return applyDocName;
    }

    public void setApplyDocName(String applyDocName) {
        this.applyDocName = applyDocName;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getExeDate() {
        return exeDate;
    }

    public void setExeDate(String exeDate) {
        this.exeDate = exeDate;
    }

    public String getReportDocName() {
        return reportDocName;
    }

    public void setReportDocName(String reportDocName) {
        this.reportDocName = reportDocName;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    /**
     * The image indicator is kept as text, not as a boolean, so callers must compare its string
     * value themselves.
     */
    public String getIsReportImg() {
        return isReportImg;
    }

    public void setIsReportImg(String isReportImg) {
        this.isReportImg = isReportImg;
    }
}
