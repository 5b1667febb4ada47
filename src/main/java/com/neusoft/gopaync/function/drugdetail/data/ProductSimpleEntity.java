/*
 * Holds one product's data as a plain serializable bean: each instance field has a getter and a
 * setter that read or assign it directly, with no validation, conversion or defaults beyond Java's
 * own. Boxed, string, date, decimal and list fields start as null, and the primitive fields start
 * as 0 or false, so an instance filled from partial data can mix nulls with zeros. Identifiers,
 * prices and store details sit beside flags and counters, and the image list ties each product to
 * its ProductImageEntity items.
 */
package com.neusoft.gopaync.function.drugdetail.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProductSimpleEntity implements Serializable{
	/**
	 * Fixed stream version for Java serialization. Changing it makes instances serialized under
	 * the old value fail to deserialize, while adding or removing fields with it unchanged is
	 * tolerated by default serialization.
	 */
	private static final long serialVersionUID = 1745992038350442918L;
	/**
	 * Boxed, so an absent identifier stays null rather than reading as 0; storeid is kept the same
	 * way.
	 */
	private Long productid;
	private String sn;
	/**
	 * Dates are held as mutable java.util.Date references that the accessors share with the
	 * caller, so altering a returned Date changes this entity.
	 */
	private Date createdate;
	private Date modifydate;
	private int productcategory;
	private String category_name;
	private String manufacturer;
	/**
	 * Kept as a String here, whereas VProductListFilterEntity holds merchantid as a Long, so
	 * moving a value between the two types needs a conversion.
	 */
	private String merchantid;
	private String fullname;
	private String name;
	private String introduction;
	private String memo;
	/**
	 * These boolean flags default to false, so an unset flag and an explicit false cannot be told
	 * apart.
	 */
	private boolean gift;
	private boolean insurance;
	private boolean prescribed;
	/**
	 * Both prices are BigDecimal and may be null. Compare them with compareTo rather than equals,
	 * since equals also checks scale: 10.0 and 10.00 are unequal under equals but compare as 0.
	 */
	private BigDecimal marketprice;
	private BigDecimal cityprice;
	/**
	 * Counters default to 0 and are stored as given; nothing here keeps them non-negative or ties
	 * stock to orderlock.
	 */
	private int stock;
	private int orderlock;
	private int point;
	private int hits;
	private int monthhits;
	private int monthsales;
	private int sales;
	/**
	 * A float here, while VProductListFilterEntity stores score as an int, so a value such as 4.5
	 * becomes 4 if cast into that type.
	 */
	private float score;
	private int scorecount;
	private String internalsn;
	private String drugform;
	private String specification_value;
	private String packing;
	private List<ProductImageEntity> productImageList;
	private String deliveryarea;
	private String deliverytime;
	private String deliverytype;
	private Long storeid;
	private String storeshortname;
	private String storeaddress;
	private String storephone;
	private String adaptation;
	/**
	 * Like the other flags, provsi, citySi and chronic default to false. isCitySi keeps the
	 * mixed-case name, so JavaBeans introspection maps it to a citySi property.
	 */
	private boolean provsi;
	private boolean citySi;
	private boolean chronic;

	public Long getProductid() {
		return productid;
	}

	public void setProductid(Long productid) {
		this.productid = productid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Date getModifydate() {
		return modifydate;
	}

	public void setModifydate(Date modifydate) {
		this.modifydate = modifydate;
	}

	public int getProductcategory() {
		return productcategory;
	}

	public void setProductcategory(int productcategory) {
		this.productcategory = productcategory;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean isGift() {
		return gift;
	}

	public void setGift(boolean gift) {
		this.gift = gift;
	}

	public boolean isInsurance() {
		return insurance;
	}

	public void setInsurance(boolean insurance) {
		this.insurance = insurance;
	}

	public boolean isPrescribed() {
		return prescribed;
	}

	public void setPrescribed(boolean prescribed) {
		this.prescribed = prescribed;
	}

	public BigDecimal getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(BigDecimal marketprice) {
		this.marketprice = marketprice;
	}

	public BigDecimal getCityprice() {
		return cityprice;
	}

	public void setCityprice(BigDecimal cityprice) {
		this.cityprice = cityprice;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getOrderlock() {
		return orderlock;
	}

	public void setOrderlock(int orderlock) {
		this.orderlock = orderlock;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public int getMonthhits() {
		return monthhits;
	}

	public void setMonthhits(int monthhits) {
		this.monthhits = monthhits;
	}

	public int getMonthsales() {
		return monthsales;
	}

	public void setMonthsales(int monthsales) {
		this.monthsales = monthsales;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getScorecount() {
		return scorecount;
	}

	public void setScorecount(int scorecount) {
		this.scorecount = scorecount;
	}

	public String getInternalsn() {
		return internalsn;
	}

	public void setInternalsn(String internalsn) {
		this.internalsn = internalsn;
	}

	public String getDrugform() {
		return drugform;
	}

	public void setDrugform(String drugform) {
		this.drugform = drugform;
	}

	public String getSpecification_value() {
		return specification_value;
	}

	public void setSpecification_value(String specification_value) {
		this.specification_value = specification_value;
	}

	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	/**
	 * Returns the stored list itself, and the setter keeps the caller's list by reference. Changes
	 * made through either the setter's argument or this result therefore show up in this object.
	 */
	public List<ProductImageEntity> getProductImageList() {
		return productImageList;
	}

	public void setProductImageList(List<ProductImageEntity> productImageList) {
		this.productImageList = productImageList;
	}

	public String getDeliveryarea() {
		return deliveryarea;
	}

	public void setDeliveryarea(String deliveryarea) {
		this.deliveryarea = deliveryarea;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getDeliverytype() {
		return deliverytype;
	}

	public void setDeliverytype(String deliverytype) {
		this.deliverytype = deliverytype;
	}

	public Long getStoreid() {
		return storeid;
	}

	public void setStoreid(Long storeid) {
		this.storeid = storeid;
	}

	public String getStoreshortname() {
		return storeshortname;
	}

	public void setStoreshortname(String storeshortname) {
		this.storeshortname = storeshortname;
	}

	public String getStoreaddress() {
		return storeaddress;
	}

	public void setStoreaddress(String storeaddress) {
		this.storeaddress = storeaddress;
	}

	public String getStorephone() {
		return storephone;
	}

	public void setStorephone(String storephone) {
		this.storephone = storephone;
	}

	public String getAdaptation() {
		return adaptation;
	}

	public void setAdaptation(String adaptation) {
		this.adaptation = adaptation;
	}

	public boolean isProvsi() {
		return provsi;
	}

	public void setProvsi(boolean provsi) {
		this.provsi = provsi;
	}

	public boolean isCitySi() {
		return citySi;
	}

	public void setCitySi(boolean citySi) {
		this.citySi = citySi;
	}

	public boolean isChronic() {
		return chronic;
	}

	public void setChronic(boolean chronic) {
		this.chronic = chronic;
	}
}
