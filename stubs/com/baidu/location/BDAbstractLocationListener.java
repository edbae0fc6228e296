/*
 * Stand-in for Baidu's location SDK (com.baidu.location.BDAbstractLocationListener), which no
 * registry here serves. Only the member the app calls. See LocationClient for how positions are
 * reported.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
