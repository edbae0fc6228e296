/*
 * Spins the view with an ObjectAnimator on its rotation property. startAnim always clears the
 * previous animator first, so repeated calls never stack animations.
 */
package com.solnodor.voice.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * 可匀速旋转的 ImageView, 如风扇转速的显示
 */
public class RotateImageView extends ImageView {

    private ObjectAnimator mRotateAnimator;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始旋转, 从当前角度起每 period 毫秒转一圈, 一直重复
     */
    public void startAnim(int period) {
        pauseAnim();
        // Taken modulo 360 so that repeated restarts don't keep growing the angle, e.g. 450
        // becomes 90 and the turn runs from 90 to 450.
        float start = getRotation() % 360;
        mRotateAnimator = ObjectAnimator.ofFloat(this, "rotation", start, start + 360);
        mRotateAnimator.setDuration(period);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART jumps back to the start value, which looks the same as the end value one full
        // turn later, so the spin shows no visible jump.
        mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnimator.start();
    }

    /**
     * 暂停旋转, 停在当前角度
     */
    public void pauseAnim() {
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
            mRotateAnimator = null;
        }
    }
}
