/*
 * Reports vertical scrolling as unavailable while the flag is off, which stops the RecyclerView
 * from scrolling itself vertically; horizontal behaviour is unchanged.
 */
package com.solnodor.voice.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 可以关闭竖直滚动的 LinearLayoutManager, 用于和外层滚动控件配合
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean mIsNeedScroll = true;

    public CustomLinearLayoutManager(RecyclerView recyclerView) {
        // Uses the default vertical orientation. The RecyclerView supplies only the context; the
        // manager is not set on it here.
        super(recyclerView.getContext());
    }

    /**
     * 设置是否允许竖直滚动
     */
    public void setNeedScroll(boolean isNeedScroll) {
        mIsNeedScroll = isNeedScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal manager stays non-vertical even with the flag
        // on.
        return mIsNeedScroll && super.canScrollVertically();
    }
}
