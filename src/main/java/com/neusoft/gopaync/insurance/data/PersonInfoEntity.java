/*
 * Serializable profile of one insured person as the app holds it: identity and contact data,
 * relation to the account owner, authentication and insurance status, social security and bank
 * card numbers, account balances and login secrets. Strings pass through unchanged; the int fields
 * start at 0 and the boolean flags at false until set, so an object filled only in part still
 * reports values for them. Boolean getters are named isX, which makes the JavaBean property names
 * def, auth and sitype.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 参保人信息
 */
public class PersonInfoEntity implements Serializable {

    private static final long serialVersionUID = 902002669064230093L;

    private String id;	// 编号
    private String name;	// 姓名
    private String idCardNo;	// 身份证号
    private String sex;	// 性别
    /**
     * Primitive int, so an unset age reads as 0 rather than null; it is stored separately from
     * birthday and nothing keeps the two in step.
     */
    private int age;	// 年龄
    private String birthday;	// 出生日期 yyyyMMdd
    private String phone;	// 手机号
    /**
     * Kept as a String even though it stands for an index, so callers parse it, e.g. "0" to 0,
     * before using it as a position.
     */
    private String relation;	// 与本人关系（PersonRelation下标）
    /**
     * Defaults to false; nothing in this class ensures that only one person in a list is marked
     * default.
     */
    private boolean def;	// 是否默认参保人
    private boolean auth;	// 是否已认证
    private String authChannel;	// 认证渠道
    /**
     * Boolean flag kept beside siTypeCode and siTypeName; setting one does not change the others,
     * so they can disagree if a caller updates only some.
     */
    private boolean sitype;	// 是否参保
    private String siTypeCode;	// 参保类型编码
    private String siTypeName;	// 参保类型名称
    private String siNo;	// 社保号
    private String personNo;	// 个人编号
    private String cardStatus;	// 社保卡状态
    private String bankNo;	// 银行卡号
    /**
     * Balances are text, so they are shown as received and must be parsed before any comparison or
     * sum.
     */
    private String account;	// 个人账户余额
    private String mbBalance;	// 门慢账户余额
    private String mgwId;	// 医保签约号
    private String siCardNo;	// 社保卡号
    private String bankPhone;	// 银行预留手机号
    /**
     * Stored and serialized like any other field; this class applies no encryption of its own.
     */
    private String password;	// 密码（RSA加密）
    private String smsVeriCode;	// 短信验证码
    private String imageUrl;	// 头像
    /**
     * Primitive int, so 0 means either no city set or a city numbered 0; the class cannot tell
     * them apart.
     */
    private int cityId;	// 所属城市

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Returns the stored flag as is, which is also false for an object that never had it set.
     */
    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getAuthChannel() {
        return authChannel;
    }

    public void setAuthChannel(String authChannel) {
        this.authChannel = authChannel;
    }

    public boolean isSitype() {
        return sitype;
    }

    public void setSitype(boolean sitype) {
        this.sitype = sitype;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getSiTypeName() {
        return siTypeName;
    }

    public void setSiTypeName(String siTypeName) {
        this.siTypeName = siTypeName;
    }

    public String getSiNo() {
        return siNo;
    }

    public void setSiNo(String siNo) {
        this.siNo = siNo;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMbBalance() {
        return mbBalance;
    }

    public void setMbBalance(String mbBalance) {
        this.mbBalance = mbBalance;
    }

    public String getMgwId() {
        return mgwId;
    }

    public void setMgwId(String mgwId) {
        this.mgwId = mgwId;
    }

    public String getSiCardNo() {
        return siCardNo;
    }

    public void setSiCardNo(String siCardNo) {
        this.siCardNo = siCardNo;
    }

    public String getBankPhone() {
        return bankPhone;
    }

    public void setBankPhone(String bankPhone) {
        this.bankPhone = bankPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmsVeriCode() {
        return smsVeriCode;
    }

    public void setSmsVeriCode(String smsVeriCode) {
        this.smsVeriCode = smsVeriCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
}
