/*
 * Passes every change of scroll position to an optional IOnScrollListener, and can stop
 * intercepting touches. The flag affects only onInterceptTouchEvent; touches that reach this view
 * directly still scroll it.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可监听滚动位置的 NestedScrollView。
 * setNeedScroll(false) stops it from taking touches away from its children, so a scrolling child
 * scrolls first; what the child leaves unconsumed still scrolls this view (nested scrolling).
 */
public class CustomNestedScrollView extends NestedScrollView {

    private IOnScrollListener mOnScrollListener;

    private boolean mIsNeedScroll = true;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(IOnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * 设置是否拦截子控件的滑动
     */
    public void setNeedScroll(boolean isNeedScroll) {
        mIsNeedScroll = isNeedScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsNeedScroll) {
            // Returning false leaves the gesture with the child, so this view never takes over a
            // drag partway through while the flag is off.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Called after the position has changed: t and oldt are the new and old vertical offsets
        // in pixels, so t minus oldt is positive when scrolling down.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
