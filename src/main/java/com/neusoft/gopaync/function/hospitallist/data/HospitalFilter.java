/*
 * Holds the three criteria that a hospital list is filtered by: category, grade and administrative
 * area.
 */
package com.neusoft.gopaync.function.hospitallist.data;

/**
 * 医院列表筛选
 * 
 */
public class HospitalFilter {
	private HosCategory hosCategory; // 医院类型
	private HosGradeAppType hosGradeApp;// 选择的医院类型
	private Long areaId; // 行政区划

	public HosCategory getHosCategory() {
		return hosCategory;
	}

	public void setHosCategory(HosCategory hosCategory) {
		this.hosCategory = hosCategory;
	}

	/**
	 * The accessor pair is named hosGrade while the field is hosGradeApp, so bean-based tools see
	 * the property as hosGrade.
	 */
	public HosGradeAppType getHosGrade() {
		return hosGradeApp;
	}

	public void setHosGrade(HosGradeAppType hosGradeApp) {
		this.hosGradeApp = hosGradeApp;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}
}
