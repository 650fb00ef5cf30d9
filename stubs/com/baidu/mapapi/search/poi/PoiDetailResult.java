// Stand-in for the Baidu search SDK (a vendor's server; answered here from places.txt): a place-detail answer
// (the app never asks for one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
