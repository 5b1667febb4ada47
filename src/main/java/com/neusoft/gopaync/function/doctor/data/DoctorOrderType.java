package com.neusoft.gopaync.function.doctor.data;

/**
 * 医生列表排序方式（作为路径参数按名称发送）
 */
public enum DoctorOrderType {
    doctordefalut,// 默认
    hosgrade,// 按医院等级
    title// 按职称
}
