/*
 * Serializable data holder for a city or district, with its id, region code and name.
 */
package com.neusoft.gopaync.city.data;

import java.io.Serializable;

/**
 * 区域（城市、区县）实体
 */
public class AreaEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after the class is
     * recompiled, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -7459671235719589202L;

    private int id; // ID，0 为“全部区域”
    private String code; // 行政区划代码
    private String name; // 名称

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

}
