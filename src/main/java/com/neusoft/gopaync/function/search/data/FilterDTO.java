/*
 * Carries a search filter: keyword, city, area id, hospital grade and category, doctor title, plus
 * which kind of search to run and how to sort the results. It is Serializable so the whole filter
 * can be passed as one object, and each field has a plain getter and setter. The filter fields
 * start null, while searchType and orderType start at ALL and Default, so a fresh instance always
 * has a scope and an order.
 */
package com.neusoft.gopaync.function.search.data;

import com.neusoft.gopaync.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopaync.function.hospitallist.data.HosCategory;
import com.neusoft.gopaync.function.hospitallist.data.HosGradeAppType;

import java.io.Serializable;

public class FilterDTO implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8602723620768478531L;
    //    搜索关键字
    private String keyword;
    //    所在城市
    private String city;
    //    医院等级
    private HosGradeAppType hosGrade;
    //    医院属性
    private HosCategory hosCategory;
    //    医生职称
    private HisDoctorTitle doctTitle;
    //    医院所在行政区域
    private String areaId;
//    检索种类
    private SearchType searchType = SearchType.ALL;
//    排序方式
    private OrderType orderType = OrderType.Default;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public HosGradeAppType getHosGrade() {
        return hosGrade;
    }

    public void setHosGrade(HosGradeAppType hosGrade) {
        this.hosGrade = hosGrade;
    }

    public HosCategory getHosCategory() {
        return hosCategory;
    }

    public void setHosCategory(HosCategory hosCategory) {
        this.hosCategory = hosCategory;
    }

    public HisDoctorTitle getDoctTitle() {
        return doctTitle;
    }

    public void setDoctTitle(HisDoctorTitle doctTitle) {
        this.doctTitle = doctTitle;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * for search type
     */
    public enum SearchType{
        ALL, DOCT, DEPT, HOS
    }

    /**
     * Default is preselected in FilterDTO; grade and title name the other orderings.
     */
    public enum OrderType{
        Default,
        grade,
        title
    }
}
