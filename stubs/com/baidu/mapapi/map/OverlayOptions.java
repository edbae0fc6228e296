// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the base of what can be added to the map with BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
