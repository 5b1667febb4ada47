/*
 * Request bean that pairs one insured person with the ids of the orders being queried.
 */
package com.neusoft.gopaync.store.pay.data;

import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.io.Serializable;

/**
 * 药店订单医保支付信息查询请求
 */
public class MedicareMsgRequestData implements Serializable {

    private static final long serialVersionUID = 692607516606024976L;

    private PersonInfoEntity personInfoEntity; // 参保人
    /**
     * An array, so several orders go in one request; the getter returns the same array, and
     * because the entries are boxed, any of them may be null.
     */
    private Long[] orderId; // 订单ID

    public PersonInfoEntity getPersonInfoEntity() {
        return personInfoEntity;
    }

    public void setPersonInfoEntity(PersonInfoEntity personInfoEntity) {
        this.personInfoEntity = personInfoEntity;
    }

    public Long[] getOrderId() {
        return orderId;
    }

    public void setOrderId(Long[] orderId) {
        this.orderId = orderId;
    }

}
