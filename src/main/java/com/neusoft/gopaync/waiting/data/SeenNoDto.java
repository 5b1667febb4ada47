/*
 * Serializable bean for one queue ticket, filled from the server's wait-list response and read
 * field by field by SeenNoAdapter to build a row. Everything is text except the numeric state,
 * which selects the row layout.
 */
package com.neusoft.gopaync.waiting.data;

import java.io.Serializable;

public class SeenNoDto implements Serializable {
    /**
     * A fixed id keeps serialized instances readable after the class is rebuilt, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -8252491286033192603L;

    private String patientName; //就诊人姓名
    private String hospitalName;//医院名称
    private String deptName; //科室名称
    private String doctorName; //医生姓名
    private String yourSeenNo; //号码
    private String seeNo;
    /**
     * Kept as text even though the adapter parses it as an integer: positive is a count, 0 means
     * now serving, and negative means finished.
     */
    private String waitNO; //前方等待人数
    private String seenDate; //就诊时间
    private String noon; //上下午标志 0:上午,1:下午,2:晚上
    private String hosResponse; //医院返回信息
    /**
     * The adapter treats 0 as disabled and 1 as queuing; any other value is shown as not started.
     */
    private int state; //状态

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getYourSeenNo() {
        return yourSeenNo;
    }

    public void setYourSeenNo(String yourSeenNo) {
        this.yourSeenNo = yourSeenNo;
    }

    public String getWaitNO() {
        return waitNO;
    }

    public void setWaitNO(String waitNO) {
        this.waitNO = waitNO;
    }

    public String getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(String seenDate) {
        this.seenDate = seenDate;
    }

    public String getNoon() {
        return noon;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public String getHosResponse() {
        return hosResponse;
    }

    public void setHosResponse(String hosResponse) {
        this.hosResponse = hosResponse;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
