/*
 * Configures a pull-to-refresh PtrClassicFrameLayout with a MaterialHeader coloured from the
 * google_colors array. The MaterialHeader serves either as the header (initPtrAndSetHeader) or as
 * the footer (addFooter). Both methods also apply the same layout-level settings, so calling them
 * in either order leaves those values unchanged.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.solnodor.voice.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

/**
 * PtrFrameLayout初始化工具类
 */

public class PtrFrameLayoutUtils {

    /***
     * 设置下拉刷新加载头部
     * @param context 上下文对象
     * @param ptrFrameLayout PtrFrameLayout布局
     */
    public static void initPtrAndSetHeader(Context context, PtrClassicFrameLayout ptrFrameLayout){
        //header
        final MaterialHeader header = new MaterialHeader(context);
        // The progress colours come from the resource int array.
        int[] colors = context.getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 15 dp above and 10 dp below, converted to pixels; the footer mirrors these values.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        // The header is linked to the layout and also registered as a UI handler below, so it
        // receives pull and refresh events to animate.
        header.setPtrFrameLayout(ptrFrameLayout);

        ptrFrameLayout.setHeaderView(header);
        // A refresh shows for at least 500 ms, and the header takes 500 ms to close.
        ptrFrameLayout.setLoadingMinTime(500);
        ptrFrameLayout.setDurationToCloseHeader(500);
        ptrFrameLayout.addPtrUIHandler(header);
        // The header stays visible while refreshing, and pulls are ignored once a horizontal move
        // is detected.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);

    }

    /***
     * 设置加载底部
     * @param context 上下文对象
     * @param ptrFrameLayout PtrFrameLayout布局
     */
    public static void addFooter(Context context, PtrClassicFrameLayout ptrFrameLayout){
        //footer
        final MaterialHeader footer = new MaterialHeader(context);
        int[] colors = context.getResources().getIntArray(R.array.google_colors);
        footer.setColorSchemeColors(colors);
        footer.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10 dp above and 15 dp below, the reverse of the header's padding.
        footer.setPadding(0, PtrLocalDisplay.dp2px(10), 0, PtrLocalDisplay.dp2px(15));
        footer.setPtrFrameLayout(ptrFrameLayout);

        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.setLoadingMinTime(500);
        ptrFrameLayout.setDurationToCloseHeader(500);
        // Registered as a UI handler so the footer also animates with pull and refresh events.
        ptrFrameLayout.addPtrUIHandler(footer);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.disableWhenHorizontalMove(true);

    }
}
