// Stand-in for the Baidu map SDK's PoiIndoorResult, which no registry serves. The app never runs
// an indoor search, so this stand-in never delivers one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
