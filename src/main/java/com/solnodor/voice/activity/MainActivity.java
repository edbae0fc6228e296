/*
 * Hosts four page fragments in a ViewPager driven by a bottom RadioGroup, and forwards every HTTP
 * result from the superclass to whichever page is currently shown. On first launch the fragments
 * are created fresh; after recreation the same instances are fetched back from the saved Bundle
 * through the fragment manager. Either way, initData then puts them in a fixed order into the
 * adapter's list, and the saved page index is reapplied. mCurrFragment is the shared pointer that
 * btnClick, onPageSelected and onCreate keep in step with the visible page. The back button needs
 * two presses within 2000 ms to exit.
 */
package com.solnodor.voice.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.adapter.CusttomFragmentAdapter;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.fragment.BaseFragment;
import com.solnodor.voice.fragment.MainBunchFragment;
import com.solnodor.voice.fragment.MainHomeFragment;
import com.solnodor.voice.fragment.MainMeFragment;
import com.solnodor.voice.fragment.MainMessageFragment;
import com.solnodor.voice.manager.ActivityContorller;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends UpgradeActivity {

    protected static final String TAG = "MainActivity";
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private List<BaseFragment> mBaseFragments;
    /**
     * Bundle keys under which saveState stores each fragment and restoreState looks it up; the
     * same key must be used on both sides and each must be distinct.
     */
    public static final String FRAGMENT_MAIN_HOME = "MainHomeFragment";
    public static final String FRAGMENT_MAIN_MESSAGE = "MainMessageFragment";
    public static final String FRAGMENT_MAIN_BUNCH = "MainBunchFragment";
    public static final String FRAGMENT_MAIN_ME = "MainMeFragment";

    /**
     * Set by initFragments or restoreState, and all four must be set before initData copies them
     * into mBaseFragments in message, bunch, home, me order.
     */
    private BaseFragment mMainHomeFragment, mMainMessageFragment, mMainBunchFragment, mMainMeFragment;
    private CusttomFragmentAdapter mFragmentAdapter;

    /**
     * Receiver of forwarded HTTP results; assigned at the end of onCreate, then kept current by
     * btnClick and onPageSelected.
     */
    private BaseFragment mCurrFragment;

    /**
     * True only between onStart and onStop, so responses arriving while the activity is stopped
     * still reach the superclass but not the fragment.
     */
    private boolean mIsDispatch;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come first, since every following line reads mViewPager.
        initView();
        // With four pages a limit of 4 keeps every page alive, because no page is more than three
        // positions from the current one, so switching tabs never destroys and rebuilds a
        // fragment.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(mViewPagerChangeListener);
        if (savedInstanceState == null) {
            //第一次启动程序,实例化fragment
            initFragments();
        } else {
            //Activity被重建,恢复fragment
            restoreState(savedInstanceState);
        }
        initData();
        // Index 0 is the message page, the first entry added in initData.
        int currItemIndex = 0;
        if (savedInstanceState != null) {
            //恢复当前fragment的索引值, 索引值保存在ViewPager, 可以通过ViewPager.getCurrentItem()获取
            currItemIndex = savedInstanceState.getInt("curr_fragment_page");
        }
        //设置ViewPager转到的页卡, 在实例化ADapter后调用才会有效
        mViewPager.setCurrentItem(currItemIndex);
        //设置当前fragment为显示的fragment
        mCurrFragment = mBaseFragments.get(currItemIndex);
    }
    //实例化四个Fragment
    private void initFragments() {
        mMainMessageFragment = new MainMessageFragment();
        mMainBunchFragment = new MainBunchFragment();
        mMainHomeFragment = new MainHomeFragment();
        mMainMeFragment = new MainMeFragment();
    }
    //初始化数据
    private void initData() {
        //将4个Fragment加入到集合中
        mBaseFragments = new ArrayList<BaseFragment>();
        mBaseFragments.add(mMainMessageFragment);
        mBaseFragments.add(mMainBunchFragment);
        mBaseFragments.add(mMainHomeFragment);
        mBaseFragments.add(mMainMeFragment);
        //初始化ViewPager中的Adapter
        mFragmentAdapter = new CusttomFragmentAdapter(getSupportFragmentManager(),mBaseFragments);
        //将mFragmentAdapter适配器给ViewPager控件
        mViewPager.setAdapter(mFragmentAdapter);


    }

    private void initView() {
        mViewPager = findViewById(R.id.vp_content_show);
        mRadioGroup = findViewById(R.id.rg_content_bottombar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsDispatch = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsDispatch = false;
    }

    @Override
    //请求之后的数据只分发给当前显示的Fragment
    protected void onHttpSuccess(String key, String body) {
        super.onHttpSuccess(key, body);
        // Only the visible page is called, so the other three fragments never see this response.
        if (mIsDispatch)
            mCurrFragment.onHttpSuccess(key, body);
    }

    @Override
    protected void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
        if (mIsDispatch)
            mCurrFragment.onHttpFailed(key, e);
    }

    @Override
    //点击事件,点击不同RadioButton时,切换到相对应的Fragment界面
    protected void btnClick(View view) {
        super.btnClick(view);
        Log.i(TagDefine.ACTIVITY_TAG, "MainActivity: btnClick: ");
        // Each button id maps to a fixed index matching the order of mBaseFragments; ids not
        // listed fall to default and change nothing.
        switch (view.getId()) {
            case R.id.rb_content_message:
                // false jumps straight to the page with no scroll animation. onPageSelected then
                // checks the matching button. mCurrFragment is set first: the page starts its
                // requests while the pager builds its neighbours, before onPageSelected runs.
                mCurrFragment = mFragmentAdapter.getItem(0);
                mViewPager.setCurrentItem(0,false);
                break;
            case R.id.rb_content_demand:
                mCurrFragment = mFragmentAdapter.getItem(1);
                mViewPager.setCurrentItem(1,false);
                break;

            case R.id.rb_content_skill:
                mCurrFragment = mFragmentAdapter.getItem(2);
                mViewPager.setCurrentItem(2,false);
                break;


            case R.id.rb_content_avater:
                mCurrFragment = mFragmentAdapter.getItem(3);
                mViewPager.setCurrentItem(3,false);
                break;
            default:
                break;
        }
    }

    /**
     * getChildAt(position) assumes the RadioGroup's children sit in the same order as the pages,
     * message, demand, skill, avatar, matching the indices used in btnClick; a reordered layout
     * would check the wrong button.
     */
    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        //页卡滑动时调用,跟进RadioGroup中的子Button索引号来设置对应的按钮为选中状态
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
            // 设置CurrentFragment, 用于接收http返回数据
            mCurrFragment = mFragmentAdapter.getItem(position);
        }
    };

    //对象的保存,存入Bundle对象中
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The page index and fragment references go into outState before the superclass saves, so
        // onCreate receives them when the activity is rebuilt.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveState(Bundle outState) {
        //当前加载的fragment的索引值，取出的时候显示
        outState.putInt("curr_fragment_page", mViewPager.getCurrentItem());
        //保存fragment对象
        getSupportFragmentManager().putFragment(outState, FRAGMENT_MAIN_MESSAGE, mMainMessageFragment);
        getSupportFragmentManager().putFragment(outState, FRAGMENT_MAIN_BUNCH, mMainBunchFragment);
        getSupportFragmentManager().putFragment(outState, FRAGMENT_MAIN_HOME, mMainHomeFragment);
        getSupportFragmentManager().putFragment(outState, FRAGMENT_MAIN_ME, mMainMeFragment);
    }

    /**
     * getFragment hands back the instances the fragment manager re-created, so the pager and
     * mBaseFragments refer to the same objects the manager is already showing.
     */
    private void restoreState(Bundle savedInstanceState) {
        //从outState中取出fragment对象
        mMainMessageFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MAIN_MESSAGE);
        mMainBunchFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MAIN_BUNCH);
        mMainHomeFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MAIN_HOME);
        mMainMeFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_MAIN_ME);
    }

    //连续按两次退出的逻辑
    private static Boolean isExit = false;
    /**
     * Static, so the flag and timer are shared by all MainActivity instances and outlive a
     * recreation.
     */
    private static Timer exitTimer = null;

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never runs and back only goes through
        // the two-press logic.
        exitByTwoClick();
    }

    private void exitByTwoClick() {

        // Trace: first press sets isExit and schedules a reset at 2000 ms; a second press before
        // then finds it true and exits; a press after the reset starts the cycle over.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTimer = new Timer();
            // The task runs on the Timer's own background thread, not the UI thread, once after
            // the 2000 ms delay.
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标志

        } else {
            if (exitTimer != null) {
                // Cancelling drops the pending reset and ends the timer thread before exiting.
                exitTimer.cancel(); // 将原任务从队列中移除
            }
            ActivityContorller.finishAll();
        }
    }
}
