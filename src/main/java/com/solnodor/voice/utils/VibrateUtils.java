package com.solnodor.voice.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    /**
     * Keeps the last Vibrator so stop() can cancel it. It is null until one of the vibrate methods
     * runs.
     */
    private static Vibrator vibrator;

    /**
     * 简单震动
     * @param context  上下文
     * @param millisecond  震动毫秒时间
     */
    public static void vSimple(Context context, int millisecond){
        vibrator= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisecond);
    }

    /**
     * 复杂震动
     * @param context   上下文
     * @param pattern   震动时长模式
     * @param repeat   重复起始索引，-1为不重复
     */
    public static void vComplicated(Context context,long[] pattern,int repeat){
        vibrator= (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern,repeat);
    }

    /**
     * 停止震动
     */
    public static void stop(){
        // Calling stop before any vibration does nothing.
        if(vibrator!=null)
            vibrator.cancel();
    }

}
