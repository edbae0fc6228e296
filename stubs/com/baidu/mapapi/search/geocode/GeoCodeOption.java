// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// what GeoCoder.geocode looks up: a city and an address in it.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption() {
    }

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
