package com.neusoft.gopaync.function.hospitallist.data;

/**
 * Declared from the highest grade down, so ordinal() follows that order.
 */
public enum HosGradeAppType {
	threeAGrade,// 三级甲等
	threeGrade,// 三级非甲等
	twoGrade,// 二级
	oneGrade,// 一级医院
	othersGrade;// 其他
}
