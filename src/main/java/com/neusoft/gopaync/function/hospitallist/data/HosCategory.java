package com.neusoft.gopaync.function.hospitallist.data;

/**
 * Enum.valueOf and name() use these exact identifiers, so renaming a constant changes its string
 * form.
 */
public enum HosCategory {
	general,// 综合医院
	special,// 专科医院
	cn_medicine,// 中医院
	integrative_medicine,// 中西医结合
	national,// 民族医院
	rehabilitation,// 康复医院
	community_service_center,// 社区卫生服务中心
	policlinic,// 门诊
	emergency_center,// 急救中心
	MCH,// 妇幼保健院
	other// 其他医院
}
