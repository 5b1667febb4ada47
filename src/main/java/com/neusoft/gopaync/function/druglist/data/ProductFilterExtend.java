/*
 * Search filter for the drug list: city, category, keyword, an insurance-only flag, store ids, and
 * a latitude and longitude. The only constructor fills cityid from CityPrefs. Every other field
 * stays null or false until its setter is called.
 */
package com.neusoft.gopaync.function.druglist.data;

import android.content.Context;
import com.neusoft.gopaync.city.info.CityPrefs;
import java.io.Serializable;
import java.util.List;

/**
 * 药品查询条件
 */
public class ProductFilterExtend implements Serializable {

    private static final long serialVersionUID = 1007050838706810458L;

    private String cityid;	// 城市
    /**
     * A Long, so null means no category has been set.
     */
    private Long typeid;	// 分类
    private String keyword;	// 关键字
    private boolean insurance;	// 只看医保
    private List<String> stores;	// 门店
    /**
     * Latitude and longitude are held as strings, not numbers.
     */
    private String lat;	// 纬度
    private String lng;	// 经度

    /** 查询当前所选城市的药品 */
    public ProductFilterExtend(Context context) {
        // The city is read once, when the object is created. A later change of city does not reach
        // this filter unless setCityid is called.
        this.cityid = CityPrefs.getCityId(context);
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public Long getTypeid() {
        return typeid;
    }

    public void setTypeid(Long typeid) {
        this.typeid = typeid;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isInsurance() {
        return insurance;
    }

    public void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    public List<String> getStores() {
        return stores;
    }

    public void setStores(List<String> stores) {
        this.stores = stores;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
