/*
 * Serializable request for changing an insured person's basic data: ID, ID card number, sex,
 * birthday, phone and avatar, a subset of the fields in PersonInfoEntity with the same names and
 * types.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 参保人基本信息修改请求
 */
public class ModifyPersonInfoDto implements Serializable {

    private static final long serialVersionUID = 584026283204323527L;

    /**
     * Every field starts null and nothing here requires any of them to be set before the object is
     * sent.
     */
    private String id;	// 参保人编号
    private String idCardNo;	// 身份证号
    private String sex;	// 性别
    /**
     * Birthday is text in yyyyMMdd form by convention only; nothing here parses or checks it.
     */
    private String birthday;	// 出生日期 yyyyMMdd
    private String phone;	// 手机号
    private String imageUrl;	// 头像

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
