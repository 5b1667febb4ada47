package com.neusoft.gopaync.function.pagination;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据
 * <p>
 * One page of a paged list as the server answers it: the page number and the items on it.
 *
 * @param <T> type of the items
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginationEntity<T> implements Serializable {

    private static final long serialVersionUID = 6201752081360235513L;

    private int pageNo;    // 当前页码
    private List<T> list;  // 当前页数据

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
