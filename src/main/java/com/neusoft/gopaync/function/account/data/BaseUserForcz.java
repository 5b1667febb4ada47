/*
 * Describes a user on the social insurance platform as plain properties: linked persons, user
 * type, avatar URL, real-name status, organisation and main company number.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;
import java.util.List;

/**
 * 社保平台用户信息
 */
public class BaseUserForcz implements Serializable {

    private static final long serialVersionUID = 1054200908007137831L;

    /**
     * Null when never set. The list is held by reference, so changes to the caller's list show
     * here.
     */
    private List<BaseUserForczPerson> associatedPersons;	// 关联人员
    private String userType;	// 用户类型
    private String headImgUrl;	// 头像
    /**
     * A boxed Boolean, so it has three states: true, false, and null for unknown. Unboxing null
     * throws NullPointerException.
     */
    private Boolean hasRealNameAuth;	// 是否已实名认证
    private String organization;	// 所属机构
    private String mainCompanyNumber;	// 主单位编号

    public List<BaseUserForczPerson> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<BaseUserForczPerson> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public Boolean getHasRealNameAuth() {
        return hasRealNameAuth;
    }

    public void setHasRealNameAuth(Boolean hasRealNameAuth) {
        this.hasRealNameAuth = hasRealNameAuth;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getMainCompanyNumber() {
        return mainCompanyNumber;
    }

    public void setMainCompanyNumber(String mainCompanyNumber) {
        this.mainCompanyNumber = mainCompanyNumber;
    }
}
