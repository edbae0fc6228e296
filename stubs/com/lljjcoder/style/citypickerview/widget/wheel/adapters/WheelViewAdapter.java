// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// the items a WheelView shows.
package com.lljjcoder.style.citypickerview.widget.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks the library's getEmptyItem and data-set observer methods.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /** The view of item index; convertView, when not null, is an earlier view of this adapter to reuse. */
    View getItem(int index, View convertView, ViewGroup parent);
}
