// Stand-in for the Baidu map SDK's PoiSearch, which no registry serves. Plain stand-in: the Baidu
// search service is absent, so by default every search answers NETWORK_ERROR, as the SDK does when
// it cannot reach its server. A test may hand in the points of interest the service would know
// (setServicePoisForTest); a nearby search then returns those within the radius, nearest first
// when asked, one page at a time. Keywords are not matched (the service's categories are not
// known here). Results arrive on the main thread, as from the SDK.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final double EARTH_RADIUS_M = 6378137.0;

    private static volatile List<PoiInfo> servicePois;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /**
     * For tests only: the points of interest the absent search service would know. Null (the
     * default) makes every search fail with NETWORK_ERROR.
     */
    public static void setServicePoisForTest(List<PoiInfo> pois) {
        servicePois = pois == null ? null : new ArrayList<>(pois);
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a nearby search. Returns false, and delivers nothing, when the option lacks a keyword
     * or a location.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.keyword == null || option.location == null) {
            return false;
        }
        final PoiResult result = search(option);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static PoiResult search(PoiNearbySearchOption option) {
        List<PoiInfo> known = servicePois;
        if (known == null) {
            return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, 0, null);
        }
        final LatLng center = option.location;
        List<PoiInfo> matches = new ArrayList<>();
        for (PoiInfo poi : known) {
            if (poi.location == null) {
                continue;
            }
            if (option.radius > 0 && distance(center, poi.location) > option.radius) {
                continue;
            }
            matches.add(poi);
        }
        if (matches.isEmpty()) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, 0, null);
        }
        if (option.sortType == PoiSortType.distance_from_near_to_far) {
            Collections.sort(matches, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(distance(center, a.location), distance(center, b.location));
                }
            });
        }
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int from = Math.max(0, option.pageNum) * capacity;
        if (from >= matches.size()) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, 0, null);
        }
        int to = Math.min(matches.size(), from + capacity);
        return new PoiResult(SearchResult.ERRORNO.NO_ERROR, matches.size(),
                new ArrayList<>(matches.subList(from, to)));
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
