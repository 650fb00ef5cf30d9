// Stand-in for the Baidu search SDK (a vendor's server; answered here from places.txt): an address-to-point
// answer (the app never asks for one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
