/*
 * Shows a three-page welcome pager of bundled images with a row of indicator dots, and reveals a
 * button on the last page that opens LoginActivity and closes this screen. Page changes from
 * swiping and taps on tagged dots both go through setCurDot, which keeps currentIndex and the dot
 * states in step. Images load into plain ImageViews through Glide with disk caching turned off.
 */
package com.solnodor.voice.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 开屏引用介绍界面
 *
 */

public class SplashActivity extends BaseActivity {
    protected static final String TAG = "SplashActivity";
    // 图片资源，使用glide加载到viewpager中
    private static final int[] pics = {R.drawable.welcome_003,R.drawable.welcome_002,
            R.drawable.welcome_001};
    /**
     * Index of the selected dot; only initPoint and setCurDot change it.
     */
    private int currentIndex;
    private ViewPager mViewPager;// Viewpager容器

    private ViewPagerAdapter mViewPagerAdapter;//viewpager适配器
    private ArrayList<View> mViews;// viewpager界面

    private ImageView[] points;// 底部小点

    private ImageView mToMainImage;//跳转到主界面的按钮

    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mViews = new ArrayList<>();
        mViewPager = findViewById(R.id.splash_viewpager);
        mViewPagerAdapter = new ViewPagerAdapter(mViews);
        mToMainImage = findViewById(R.id.to_main_iv);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initData() {
        // 初始化图片资源，将图片添加到iv对象中再添加到viewpager中
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One full-size, center-cropped ImageView per picture, added to mViews, which the adapter
        // already holds, before setAdapter is called.
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);
            Glide.with(this).load(pics[i]).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(iv);
            mViews.add(iv);
        }

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initPoint();

    }

    private void initPoint() {
        LinearLayout linearLayout = findViewById(R.id.point_ll);

        // Takes the first pics.length children of point_ll, so that layout must hold at least that
        // many ImageViews; each tag stores its page index for btnClick.
        points = new ImageView[pics.length];
        for (int i = 0; i < pics.length; i++) {
            points[i] = (ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setTag(i);
        }

        // 初始化默认选中第一个
        currentIndex = 0;
        // A disabled dot marks the selected page; all others stay enabled.
        points[currentIndex].setEnabled(false);
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        if (view.getId() == R.id.to_main_iv) {
            BaseActivity.actionStart(this, LoginActivity.class);
            finish();
        } else {
            // Any other click is taken as a dot tap: the Integer tag set in initPoint gives the
            // page to show.
            int position = (Integer) view.getTag();
            setCurView(position);
            setCurDot(position);
        }

    }

    private void setCurView(int position) {
        // Out-of-range positions are ignored, e.g. 3 with three pictures.
        if (position < 0 || position >= pics.length) {
            return;
        }

        mViewPager.setCurrentItem(position);
    }

    // 设置小点的位置
    private void setCurDot(int position) {
        // Also returns when the position is already selected, so repeated calls do not toggle the
        // dots; moving from 0 to 2 disables dot 2, enables dot 0 and shows the button.
        if (position < 0 || position > pics.length - 1 || currentIndex == position) {
            return;
        }

        points[position].setEnabled(false);
        points[currentIndex].setEnabled(true);

        currentIndex = position;
        if (currentIndex == 2) {
            mToMainImage.setVisibility(View.VISIBLE);
        } else {
            mToMainImage.setVisibility(View.INVISIBLE);
        }


    }

}
