/*
 * Fragment page that only inflates its layout through setContent and supplies its TAG and a title
 * read from string resources.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnodor.voice.R;

/**
 * Step three of network setup: shown when step two did not finish in time. It lists what to check;
 * back returns to step one (SmartConfigActivity pops step two as well).
 */
public class NetConfigThreeFragment extends BaseFragment {
    /**
     * Returned by getTAG; being static, each page class declares its own copy.
     */
    protected static final String TAG = "NetConfigThreeFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.config4title);
    }

    @Override
    public boolean onBackPressed() {
        // The callback is told before the base class decides the return value, so it runs whatever
        // super returns.
        mFragmentCallback.backStack(this);
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContent(R.layout.fragment_net_config_three, container);
        return mRootView;
    }
}
