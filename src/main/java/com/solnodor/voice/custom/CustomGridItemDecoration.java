/*
 * Sets equal right and bottom offsets on every item and, unless the colour is transparent, paints
 * those gaps from each child's bounds, widened by its margins. Only right and bottom offsets are
 * set, so the first row and column get no line above or to the left of them.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 网格分割线: 每一项的右边和下边留出 dividerWidth(dp) 宽的分割线, 用 dividerColor 绘制
 * (颜色为0即透明, 只留间距)。
 */
public class CustomGridItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerWidth;
    private Paint mPaint;

    public CustomGridItemDecoration(Context context, int dividerWidth, int dividerColor) {
        // Converts dp to pixels once: at density 2, 1 dp becomes 2 px. The cast truncates, so 1 dp
        // at density 1.5 gives 1 px.
        mDividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth,
                context.getResources().getDisplayMetrics());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The same offset applies to the last column and row as well, so the grid ends with a gap
        // on the right and at the bottom.
        outRect.set(0, 0, mDividerWidth, mDividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Color.TRANSPARENT is 0, so a colour of 0 keeps the spacing but skips the drawing loop.
        if (mPaint.getColor() == Color.TRANSPARENT) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // 右边的竖线和下边的横线
            c.drawRect(right, top, right + mDividerWidth, bottom + mDividerWidth, mPaint);
            // The vertical strip runs down to bottom plus the width, so it also fills the corner
            // where the two strips meet; the horizontal strip stops at right, so that corner is
            // not painted twice.
            c.drawRect(left, bottom, right, bottom + mDividerWidth, mPaint);
        }
    }
}
