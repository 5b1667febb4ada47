package com.neusoft.gopaync.base.region.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One GB/T 2260 region (province, city or district) of the bundled city database; RegionStore
 * also keeps the chosen one as JSON.
 */
@DatabaseTable(tableName = "gb2260")
public class GB2260Data implements Serializable {

    private static final long serialVersionUID = 2707215387906381164L;

    /**
     * 行政区划代码, e.g. "110000"
     */
    @DatabaseField(id = true, columnName = "id")
    private String id;

    /**
     * 名称
     */
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * 上级行政区划代码; "000000" above a province
     */
    @DatabaseField(columnName = "parentid")
    private String parentid;

    /**
     * 0 province, 1 city, 2 district
     */
    @DatabaseField(columnName = "level")
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
