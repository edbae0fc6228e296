/*
 * Serves a fixed list of BaseFragment pages to a ViewPager through FragmentPagerAdapter.
 */
package com.solnodor.voice.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solnodor.voice.fragment.BaseFragment;

import java.util.List;

/**
 * 主页 ViewPager 的 Fragment 适配器, 每一页为列表中对应位置的 Fragment
 */
public class CusttomFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list, not a copy; getItem and getCount read it directly on every call.
     */
    private List<BaseFragment> mFragments;

    public CusttomFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
