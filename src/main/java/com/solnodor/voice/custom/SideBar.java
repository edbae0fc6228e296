/*
 * Draws the 27 entries of LETTERS in equal-height cells inside the padding and turns touches into
 * cell indexes. A touch down or move reports a letter only when the index changes, highlighting
 * that cell and tinting the background. Up or cancel clears the choice and reports
 * onNoChooseLetter. Every touch event is consumed.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: 竖直排列 "#" 和 A~Z, 手指按下或滑过某个字母时回调该字母, 抬起时回调 onNoChooseLetter。
 */
public class SideBar extends View {

    /**
     * This order fixes both the drawing order and the touch-to-letter mapping, so changing it
     * changes which letter each cell reports.
     */
    protected static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnChooseLetterChangedListener mOnChooseLetterChangedListener;

    //当前选中字母的下标, -1为没有选中
    private int mChoose = -1;

    private Paint mPaint;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnChooseLetterChangedListener(OnChooseLetterChangedListener onChooseLetterChangedListener) {
        mOnChooseLetterChangedListener = onChooseLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // E.g. 540 px of content height gives 20 px cells and a text size of min(16 px, 12 sp).
        float cellHeight = (float) height / LETTERS.length;
        float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setTextSize(Math.min(cellHeight * 0.8f, maxTextSize));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            // Only the chosen cell gets a different colour and bold text; an mChoose of -1 matches
            // no cell.
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF5555") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            // 文字在每格中竖直居中
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The touch y is scaled to a cell, e.g. y 105 in a 540 px content area gives 105 / 540 *
        // 27 = 5.25, index 5, "E".
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamping maps touches above or below the bar to "#" and "Z", and maps the -1 from a
        // zero-height bar to "#".
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Repeated moves within one cell cause no callback and no redraw.
                if (index != mChoose) {
                    mChoose = index;
                    setBackgroundColor(Color.parseColor("#22000000"));
                    if (mOnChooseLetterChangedListener != null) {
                        mOnChooseLetterChangedListener.onChooseLetter(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (mOnChooseLetterChangedListener != null) {
                    mOnChooseLetterChangedListener.onNoChooseLetter();
                }
                invalidate();
                return true;
            // Other actions are still consumed so that the view keeps receiving the rest of the
            // gesture.
            default:
                return true;
        }
    }

    /**
     * 字母选择监听
     */
    public interface OnChooseLetterChangedListener {
        /**
         * @param s 选中的字母, "#" 或 A~Z
         */
        void onChooseLetter(String s);

        void onNoChooseLetter();
    }
}
