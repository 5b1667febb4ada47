/*
 * Carries the inpatient's stay details returned by the patient lookup: identity, admission date,
 * bed, department, account and total cost, all held as Strings.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;

/**
 * The fixed serialization id lets a serialized copy survive recompiles while the fields stay
 * compatible.
 */
public class QueryInPatientResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 2140125950482309061L;
    // 患者姓名
    private String name;
    // 住院号
    private String inHosNo;
    // 性别
    private String sex;
    // 入院时间
    private String inHosDate;
    // 床号
    private String bedNo;
    // 科室
    private String deptName;
    // 账户ID
    private String account;
    // 住院总费用
    private String totCost;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stay number read here has the same name as the inHosNo path value that getPayHistory
     * takes.
     */
    public String getInHosNo() {
        return inHosNo;
    }

    public void setInHosNo(String inHosNo) {
        this.inHosNo = inHosNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getInHosDate() {
        return inHosDate;
    }

    public void setInHosDate(String inHosDate) {
        this.inHosDate = inHosDate;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * The account id is a plain String with no format checks, and it is null until set.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * The total cost comes back as text; parse it before any arithmetic.
     */
    public String getTotCost() {
        return totCost;
    }

    public void setTotCost(String totCost) {
        this.totCost = totCost;
    }

}
