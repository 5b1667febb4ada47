/*
 * Holds one product as it appears in a filtered list: product identity and names, its store and
 * delivery details, prices, stock counters, flags and several code fields. Each instance field has
 * a getter and a setter that read or assign it directly with no checks. DrugListAdapter reads the
 * names, thumbnail, prices and flags to fill a row. On a tap it passes productid, merchantid and
 * storeid, converted to strings, to the detail screen.
 */
package com.neusoft.gopaync.function.druglist.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class VProductListFilterEntity implements Serializable {
	/**
	 * Changing this value makes previously serialized instances of this class unreadable; field
	 * changes alone keep compatibility under default serialization rules.
	 */
	private static final long serialVersionUID = -7892195048195030688L;
	/**
	 * Boxed ids default to null. The list adapter calls toString on productid, merchantid and
	 * storeid, so rows handed to it need all three set.
	 */
	private Long productid;// 商品编号
	private Long storeproductid;// 门店商品编号
	private String fullname;// 商品名称
	private String name;// 简称
	private String facturername;// 厂商全称
	/**
	 * A Long here but a String in ProductSimpleEntity, so code moving a merchant id between the
	 * two types must convert it.
	 */
	private Long merchantid;// 商家ID
	private Long storeid;// 门店ID
	private String storename;// 门店名称
	private String shortname;// 门店简称
	private String deliveryarea;// 送货区域
	private String deliverytime;// 送货时间
	private String deliverytype;// 送货托运方式
	/**
	 * Monetary values are BigDecimal and default to null. The adapter shows cityprice only when it
	 * is non-null, and shows marketprice only when both prices are set and marketprice compares
	 * greater.
	 */
	private BigDecimal deliverycost;// 送货费用
	private String phone;// 电话
	private String address;// 地址
	/**
	 * The adapter turns this value into a full address through HttpUrlStore.loadImageHttpUrlString
	 * before handing it to the image loader.
	 */
	private String thumbnail;// 缩略图
	private Long category;// 分类
	private BigDecimal cityprice;// 价格
	/**
	 * The three stock counters are stored independently and default to 0. Nothing here keeps
	 * allocatedStock or rstock within stock or computes an available amount from them.
	 */
	private int stock;// 库存
	private int allocatedStock;// 已分配库存
	private int rstock;// 预留库存
	/**
	 * The adapter makes its two row icons visible only when these flags are true; if left unset,
	 * they stay false and the icons are hidden.
	 */
	private boolean insurance;// 是否医保
	private boolean prescribed;// 是否处方
	private int sales;// 总销量
	private int monthsales;// 月销量
	/**
	 * An int here, while ProductSimpleEntity keeps score as a float, so a fractional score cannot
	 * be held in this type.
	 */
	private int score;// 评分
	private int scorecount;// 评分次数
	/**
	 * Defaults to false, so an entity built without this field reads as false.
	 */
	private boolean marketable;// 是否在售
	private String areaid;// 地区
	private String cityid;// 所在城市编号
	private String producingarea;// 产地
	/**
	 * Dates are java.util.Date references shared with the caller, so mutating a returned Date
	 * alters this entity.
	 */
	private Date createdate;
	private Date modifydate;
	private String internalsn;
	private String drugform;
	private String specification_value;
	private BigDecimal marketprice;
	private String packing;
	/**
	 * Stored as an int with no range check; an unset entity reports 0.
	 */
	private int westorchina;// 西药或中药
	
	private String syz;//适应症
	/**
	 * Five parallel code strings, each with its own accessor pair and no relation enforced among
	 * them; all default to null.
	 */
	private String centercode1;
	private String centercode2;
	private String centercode3;
	private String centercode4;
	private String centercode5;


	/**
	 * The accessors below do nothing beyond returning or assigning the field. Renaming a field
	 * without its accessors changes the property names that reflective bean tools derive.
	 */
	public Long getProductid() {
		return productid;
	}

	public void setProductid(Long productid) {
		this.productid = productid;
	}

	public Long getStoreproductid() {
		return storeproductid;
	}

	public void setStoreproductid(Long storeproductid) {
		this.storeproductid = storeproductid;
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

	public String getFacturername() {
		return facturername;
	}

	public void setFacturername(String facturername) {
		this.facturername = facturername;
	}

	public Long getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(Long merchantid) {
		this.merchantid = merchantid;
	}

	public Long getStoreid() {
		return storeid;
	}

	public void setStoreid(Long storeid) {
		this.storeid = storeid;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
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

	public BigDecimal getDeliverycost() {
		return deliverycost;
	}

	public void setDeliverycost(BigDecimal deliverycost) {
		this.deliverycost = deliverycost;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Long getCategory() {
		return category;
	}

	public void setCategory(Long category) {
		this.category = category;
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

	public int getAllocatedStock() {
		return allocatedStock;
	}

	public void setAllocatedStock(int allocatedStock) {
		this.allocatedStock = allocatedStock;
	}

	public int getRstock() {
		return rstock;
	}

	public void setRstock(int rstock) {
		this.rstock = rstock;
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

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public int getMonthsales() {
		return monthsales;
	}

	public void setMonthsales(int monthsales) {
		this.monthsales = monthsales;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScorecount() {
		return scorecount;
	}

	public void setScorecount(int scorecount) {
		this.scorecount = scorecount;
	}

	public boolean isMarketable() {
		return marketable;
	}

	public void setMarketable(boolean marketable) {
		this.marketable = marketable;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getProducingarea() {
		return producingarea;
	}

	public void setProducingarea(String producingarea) {
		this.producingarea = producingarea;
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

	public BigDecimal getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(BigDecimal marketprice) {
		this.marketprice = marketprice;
	}

	public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	public int getWestorchina() {
		return westorchina;
	}

	public void setWestorchina(int westorchina) {
		this.westorchina = westorchina;
	}

	public String getSyz() {
		return syz;
	}

	public void setSyz(String syz) {
		this.syz = syz;
	}

	public String getCentercode1() {
		return centercode1;
	}

	public void setCentercode1(String centercode1) {
		this.centercode1 = centercode1;
	}

	public String getCentercode2() {
		return centercode2;
	}

	public void setCentercode2(String centercode2) {
		this.centercode2 = centercode2;
	}

	public String getCentercode3() {
		return centercode3;
	}

	public void setCentercode3(String centercode3) {
		this.centercode3 = centercode3;
	}

	public String getCentercode4() {
		return centercode4;
	}

	public void setCentercode4(String centercode4) {
		this.centercode4 = centercode4;
	}

	public String getCentercode5() {
		return centercode5;
	}

	public void setCentercode5(String centercode5) {
		this.centercode5 = centercode5;
	}
}
