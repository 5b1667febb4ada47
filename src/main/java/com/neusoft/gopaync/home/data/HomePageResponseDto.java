/*
 * Serializable holder for the home page response: banner list, dynamic entry list, registered
 * count, company reminders and unread message count. The lists start null and the counts start at
 * zero until a setter runs. The getters return the stored lists themselves, not copies, so changes
 * made through them affect this object.
 */
package com.neusoft.gopaync.home.data;

import com.neusoft.gopaync.enterprise.data.CompanyRemind;
import com.neusoft.gopaync.function.main.ComBannerEntity;

import java.io.Serializable;
import java.util.List;

public class HomePageResponseDto implements Serializable {

	private List<ComBannerEntity> bannerList = null; // 广告列表
	private List<ComEbDynamicEntity> ebDynamicList = null; // 动态列表
	private int regedCnt = 0; // 已登记数
	/**
	 * Has no initializer, so it is null until set, like the other lists.
	 */
	private List<CompanyRemind> companyRemind;
	// 未读消息数
	private int unReadMsgCnt = 0;
	
	public HomePageResponseDto() {
		super();
	}
	
	public List<ComBannerEntity> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<ComBannerEntity> bannerList) {
		this.bannerList = bannerList;
	}

	public List<ComEbDynamicEntity> getEbDynamicList() {
		return ebDynamicList;
	}

	public void setEbDynamicList(List<ComEbDynamicEntity> ebDynamicList) {
		this.ebDynamicList = ebDynamicList;
	}

	public int getRegedCnt() {
		return regedCnt;
	}

	public void setRegedCnt(int regedCnt) {
		this.regedCnt = regedCnt;
	}

	public int getUnReadMsgCnt() {
		return unReadMsgCnt;
	}

	public void setUnReadMsgCnt(int unReadMsgCnt) {
		this.unReadMsgCnt = unReadMsgCnt;
	}

	public List<CompanyRemind> getCompanyRemind() {
		return companyRemind;
	}

	public void setCompanyRemind(List<CompanyRemind> companyRemind) {
		this.companyRemind = companyRemind;
	}
}
