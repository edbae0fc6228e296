/*
 * Builds custom toasts that show an icon next to a text, in success, question, error and warning
 * styles, all short and all with the same custom animation style. Each public getter goes through
 * makeCustomToast, which cancels the toast held in the shared static sToast, inflates the
 * custom_toast layout and stores the new toast there, so only the latest toast can stay on screen.
 * Reflection on Toast internals sets the window animation. Callers still have to call show() on
 * the returned toast.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;

import java.lang.reflect.Field;

public class ToastUtils {
    /**
     * Shared across all calls; keeping the last toast here lets the next call cancel it if it is
     * still showing.
     */
    private static Toast sToast;
    /**
     * Builds a toast with a custom icon and text layout, replacing any previous one.
     */
    private static Toast makeCustomToast(Context context, int iconId, CharSequence text, int duration, int animId) {
        if(sToast!=null){
            sToast.cancel();
        }

        sToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);
        int statusBarHeight = SystemUtils.getStatusBarHeight(context);
        // Sizes the layout to the full screen width and to the screen height minus the status bar.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)-statusBarHeight);
        layout.setLayoutParams(params);

        ImageView imageView = layout.findViewById(R.id.image0);
        TextView textView = layout.findViewById(R.id.text0);

        imageView.setImageResource(iconId);
        textView.setText(text);

        sToast.setView(layout);

        initTN(sToast,animId);

        // With TOP gravity and zero offsets, the layout is placed from the top edge, centred
        // horizontally.
        sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        sToast.setDuration(duration);

        return sToast;
    }


    // sets the window animation through the toast's hidden TN window params
    private static void initTN(Toast toast,int animID)
    {
        Class c = Toast.class;
        try {
            // Reads the private fields mTN and then mParams by name. If either one is absent, the
            // NoSuchFieldException is caught and printed, and the toast keeps its default
            // animation.
            Field tnField = c.getDeclaredField ( "mTN" );
            tnField.setAccessible ( true );
            Object tn = tnField.get(toast) ; // the toast's TN object

            Field field = tn.getClass().getDeclaredField("mParams"); // window params held by TN
            if (field != null) {
                field.setAccessible(true);
                Object params =  field.get(tn);// get the value of the mParams field
                if(params!=null && params instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) params;
                    // Changes the params object that TN holds in place, so nothing has to be
                    // written back to the field.
                    windowParams.windowAnimations = animID;
                }

            }

        } catch (NoSuchFieldException e) {
            System.out.println(e.getMessage());
        } catch (IllegalAccessException e) {
            System.out.println(e.getMessage());
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }



    /**
     * All four variants use LENGTH_SHORT and custom_toast_anim; only the icon differs.
     */
    public static Toast getSuccessToast(Context context, CharSequence text) {
        sToast = makeCustomToast(context, R.mipmap.check_circle, text, Toast.LENGTH_SHORT, R.style.custom_toast_anim);
        return sToast;
    }

    public static Toast getQuestionToast(Context context, CharSequence text) {
        sToast = makeCustomToast(context, R.mipmap.question_circle, text, Toast.LENGTH_SHORT, R.style.custom_toast_anim);
        return sToast;
    }

    public static Toast getErrorToast(Context context, CharSequence text) {
        sToast = makeCustomToast(context, R.mipmap.close_circle, text, Toast.LENGTH_SHORT, R.style.custom_toast_anim);
        return sToast;
    }

    public static Toast getWarningToast(Context context, CharSequence text) {
        sToast = makeCustomToast(context, R.mipmap.info_circle, text, Toast.LENGTH_SHORT, R.style.custom_toast_anim);
        return sToast;
    }

}
