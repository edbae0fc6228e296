/*
 * Creates and shows PopupWindows that take focus, close on an outside touch and, when dismissed,
 * call ScreenUtils.lightOn with the Activity. initPopupWindow sets up every window created here.
 * showPopupWindowOnBottom also calls ScreenUtils.lightOff before showing at the bottom centre of
 * parentView's window. The other bottom helper shows without that call, and the makePopupWindow
 * overloads only create.
 */
package com.solnodor.voice.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solnodor.voice.R;

/***
 * PopupWindow工具类
 */

public class PopupWindowUtils {

    private static PopupWindow initPopupWindow(final Activity context, View view, int w, int h){
        PopupWindow popupWindow;
        // A null view gives a window with no content, which the caller sets later, as
        // showPopupWindowOnBottom does.
        if (view == null){
            popupWindow = new PopupWindow(w, h);
        } else {
            popupWindow = new PopupWindow(view, w, h);
        }

        // 设置popwindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // Registered on each window built here, so lightOn runs on every dismissal, including for
        // windows shown without lightOff.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.lightOn(context);
            }
        });
        return popupWindow;
    }

    public static PopupWindow createNullPopupWindow(final Activity context, int w, int h){
        return initPopupWindow(context, null, w, h);
    }

    public static PopupWindow showPopupWindowOnBottom(Activity context, PopupWindow popupWindow, View contentView, View parentView, int h){
        // Reuses the caller's window when one is given, so passing back the returned window avoids
        // building a new one; otherwise a full-width window is created.
        if (popupWindow == null){
            popupWindow = createNullPopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The content is replaced on every call.
        popupWindow.setContentView(contentView);
        // h equal to 0 means wrap the content: h = 0 gives WRAP_CONTENT, and h = 400 gives 400
        // pixels.
        popupWindow.setHeight(h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        // For windows built by initPopupWindow, the dismiss listener calls lightOn afterwards.
        ScreenUtils.lightOff(context);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popupWindow;
    }

    /**
     * 只负责创建popupWindow
     * @param context 上下文对象
     * @param parentView    popupWindow展示在parentView上
     * @param contentView   popupWindow要显示的View对象
     * @return PopupWindow
     */
    public static PopupWindow makePopupWindowOnScreenBottom(Activity context, View parentView, View contentView){
        // Defaults to full width and content height.
        return makePopupWindowOnScreenBottom(context, parentView, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static PopupWindow makePopupWindowOnScreenBottom(Activity context, View parentView, View contentView, int w, int h){
        PopupWindow popupWindow = initPopupWindow(context, contentView, w, h);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popupWindow;
    }

    /**
     * 只负责创建popupWindow
     * @param contentView   popupWindow要显示的View对象
     * @param w popupWindow要显示的宽度
     * @param h popupWindow要显示的长度
     * @return PopupWindow
     */
    public static PopupWindow makePopupWindow(Activity context, View contentView, int w, int h){
        return initPopupWindow(context, contentView, w, h);
    }

    public static PopupWindow makePopupWindow(Activity context, View contentView){
        // Sized to its content in both directions and not shown.
        return makePopupWindow(context, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


}
