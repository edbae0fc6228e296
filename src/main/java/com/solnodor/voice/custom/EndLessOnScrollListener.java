/*
 * Calls three abstract hooks from RecyclerView scroll events, sorting each scroll by its direction
 * and by which items the LinearLayoutManager reports as visible. The last-item visibility from the
 * previous scroll is kept, so load-more fires once for each arrival at the end of the list.
 */
package com.solnodor.voice.custom;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多的滚动监听。
 * onLoadMore runs once each time a downward scroll brings the last item into view; it runs again
 * only after the last item has left the view (new items added, or the list scrolled back).
 * onHeader runs while scrolling up with the first item in view, onCenter on any other scroll.
 */
public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLinearLayoutManager;

    //上一次滚动时最后一项是否可见
    private boolean mIsLastVisible;

    public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = mLinearLayoutManager.getItemCount();
        int firstVisible = mLinearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLinearLayoutManager.findLastVisibleItemPosition();
        // The itemCount guard is needed because an empty list reports -1 as its last visible
        // position, which equals itemCount - 1 and would otherwise count as reaching the end.
        boolean isLastVisible = itemCount > 0 && lastVisible == itemCount - 1;

        // A downward scroll that finds the end already visible falls through to onCenter.
        if (dy > 0 && isLastVisible && !mIsLastVisible) {
            onLoadMore();
        } else if (dy < 0 && firstVisible == 0) {
            onHeader();
        } else if (dy != 0) {
            onCenter();
        }
        // This is updated even when dy is 0, which RecyclerView reports after a layout pass, so
        // appended items clear the flag without any scrolling.
        mIsLastVisible = isLastVisible;
    }

    /**
     * 滑动到底部, 加载更多
     */
    public abstract void onLoadMore();

    /**
     * 滑动到顶部
     */
    public abstract void onHeader();

    /**
     * 在中间滑动
     */
    public abstract void onCenter();
}
