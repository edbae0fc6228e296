// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the map controller of a MapView: it keeps what is added to the map (markers, the info window, the
// my-location data) and the camera, and has the MapView redraw on every change.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();

    final List<MarkerOptions> markers = new ArrayList<>();
    InfoWindow infoWindow;
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    /** The SDK opens on Beijing at zoom level 12. */
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidate();
    }

    /** Only markers are drawn by this stand-in; they are the only overlays the app adds. */
    public void addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
            markers.add((MarkerOptions) options);
            mapView.invalidate();
        }
    }

    /** One info window at a time: a new one replaces the one shown. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        mapView.setInfoWindowView(window.view);
    }

    /** Moves the camera; the stand-in applies the new status at once rather than animating. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (update.status.zoom >= 0) {
            setZoom(update.status.zoom);
        }
        mapView.onCameraChanged();
    }

    void setZoom(float zoom) {
        this.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
    }

    /**
     * Package-private here, whereas the SDK's clear() is public.
     */
    void clear() {
        markers.clear();
        infoWindow = null;
        myLocationData = null;
    }
}
