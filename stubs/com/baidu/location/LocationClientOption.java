/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClientOption), which no registry
 * here serves. Only the options the app sets: the scan span (under 1000 ms means one fix per
 * start, as in the SDK) and whether the fix carries an address (province, city, district).
 */
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan = 0;
    private boolean isNeedAddress = false;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }
}
