/*
 * Runs a four-step network configuration wizard as fragments that share one container. Every step
 * reports through one shared callback, which moves forward, moves back or leaves the screen.
 * Moving forward pushes the new step's tag onto a custom stack and moving back pops it. HTTP
 * results reach only the step on screen. On recreation, the step references, the custom stack and
 * the current step are saved to and rebuilt from the instance Bundle.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.solnodor.voice.R;
import com.solnodor.voice.fragment.BaseFragment;
import com.solnodor.voice.fragment.NetConfigOneFragment;
import com.solnodor.voice.fragment.NetConfigThreeFragment;
import com.solnodor.voice.fragment.NetConfigTwoFragment;
import com.solnodor.voice.fragment.NetConfigZeroFragment;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class SmartConfigActivity extends TitleActivity {

    protected static final String TAG = "SmartConfigActivity";

    /** 无线绑定0～3 */
    public static final String FRAGMENT_ZERO = "NetConfigZeroFragment";
    /**
     * Navigation switches on each step's getTAG() and compares it with these strings, which also
     * serve as fragment tags and Bundle keys, so each must equal what its step's getTAG() returns
     * or that step's forward and back requests fall into the default branch.
     */
    public static final String FRAGMENT_ONE = "NetConfigOneFragment";
    public static final String FRAGMENT_TWO = "NetConfigTwoFragment";
    public static final String FRAGMENT_THREE = "NetConfigThreeFragment";

    /** fragment栈管理(只包含成功进入的fragment栈) */
    private Stack<String> mCustomBackStack;
    /** 当前fragment引用 */
    private BaseFragment mCurrFragment;

    /**
     * One reference per step, kept so a revisited step reuses its instance and state instead of
     * being recreated, and so it can be saved under its key.
     */
    private BaseFragment mNetConfigZeroFragment;
    private BaseFragment mNetConfigOneFragment;
    private BaseFragment mNetConfigTwoFragment;
    private BaseFragment mNetConfigThreeFragment;

    private FrameLayout mNetConfigGroup;
    /**
     * Built on first use in showDialog and reused afterwards.
     */
    private Dialog mExitDialog;

    /**
     * The one callback handed to every step; whichever step is current drives the wizard through
     * it.
     */
    private BaseFragment.IFragmentCallback mFragmentCallback = new BaseFragment.IFragmentCallback() {

        @Override
        public void resultName(BaseFragment fragment) {
            mTitleName.setText(fragment.getNAME());
        }

        @Override
        public void nextFragment(BaseFragment fragment) {
            jumpNextFragment(fragment);
        }

        @Override
        public void exitFragmentAll(boolean isNetSuccess) {
            // Success opens MainActivity and closes the wizard; failure takes the same exit path
            // as backing out of the first step.
            if (isNetSuccess) {
                BaseActivity.actionStart(SmartConfigActivity.this, MainActivity.class);
                SmartConfigActivity.this.finish();
            }else {
                judgeJump();
            }
        }

        @Override
        public void execFunction(BaseFragment fragment, Map<String, Object> result) {

        }

        @Override
        public void backStack(BaseFragment fragment) {
            popBackStack(fragment);
        }
    };

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
    }

    @Override
    protected void onHttpFailed(String uiKey, Exception e) {
        super.onHttpFailed(uiKey, e);
        // Only the current step receives results; hidden steps are not told, so a request started
        // by a step that has since been left reports to whichever step is showing.
        if (mCurrFragment != null) {
            mCurrFragment.onHttpFailed(uiKey, e);
        }
    }

    @Override
    protected void onHttpSuccess(String uiKey, String result) {
        super.onHttpSuccess(uiKey, result);
        if (mCurrFragment != null) {
            mCurrFragment.onHttpSuccess(uiKey, result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_config);
        // Created before the branch because restoreState pushes saved tags into it.
        mCustomBackStack = new Stack<String>();
        if (savedInstanceState == null) {
            initView();
            initFragment();
        }else {
            // On recreation the fragments already exist, so no new step zero is added here;
            // restoreState only looks up the existing instances and re-attaches the callback so
            // they report to this activity instance.
            restoreState(savedInstanceState);
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        mNetConfigZeroFragment = null;
        mNetConfigOneFragment = null;
        mNetConfigTwoFragment = null;
        mNetConfigThreeFragment = null;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        mNetConfigZeroFragment = new NetConfigZeroFragment();
        mNetConfigZeroFragment.setFragmentCallback(mFragmentCallback);
        // Page zero is never pushed onto mCustomBackStack. The stack only records pages reached
        // by moving forward.
        fragmentTransaction.add(R.id.net_config_group, mNetConfigZeroFragment, mNetConfigZeroFragment.getTAG());
        mCurrFragment = mNetConfigZeroFragment;

        // commitAllowingStateLoss does not throw if state has already been saved; that transaction
        // may be lost instead.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 跳转下一页fragment
     */
    private void jumpNextFragment(BaseFragment fragment) {
        Log.i("INFINEON_Activity", "SmartConfigActivity ------ jumpNextFragment: " + fragment.getTAG());
        // The branch is chosen by the step asking to advance, and the target is fixed by it. For
        // example, step zero yields step one and the stack becomes [One]. A request from step
        // three matches no case and does nothing.
        switch (fragment.getTAG()) {
            case FRAGMENT_ZERO:
                if (null == mNetConfigOneFragment) {
                    mNetConfigOneFragment = new NetConfigOneFragment();
                }
                // The callback is set again even on a reused instance, so it always points at this
                // activity.
                mNetConfigOneFragment.setFragmentCallback(mFragmentCallback);
                switchFragment(fragment, mNetConfigOneFragment, false);
                break;
            case FRAGMENT_ONE:
                if (null == mNetConfigTwoFragment) {
                    mNetConfigTwoFragment = new NetConfigTwoFragment();
                }
                mNetConfigTwoFragment.setFragmentCallback(mFragmentCallback);
                // Only the step one to step two move passes parameters along.
                mNetConfigTwoFragment.setParams(fragment.getParams());


                switchFragment(fragment, mNetConfigTwoFragment, false);
                break;
            case FRAGMENT_TWO:
                if (null == mNetConfigThreeFragment) {
                    mNetConfigThreeFragment = new NetConfigThreeFragment();
                }
                mNetConfigThreeFragment.setFragmentCallback(mFragmentCallback);
                switchFragment(fragment, mNetConfigThreeFragment, false);
                break;
            default:
                break;
        }
    }

    /**
     * 返回栈顶fragment
     */
    private void popBackStack(BaseFragment fragment) {
        Log.i("INFINEON_Activity", "SmartConfigActivity ------ popBackStack: tag = " + fragment.getTAG());
        // Targets are fixed per tag, not read from the stack, and the pops only keep the stack in
        // step. Trace after 0→1→2→3 with the stack at [One, Two, Three]: from three both pops run
        // through the fall-through, leaving [One], and step one is shown. From one the stack
        // empties and step zero is shown. Each pop assumes the matching forward push happened,
        // because Stack.pop throws EmptyStackException on an empty stack.
        switch (fragment.getTAG()) {
            case FRAGMENT_THREE:
                // 从第三步返回时跳过第二步,直接回到第一步
                mCustomBackStack.pop();
            case FRAGMENT_TWO:
                if (null == mNetConfigOneFragment) {
                    mNetConfigOneFragment = new NetConfigOneFragment();
                }
                mNetConfigOneFragment.setFragmentCallback(mFragmentCallback);
                mCustomBackStack.pop();
                switchFragment(fragment, mNetConfigOneFragment, true);
                break;
            case FRAGMENT_ONE:
                if (null == mNetConfigZeroFragment) {
                    mNetConfigZeroFragment = new NetConfigZeroFragment();
                }
                mNetConfigZeroFragment.setFragmentCallback(mFragmentCallback);
                mCustomBackStack.pop();
                switchFragment(fragment, mNetConfigZeroFragment, true);
                break;
            default:
                // Step zero, or any unknown tag, leaves the wizard.
                judgeJump();
                break;
        }
    }

    /**
     * fragment切换
     *
     * @param from
     *            被切换fragment
     * @param to
     *            切换fragment
     * @param isBackStack
     *            是否返回
     */
    private void switchFragment(BaseFragment from, BaseFragment to, boolean isBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // The four arguments are enter, exit, pop-enter and pop-exit, so going back slides pages
        // the opposite way to going forward.
        if (isBackStack) {
            // 点击back键
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                                    R.anim.slide_in_right, R.anim.slide_out_left);
        }else {
            // 点击切换新的fragment page
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                                                    R.anim.slide_out_right);
        }
        if (null != from) {
            // Hiding instead of replacing keeps the left step's instance alive, so returning to it
            // only needs show().
            fragmentTransaction.hide(from);
        }
        // A fragment can be added to the container only once; a step reached again is shown
        // instead.
        if (!to.isAdded()) {

            fragmentTransaction.add(R.id.net_config_group, to, to.getTAG());
        }else {
            fragmentTransaction.show(to);
        }
        // Only forward moves push; popBackStack has already removed the entries for the move back.
        if (!isBackStack) {
            mCustomBackStack.push(to.getTAG());
        }
        // Set before commit, and commits run later, so mCurrFragment can point at a step whose
        // transaction has not yet executed.
        mCurrFragment = to;
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void judgeJump() {

        // If MainActivity is still open the wizard just closes and returns to it; otherwise the
        // user is asked where to go.
        if (ActivityContorller.isExistActivity(MainActivity.class)) {
            finish();
        }else {
            showDialog();
        }

    }

    private void showDialog() {
        if (mExitDialog == null) {
            // The stored value is whatever show() returns, taken as the dialog itself, so later
            // calls only re-show it.
            mExitDialog = DialogUtils.makeCustomDialog(SmartConfigActivity.this, "", "您没有已绑定的设备了,已经走投无路了", "确认",
                                                       "退出程序", confirmListener, exitListener).show();
        }else {
            if (!mExitDialog.isShowing()) {
                mExitDialog.show();
            }
        }
    }

    private void dismissDialog() {
        if (mExitDialog != null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
    }

    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
            // Finishes every activity ActivityContorller tracks, closing the app's screens.
            ActivityContorller.finishAll();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();
            // LoginActivity is started first if absent, so it survives finishAllExcept while every
            // other tracked activity, this one included, is finished.
            if (!ActivityContorller.isExistActivity(LoginActivity.class)) {
                BaseActivity.actionStart(SmartConfigActivity.this, LoginActivity.class);
            }
            ActivityContorller.finishAllExcept(LoginActivity.class);
        }
    };

    @Override
    public void finish() {
        if (mCustomBackStack != null) {
            // Clears the step history when the screen closes, whatever route closed it.
            mCustomBackStack.clear();
        }
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
    }

    private void restoreState(Bundle bundle) {
        Log.e(TAG, "restoreState: ====================================================");
        mNetConfigZeroFragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle, FRAGMENT_ZERO);
        if (mNetConfigZeroFragment != null) {
            mNetConfigZeroFragment.setFragmentCallback(mFragmentCallback);
        }
        mNetConfigOneFragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle, FRAGMENT_ONE);
        if (mNetConfigOneFragment != null) {
            mNetConfigOneFragment.setFragmentCallback(mFragmentCallback);
        }
        mNetConfigTwoFragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle, FRAGMENT_TWO);
        if (mNetConfigTwoFragment != null) {
            mNetConfigTwoFragment.setFragmentCallback(mFragmentCallback);
        }
        mNetConfigThreeFragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle, FRAGMENT_THREE);
        if (mNetConfigThreeFragment != null) {
            mNetConfigThreeFragment.setFragmentCallback(mFragmentCallback);
        }
        @SuppressWarnings("unchecked")
        ArrayList<String> backStackList = (ArrayList<String>) bundle.getSerializable("back_stack");
        if (backStackList != null) {
            for (String tag : backStackList) {
                mCustomBackStack.push(tag);
            }
        }
        String fragmentTag = bundle.getString("curr_fragment_tag");
        // Looks up the saved current step by the tag saveState stored. That tag is also the key
        // the step was saved under, so it resolves to the same instance the other fields hold.
        mCurrFragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle, fragmentTag);

    }

    /**
     * Saves only steps that exist; putFragment needs each to be attached to this FragmentManager,
     * which holds for any step added by initFragment or switchFragment.
     */
    private void saveState(Bundle outState) {
        if (mCurrFragment != null) {
            outState.putString("curr_fragment_tag", mCurrFragment.getTAG());
        }
        if (mNetConfigZeroFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_ZERO, mNetConfigZeroFragment);
        }
        if (mNetConfigOneFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_ONE, mNetConfigOneFragment);
        }
        if (mNetConfigTwoFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_TWO, mNetConfigTwoFragment);
        }
        if (mNetConfigThreeFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRAGMENT_THREE, mNetConfigThreeFragment);
        }
        if (mCustomBackStack != null) {
            outState.putSerializable("back_stack", new ArrayList<String>(mCustomBackStack));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The wizard's keys go into the same Bundle the framework then fills, and restoreState
        // later reads them back from that Bundle.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void btnClick(View v) {
        Log.i("INFINEON_Activity", "SmartConfigActivity ------ btnClick: ");
        switch (v.getId()) {
            // The title bar's back button takes the same path as the system back key.
            case R.id.title_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("INFINEON_Activity", "SmartConfigActivity ------ onBackPressed: "
                + (mCurrFragment != null ? mCurrFragment.getTAG() : null));
        // super.onBackPressed is never called, so the back key never closes the screen by itself.
        // Any move back or exit must come from the current step, through backStack or
        // exitFragmentAll; this branch only logs.
        if (mCurrFragment == null || mCurrFragment.onBackPressed()) {
            Log.e("INFINEON_Activity", "SmartConfigActivity ------ onBackPressed: mCurrFragment is null or mCurrFragment.onBackPressed() result true!!!");
        }
    }
}
