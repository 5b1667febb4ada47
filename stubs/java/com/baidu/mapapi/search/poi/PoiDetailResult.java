// Stand-in for the Baidu map SDK's PoiDetailResult, which no registry serves. The app never asks
// for POI details, so this stand-in never delivers one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
