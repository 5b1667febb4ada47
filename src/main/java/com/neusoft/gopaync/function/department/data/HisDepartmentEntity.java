/*
 * Holds one hospital department: its id, its name and the id of the hospital it belongs to. It is
 * a Serializable bean with plain getters and setters.
 */
package com.neusoft.gopaync.function.department.data;

import java.io.Serializable;

/**
 * 医院科室
 */
public class HisDepartmentEntity implements Serializable {

    private static final long serialVersionUID = 266016939053395426L;

    private Long id;	// 编号
    private String name;	// 名称
    /**
     * A boxed Long, so a department not yet tied to a hospital has null here.
     */
    private Long hosId;	// 医院编号

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }
}
