// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the answer of a reverse geocode (not asked for by the app; it only appears in the listener).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
