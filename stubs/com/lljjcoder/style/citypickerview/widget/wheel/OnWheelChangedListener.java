// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// hears a WheelView's current item change (only real changes).
package com.lljjcoder.style.citypickerview.widget.wheel;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
