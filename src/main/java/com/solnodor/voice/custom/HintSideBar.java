/*
 * Adds a letter preview to SideBar by wrapping every listener passed to
 * setOnChooseLetterChangedListener. Choosing a letter shows a centred HintDrawable, and releasing
 * removes it; in both cases the caller's listener runs afterwards. The drawable is created once
 * and then reused. Its position is fixed when it is added to the root view and is worked out again
 * on the next show after a hide.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带提示的字母索引条: 选中字母时在所在窗口的中央显示该字母, 松开后隐藏。
 * The hint is drawn in the root view's overlay, so it needs no window of its own and also works
 * when the bar sits in a PopupWindow.
 */
public class HintSideBar extends SideBar {

    private HintDrawable mHintDrawable;
    private View mHintRoot;

    public HintSideBar(Context context) {
        super(context);
    }

    public HintSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The hint works only after this has been called, even with null, because SideBar itself never
     * shows it; passing null gives a hint with no outside callback.
     */
    @Override
    public void setOnChooseLetterChangedListener(final OnChooseLetterChangedListener onChooseLetterChangedListener) {
        super.setOnChooseLetterChangedListener(new OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                showHint(s);
                if (onChooseLetterChangedListener != null) {
                    onChooseLetterChangedListener.onChooseLetter(s);
                }
            }

            @Override
            public void onNoChooseLetter() {
                hideHint();
                if (onChooseLetterChangedListener != null) {
                    onChooseLetterChangedListener.onNoChooseLetter();
                }
            }
        });
    }

    private void showHint(String letter) {
        if (mHintDrawable == null) {
            mHintDrawable = new HintDrawable(getResources().getDisplayMetrics().density);
        }
        mHintDrawable.setLetter(letter);
        // mHintRoot also serves as the attached flag: while it is non-null only the letter
        // changes, so a finger sliding across letters neither adds the drawable twice nor moves
        // it.
        if (mHintRoot == null) {
            mHintRoot = getRootView();
            int size = mHintDrawable.getSize();
            // The hint is centred in the root's current size, e.g. a 1080 x 1920 root and a 144 px
            // hint give left 468 and top 888.
            int left = (mHintRoot.getWidth() - size) / 2;
            int top = (mHintRoot.getHeight() - size) / 2;
            mHintDrawable.setBounds(left, top, left + size, top + size);
            mHintRoot.getOverlay().add(mHintDrawable);
        }
    }

    private void hideHint() {
        if (mHintRoot != null) {
            mHintRoot.getOverlay().remove(mHintDrawable);
            // Cleared so that the next touch adds the drawable again and measures the root afresh.
            mHintRoot = null;
        }
    }

    /**
     * 提示框: 半透明圆角方块中间一个大字母
     */
    private static class HintDrawable extends Drawable {

        private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF mRect = new RectF();
        private int mSize;
        private float mRadius;
        private String mLetter = "";

        HintDrawable(float density) {
            // Sizes scale with density: at 2.0 the box is 144 px wide, the corner radius is 16 px
            // and the text is 72 px.
            mSize = (int) (72 * density);
            mRadius = 8 * density;
            mBgPaint.setColor(Color.parseColor("#99000000"));
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(36 * density);
        }

        int getSize() {
            return mSize;
        }

        void setLetter(String letter) {
            mLetter = letter;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            mRect.set(bounds);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mBgPaint);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // The baseline is shifted by half of ascent + descent (ascent is negative), so the
            // glyph's midline sits on the centre of the box.
            canvas.drawText(mLetter, mRect.centerX(), mRect.centerY() - (metrics.ascent + metrics.descent) / 2, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mBgPaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Only the text takes the filter; the background keeps its colour.
            mTextPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
