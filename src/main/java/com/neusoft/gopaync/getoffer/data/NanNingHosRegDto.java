/*
 * Wraps one slot's NanNingHosReg together with its registration key. It serves as the adapter's
 * list item, the detail request body and an Intent extra.
 */
package com.neusoft.gopaync.getoffer.data;

import java.io.Serializable;

/**
 * 放号结果详细信息
 */

public class NanNingHosRegDto implements Serializable {
    private static final long serialVersionUID = -5891294355810387185L;
    /**
     * 放号信息
     */
    private NanNingHosReg nanNingHosReg;
    /**
     * 挂号主键ID
     */
    private Long registerId;
    public NanNingHosReg getNanNingHosReg() {
        return nanNingHosReg;
    }
    public void setNanNingHosReg(NanNingHosReg nanNingHosReg) {
        this.nanNingHosReg = nanNingHosReg;
    }
    /**
     * A boxed Long, so it may hold null.
     */
    public Long getRegisterId() {
        return registerId;
    }
    public void setRegisterId(Long registerId) {
        this.registerId = registerId;
    }
}
