/*
 * Single-method callback for scroll offset changes, giving the new position first and the previous
 * position after.
 */
package com.solnodor.voice.custom;

/**
 * 滚动监听, 参数同 View.onScrollChanged
 */
public interface IOnScrollListener {
    void onScroll(int l, int t, int oldl, int oldt);
}
