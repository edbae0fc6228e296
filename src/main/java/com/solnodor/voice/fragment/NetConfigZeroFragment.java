/*
 * Fragment page that inflates its layout, forwards the next button to
 * mFragmentCallback.nextFragment and passes back presses to mFragmentCallback.backStack. Both
 * paths still reach the base class afterwards.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnodor.voice.R;

/**
 * Step zero of network setup: tells the user what to prepare before the Wi-Fi page, and moves on
 * with the next button. Back leaves the setup (SmartConfigActivity treats it as the first page).
 */
public class NetConfigZeroFragment extends BaseFragment {
    protected static final String TAG = "NetConfigZeroFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.config1title);
    }

    @Override
    public void btnClick(View v) {
        // Only the next button is matched; any other id goes straight on to the base class.
        switch (v.getId()) {
            case R.id.btn_config1_next:
                mFragmentCallback.nextFragment(this);
                break;
        }
        // Runs for every click, including after nextFragment has been called.
        super.btnClick(v);
    }

    @Override
    public boolean onBackPressed() {
        // Reported to the callback before the base class supplies the return value.
        mFragmentCallback.backStack(this);
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContent(R.layout.fragment_net_config_zero, container);
        return mRootView;
    }
}
