// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// a change of the map's camera, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
