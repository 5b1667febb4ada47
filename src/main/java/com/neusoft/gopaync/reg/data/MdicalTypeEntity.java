/*
 * Serializable bean for one medical type: a Long id, the sitype_code and mdicaltype_code strings,
 * a display name and an int order, each with a plain getter and setter that do no checks.
 */
package com.neusoft.gopaync.reg.data;

import java.io.Serializable;

public class MdicalTypeEntity implements Serializable{
    /**
     * Fixed so instances serialized before a compatible field change still deserialize; changing
     * it makes earlier serialized instances fail to load.
     */
    private static final long serialVersionUID = -7518901773216113793L;

    private Long id;
    private String sitype_code;
    private String mdicaltype_code;
    private String mdicaltype_name;
    private int order;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSitype_code() {
        return sitype_code;
    }

    public void setSitype_code(String sitype_code) {
        this.sitype_code = sitype_code;
    }

    public String getMdicaltype_code() {
        return mdicaltype_code;
    }

    public void setMdicaltype_code(String mdicaltype_code) {
        this.mdicaltype_code = mdicaltype_code;
    }

    public String getMdicaltype_name() {
        return mdicaltype_name;
    }

    public void setMdicaltype_name(String mdicaltype_name) {
        this.mdicaltype_name = mdicaltype_name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
