package com.solnodor.voice.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * 弹窗显示时窗口的透明度
     */
    private static final float LIGHT_OFF_ALPHA = 0.5f;

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 变暗当前窗口
     */
    public static void lightOff(Activity activity) {
        setWindowAlpha(activity, LIGHT_OFF_ALPHA);
    }

    /**
     * 恢复当前窗口亮度
     */
    public static void lightOn(Activity activity) {
        setWindowAlpha(activity, 1.0f);
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
