// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// a view shown on the map above a point: its bottom centre sits yOffset pixels below the point
// (a negative yOffset lifts it, e.g. above a marker icon).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
