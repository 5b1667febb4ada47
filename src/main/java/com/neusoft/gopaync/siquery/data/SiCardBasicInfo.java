/*
 * Bean for basic social-security card info; all six fields are strings kept as set, with no
 * validation or formatting.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 社保卡基本信息
 */
public class SiCardBasicInfo implements Serializable {

    private static final long serialVersionUID = -100287833877272708L;

    private String name; // 姓名
    private String personNo; // 个人编号
    private String bankType; // 银行
    private String bankNo; // 银行卡号
    /**
     * Raw status text; the class does not define or check its values.
     */
    private String status; // 卡状态
    /**
     * A String rather than a boolean, so its yes/no form comes from whoever sets it; compare as
     * text, and null means it was never set.
     */
    private String isDefaultPwd; // 是否初始密码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsDefaultPwd() {
        return isDefaultPwd;
    }

    public void setIsDefaultPwd(String isDefaultPwd) {
        this.isDefaultPwd = isDefaultPwd;
    }

}
