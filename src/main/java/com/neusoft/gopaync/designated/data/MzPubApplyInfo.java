/*
 * Holds the person category and the designated institution's number and name for an outpatient
 * pooling application, as plain string properties that stay null until set.
 */
package com.neusoft.gopaync.designated.data;

import java.io.Serializable;

/**
 * 门诊统筹定点申请信息
 */
public class MzPubApplyInfo implements Serializable {

    /**
     * Fixed, so serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 2446758182315222171L;

    private String persontype; // 人员类别
    private String hosnum; // 定点医疗机构编号
    private String hosname; // 定点医疗机构名称

    public String getPersontype() {
        return persontype;
    }

    public void setPersontype(String persontype) {
        this.persontype = persontype;
    }

    public String getHosnum() {
        return hosnum;
    }

    public void setHosnum(String hosnum) {
        this.hosnum = hosnum;
    }

    public String getHosname() {
        return hosname;
    }

    public void setHosname(String hosname) {
        this.hosname = hosname;
    }

}
