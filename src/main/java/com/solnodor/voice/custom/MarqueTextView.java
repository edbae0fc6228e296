/*
 * Sets up a single-line, endlessly repeating marquee in every constructor. Focus tracking is
 * replaced by a plain flag that only setFocused changes, so real focus gain or loss has no effect
 * on what isFocused returns.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯 TextView: 单行显示, 文字超出时在不获得焦点的情况下也能滚动。
 * TextView scrolls a marquee only while it reports focus, so isFocused() answers the flag set
 * through setFocused (true by default).
 */
public class MarqueTextView extends TextView {

    private boolean mIsFocused = true;

    public MarqueTextView(Context context) {
        this(context, null);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * 设置是否滚动显示
     */
    public void setFocused(boolean focused) {
        // No redraw or restart is triggered here; the new value is seen only the next time
        // isFocused is called.
        mIsFocused = focused;
    }

    @Override
    public boolean isFocused() {
        return mIsFocused;
    }
}
