/*
 * Reports a click on a whole list row, together with the row's position.
 */
package com.solnodor.voice.custom;

import android.view.View;

/**
 * 列表项点击监听
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
