/*
 * Serializable request bean carrying an ID number, a social security type code and a name as plain
 * strings, each with a getter and setter; nothing is validated, so any field may stay null.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 
 * @ClassName: IsSiTypeRequest
 * @Description: 社保类型判断请求模型
 */
public class IsSiTypeRequest implements Serializable {

    /**
     * Fixed explicitly so serialization does not depend on a computed version id.
     */
    private static final long serialVersionUID = -1309882828046998954L;

    /**
     * 身份证号
     */
    private String idNumber;

    /**
     * 社保类型编号
     */
    private String siTypeCode;

    private String name;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
