/*
 * Request body for GetOfferApi.getOfferList: an identity number, an area or hospital id, the
 * person-to-insurance relation id and an extension field, all strings with plain accessors. It is
 * Serializable, so it can also be stored in Intent or Bundle extras.
 */
package com.neusoft.gopaync.getoffer.data;

import java.io.Serializable;

/**
 * 查询放号结果列表请求
 */

public class GetOfferNoListRequest implements Serializable {
    /**
     * A fixed serial id keeps serialized copies readable when fields are added.
     */
    private static final long serialVersionUID = 4548692486848680185L;
    /**
     * 个人身份证号
     */
    private String idNo;
    /**
     * 当前区域
     */
    private String hosId;
    /**
     * 个人与农合医保的关系ID
     */
    private String personNo;
    /**
     * 扩展字段
     */
    private String ext;

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
