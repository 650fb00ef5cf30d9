// Stand-in for the Baidu search SDK (a vendor's server; answered here from places.txt): a place search answer.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> mAllPoi;

	PoiResult(List<PoiInfo> allPoi) {
		mAllPoi = allPoi;
	}

	/** The places found; null when nothing matched. */
	public List<PoiInfo> getAllPoi() {
		return mAllPoi;
	}
}
