/*
 * Describes one insurance type as plain properties: id, code, name, an availability flag, the
 * payment mode and its authentication attributes.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;
import java.util.List;

/**
 * 参保类型
 */
public class SITypeEntity implements Serializable {

    private static final long serialVersionUID = 946683633599199647L;

    /**
     * A boxed Long, null until assigned.
     */
    private Long id;	// 编号
    private String code;	// 参保类型编码
    private String name;	// 参保类型名称
    private boolean enable;	// 是否可用
    /**
     * Any int is accepted; only 0, 1 and 2, as listed beside this field, have a stated meaning.
     */
    private int paymentType;	// 支付方式 0-线下 1-在线 2-两者
    /**
     * Null when never set; the list is kept by reference.
     */
    private List<SiAuthAttributeEntity> attribute;	// 认证属性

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public List<SiAuthAttributeEntity> getAttribute() {
        return attribute;
    }

    public void setAttribute(List<SiAuthAttributeEntity> attribute) {
        this.attribute = attribute;
    }
}
