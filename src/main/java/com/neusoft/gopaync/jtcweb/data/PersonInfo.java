/*
 * Serializable user profile handed to H5 pages, with account, contact and identity data, lists of
 * linked people, companies and apps, and per-person extension data. Two nested serializable types
 * describe list entries: AssociatedPerson for each linked person and FamilyExpand for each
 * extension record. All getters return the stored reference itself, so a list obtained from a
 * getter and then changed also changes this object. Unset lists stay null rather than empty.
 */
package com.neusoft.gopaync.jtcweb.data;

import java.io.Serializable;
import java.util.List;

/**
 * 传给H5页面的用户信息（由 LoginModel.transferUserToPersonInfo 生成）
 */
public class PersonInfo implements Serializable {

    private static final long serialVersionUID = 3087516211307433542L;

    private String account;	// 账号
    private String name;	// 姓名
    private String email;	// 邮箱
    private String mobile;	// 手机号
    private String idNumber;	// 身份证号
    /**
     * The first entry is the selected person; the class itself never reorders, so whoever fills it
     * must put the chosen one first, and an empty or null list has no selection.
     */
    private List<AssociatedPerson> associatedPersons;	// 关联人员，所选人员在首位
    /**
     * Typed as List<Object>, so entries carry no fixed structure and callers must check types
     * before casting.
     */
    private List<Object> associatedCompanys;	// 关联单位
    private List<Object> apps;	// 应用
    private String userType;	// 用户类型
    private String headImgUrl;	// 头像
    /**
     * A String, not a boolean, so its true and false forms depend on whoever sets it.
     */
    private String hasRealNameAuth;	// 是否已实名认证
    private String organization;	// 所属机构
    private String mainCompanyNumber;	// 主单位编号
    /**
     * Underscore and lower-case names such as token_type and familyexpand carry through to
     * getToken_type and getFamilyexpand, so bean-based mappers see those exact property names.
     */
    private String token_type;	// 令牌类型
    private List<FamilyExpand> familyexpand;	// 当前人员的扩展信息

    /**
     * 关联人员
     */
    public static class AssociatedPerson implements Serializable {

        private static final long serialVersionUID = -2459913170514170373L;

        /**
         * Boxed Long, so an unset id is null rather than 0.
         */
        private Long id;	// 编号
        private String name;	// 姓名
        private String personNumber;	// 个人编号

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPersonNumber() {
            return personNumber;
        }

        public void setPersonNumber(String personNumber) {
            this.personNumber = personNumber;
        }
    }

    /**
     * 人员扩展信息
     */
    public static class FamilyExpand implements Serializable {

        private static final long serialVersionUID = 5262190127713164818L;

        /**
         * Kept as a String, whereas AssociatedPerson keeps its id as a Long.
         */
        private String aid;	// 关联人员编号
        private String idCardNo;	// 身份证号
        private String personNo;	// 个人编号
        /**
         * Free text expected as l1 or l2; no other value is rejected here.
         */
        private String authLevel;	// 认证等级 l1/l2

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public void setIdCardNo(String idCardNo) {
            this.idCardNo = idCardNo;
        }

        public String getPersonNo() {
            return personNo;
        }

        public void setPersonNo(String personNo) {
            this.personNo = personNo;
        }

        public String getAuthLevel() {
            return authLevel;
        }

        public void setAuthLevel(String authLevel) {
            this.authLevel = authLevel;
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public List<AssociatedPerson> getAssociatedPersons() {
        return associatedPersons;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through here.
     */
    public void setAssociatedPersons(List<AssociatedPerson> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }

    public List<Object> getAssociatedCompanys() {
        return associatedCompanys;
    }

    public void setAssociatedCompanys(List<Object> associatedCompanys) {
        this.associatedCompanys = associatedCompanys;
    }

    public List<Object> getApps() {
        return apps;
    }

    public void setApps(List<Object> apps) {
        this.apps = apps;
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

    public String getHasRealNameAuth() {
        return hasRealNameAuth;
    }

    public void setHasRealNameAuth(String hasRealNameAuth) {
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

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public List<FamilyExpand> getFamilyexpand() {
        return familyexpand;
    }

    public void setFamilyexpand(List<FamilyExpand> familyexpand) {
        this.familyexpand = familyexpand;
    }
}
