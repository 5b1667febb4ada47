/*
 * Carries one hospital's data as a plain bean: identity and names, grade and category strings,
 * location ids and addresses, contact and description text, payment-method strings, and a set of
 * boolean switches for individual services. Fields are private and read or written through
 * accessor methods. The class is Serializable, so instances can go through Java serialization, and
 * it is mapped by Jackson, with displayType kept out of the JSON form.
 */
package com.neusoft.gopaync.function.hospitallist.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 医院实体
 */
public class HisHospitalEntity implements Serializable {
	/**
	 * A fixed version id keeps the Java-serialized form readable across recompiles as long as the
	 * fields stay compatible; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = -3998129596280363518L;
	/**
	 * The Long id and the other boxed Long fields stay null until set, unlike the int and boolean
	 * fields, which default to 0 and false.
	 */
	private Long id; // 编号
	private String code;// 医院编号
	private String name; // 医院名称
	private String aliasName; // 医院别名
	private String hosGradeFullName;// 医院等级全名
	private String hosGradeShortName;// 医院等级别名
	private String hosCategory;// 医院性质
	private String indexUrl;// 医院url
	private Long cityId; // 所属城市编号
	private Long areaId; // 所属行政区划编号
	private String address; // 简略地址
	private String fullAddress; // 完整地址
	private String specialDept; // 特色科室
	private String introduction; // 简介
	private String tel; // 电话
	private String hosGrade;

	private String mgwCode;

	private int regType;

	private String regWalletPaymethod;

	/**
	 * All the service switches start as false, so a new entity reports every service closed until
	 * a setter or the JSON mapping turns one on; their isXxx getters make Jackson name the JSON
	 * properties balanceOpened, regOpened and so on.
	 */
	private boolean balanceOpened;

	private boolean regOpened;

	private boolean reportOpened;

	private boolean queryOpened;

	private boolean seenoOpened;

	private boolean inPrePayOpened;
	private String balWalletPaymethod;

	private String thirdPaymethod;

	private String  bizCode;
	
	/**
	 * An int, so an entity built without a value reports 0 rather than null.
	 */
	private int orders;
	
	@JsonIgnore
	private int displayType;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getHosGradeFullName() {
		return hosGradeFullName;
	}

	public void setHosGradeFullName(String hosGradeFullName) {
		this.hosGradeFullName = hosGradeFullName;
	}

	public String getHosGradeShortName() {
		return hosGradeShortName;
	}

	public void setHosGradeShortName(String hosGradeShortName) {
		this.hosGradeShortName = hosGradeShortName;
	}

	public String getHosCategory() {
		return hosCategory;
	}

	public void setHosCategory(String hosCategory) {
		this.hosCategory = hosCategory;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getSpecialDept() {
		return specialDept;
	}

	public void setSpecialDept(String specialDept) {
		this.specialDept = specialDept;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHosGrade() {
		return hosGrade;
	}

	public void setHosGrade(String hosGrade) {
		this.hosGrade = hosGrade;
	}

	public String getMgwCode() {
		return mgwCode;
	}

	public void setMgwCode(String mgwCode) {
		this.mgwCode = mgwCode;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public String getRegWalletPaymethod() {
		return regWalletPaymethod;
	}

	public void setRegWalletPaymethod(String regWalletPaymethod) {
		this.regWalletPaymethod = regWalletPaymethod;
	}

	public boolean isBalanceOpened() {
		return balanceOpened;
	}

	public void setBalanceOpened(boolean balanceOpened) {
		this.balanceOpened = balanceOpened;
	}

	public boolean isSeenoOpened() {
		return seenoOpened;
	}

	public void setSeenoOpened(boolean seenoOpened) {
		this.seenoOpened = seenoOpened;
	}

	public boolean isInPrePayOpened() {
		return inPrePayOpened;
	}

	public void setInPrePayOpened(boolean inPrePayOpened) {
		this.inPrePayOpened = inPrePayOpened;
	}

	public String getBalWalletPaymethod() {
		return balWalletPaymethod;
	}

	public void setBalWalletPaymethod(String balWalletPaymethod) {
		this.balWalletPaymethod = balWalletPaymethod;
	}

	public String getThirdPaymethod() {
		return thirdPaymethod;
	}

	public void setThirdPaymethod(String thirdPaymethod) {
		this.thirdPaymethod = thirdPaymethod;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public boolean isRegOpened() {
		return regOpened;
	}

	public void setRegOpened(boolean regOpened) {
		this.regOpened = regOpened;
	}

	public boolean isReportOpened() {
		return reportOpened;
	}

	public void setReportOpened(boolean reportOpened) {
		this.reportOpened = reportOpened;
	}

	public boolean isQueryOpened() {
		return queryOpened;
	}

	public void setQueryOpened(boolean queryOpened) {
		this.queryOpened = queryOpened;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
}
