/*
 * Wraps LayoutInflater and walks each newly inflated hierarchy to gather its clickable views into
 * one list that grows for as long as the instance lives. Both inflate variants return what
 * LayoutInflater returns, which is the root when the layout is attached and the new view
 * otherwise, and collect only from the new views. A contains check blocks duplicates, and nothing
 * is ever removed, so views from every earlier inflate stay in the list.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义布局填充器。
 * Inflates through the context's LayoutInflater and keeps, across every inflate call of this
 * instance, the inflated views that are clickable once inflated (Buttons and the like, and any view
 * with android:clickable="true"). BaseActivity and BaseFragment send those views' clicks to
 * btnClick. AdapterViews are left out, since they refuse an OnClickListener.
 */
public class CustomLayoutInflater {

    private LayoutInflater mLayoutInflater;

    private List<View> mClickViews = new ArrayList<>();

    public CustomLayoutInflater(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * 填充布局, 有父视图时添加到父视图中
     */
    public View inflate(int resource, ViewGroup root) {
        // attachToRoot follows root: a null root cannot be attached to, and a given root is
        // attached.
        return inflate(resource, root, root != null);
    }

    /**
     * 填充布局并收集其中可点击的控件
     */
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        if (root != null && attachToRoot) {
            // Only the children this call adds to root are new; the root's own children stay out.
            int count = root.getChildCount();
            // With attachToRoot set, LayoutInflater returns root rather than the new layout, so
            // the new children are found by index, starting from the old child count. Example: if
            // root had 2 children and the layout adds 1, only child index 2 is walked.
            View view = mLayoutInflater.inflate(resource, root, true);
            for (int i = count; i < root.getChildCount(); i++) {
                collectClickViews(root.getChildAt(i));
            }
            return view;
        }
        // When root is given, the detached view gets layout params from it but is not added to it.
        View view = mLayoutInflater.inflate(resource, root, false);
        collectClickViews(view);
        return view;
    }

    /**
     * 获取所有填充过的可点击控件
     */
    public List<View> getClickViews() {
        return mClickViews;
    }

    private void collectClickViews(View view) {
        // isClickable reflects the state right after inflation; clickability set later by code is
        // not seen here.
        if (view.isClickable() && !(view instanceof AdapterView) && !mClickViews.contains(view)) {
            mClickViews.add(view);
        }
        // Recurses even when the group itself was collected, so clickable children inside a
        // clickable layout are kept as well.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectClickViews(group.getChildAt(i));
            }
        }
    }
}
