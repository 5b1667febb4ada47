package com.neusoft.gopaync.function.hospitallist.data;

/**
 * 预约类型
 */
public enum HosOrderType {
	/**
	 * hosdefault means nothing chosen yet and holds ordinal 0.
	 */
	hosdefault,//默认（未选择）
	register,// 挂号
	report,// 检查
	grade,// 体检
	recipe,// 处方
	inPrePay,// 住院预交金
	offerNo// 诊间缴费
}
