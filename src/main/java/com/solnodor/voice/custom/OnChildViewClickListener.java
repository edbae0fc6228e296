/*
 * Reports a click on a view inside a list row, together with that row's position.
 */
package com.solnodor.voice.custom;

import android.view.View;

/**
 * 列表项中子控件的点击监听
 */
public interface OnChildViewClickListener {
    void onChildClick(View view, int position);
}
