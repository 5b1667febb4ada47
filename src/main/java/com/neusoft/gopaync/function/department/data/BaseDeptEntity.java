/*
 * Holds one standard department as an id and a name, in a Serializable bean with plain getters and
 * setters.
 */
package com.neusoft.gopaync.function.department.data;

import java.io.Serializable;

/**
 * 标准科室
 */
public class BaseDeptEntity implements Serializable {

    private static final long serialVersionUID = 448483828028065483L;

    private Long id;	// 编号
    private String name;	// 名称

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
}
