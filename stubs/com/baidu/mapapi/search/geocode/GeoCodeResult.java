// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the answer of GeoCoder.geocode: NO_ERROR with the location, or RESULT_NOT_FOUND with none.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    private LatLng location;

    GeoCodeResult(ERRORNO error, LatLng location) {
        this.error = error;
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
