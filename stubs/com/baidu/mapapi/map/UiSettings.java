// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// switches of the map's gestures and controls. The stand-in map has neither rotation nor overlooking
// (tilt), so these only record the choice, as the SDK does on a map that is not rotated or tilted.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean compassEnabled = true;
    private boolean overlookingGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
