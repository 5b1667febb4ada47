// Stand-in for the Baidu map SDK's PoiResult, which no registry serves: one page of a POI search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final int totalPoiNum;
    private final List<PoiInfo> allPoi;

    PoiResult(ERRORNO error, int totalPoiNum, List<PoiInfo> allPoi) {
        super(error);
        this.totalPoiNum = totalPoiNum;
        this.allPoi = allPoi;
    }

    /** Number of matches over all pages. */
    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    /** The matches on this page; null when the search failed or found nothing. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
