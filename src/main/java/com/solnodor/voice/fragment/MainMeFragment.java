/*
 * Shows the signed-in user's name and the app's cache size, and turns taps on the page's rows into
 * screen launches. btnClick maps each view id to an activity start, except the cache row, which
 * opens a confirm dialog. Confirming shows a wait dialog and submits mClearCache to
 * mCachedThreadPool. That runnable clears the cache, queues mCalcCacheSize and posts
 * MSG_CLEAR_CACHE_SUCCESS. handleMsg then puts the new size into mCacheSize and closes the wait
 * dialog. The size is recomputed each time the page becomes visible, and the user name is read
 * from a per-account file when lazyLoadData runs.
 */
package com.solnodor.voice.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.activity.AICmdActivity;
import com.solnodor.voice.activity.AboutActivity;
import com.solnodor.voice.activity.AlarmClockActivity;
import com.solnodor.voice.activity.BaseActivity;
import com.solnodor.voice.activity.CollectActivity;
import com.solnodor.voice.activity.DeviceHelpActivity;
import com.solnodor.voice.activity.DeviceSettingActivity;
import com.solnodor.voice.activity.LoginActivity;
import com.solnodor.voice.activity.MessageManagerActivity;
import com.solnodor.voice.activity.QuestActivity;
import com.solnodor.voice.activity.SkillActivity;
import com.solnodor.voice.activity.TimeTaskActivity;
import com.solnodor.voice.activity.UsedHelpActivity;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.solnodor.voice.utils.SystemUtils;

/**
 * 用户
 * <p>
 */

public class MainMeFragment extends BaseFragment {

    protected static final String TAG = "MainMeFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.me_fragment_title);
    }

    private LinearLayout mMeTitleGroup;
    /**
     * Spacer sized in initView to the status bar height, so the title group starts below the
     * system bar.
     */
    private View mStatusBarFragment;

    private RelativeLayout mTopView;
    /**
     * Both dialogs are built on first use and reused afterwards; the show and dismiss helpers
     * check for null and isShowing so repeated calls are harmless.
     */
    private Dialog mTipDialog;
    private Dialog mWaitDialog;

    private TextView mCacheSize;
    private TextView mTvUserName;

    /**
     * Closes the question dialog before showing the wait dialog, so only one is on screen, then
     * clears the cache away from the click handler.
     */
    private View.OnClickListener confirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissTipDialog();
            showWaitDialog();
            mCachedThreadPool.submit(mClearCache);
        }
    };

    private View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissTipDialog();
        }
    };

    /**
     * Message codes that handleMsg switches on; they only need to be distinct from each other
     * within this fragment.
     */
    private static final int MSG_CACHE_SIZE_UPDATE = 100;
    private static final int MSG_CLEAR_CACHE_SUCCESS = 101;

    private Runnable mCalcCacheSize = new Runnable() {
        @Override
        public void run() {
            // Measures and formats the size on the pool, then hands only the text back as a
            // message instead of writing to mCacheSize here.
            String printSize = FileUtils.getPrintSize(FileUtils.getCacheSize(mActivity));
            HandlerUtils.sendMessage(mMainHandler, MSG_CACHE_SIZE_UPDATE, printSize);
        }
    };

    private Runnable mClearCache = new Runnable() {
        @Override
        public void run() {
            FileUtils.clearCache(mActivity);
            // Queues a fresh measurement so the shown size drops after clearing; it runs
            // independently, so its update may arrive before or after the success message.
            mCachedThreadPool.submit(mCalcCacheSize);
            HandlerUtils.sendMessage(mMainHandler, MSG_CLEAR_CACHE_SUCCESS);
        }
    };

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            case MSG_CACHE_SIZE_UPDATE:
                // msg.obj is the formatted size string sent by mCalcCacheSize.
                mCacheSize.setText((String) msg.obj);
                break;
            case MSG_CLEAR_CACHE_SUCCESS:
                // Ends the wait dialog opened by the confirm listener.
                dismissWaitDialog();
                Toast.makeText(mActivity,getResources().getString(R.string.clear_success),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void btnClick(View v) {
        super.btnClick(v);
        // Ids that match no case are ignored after the base class has handled the click.
        switch (v.getId()){
            case R.id.image_message:
                BaseActivity.actionStart(mActivity, MessageManagerActivity.class);
                break;
            //小樱知道
            case R.id.layout_xiaoying_kown:
                // Passes -1 as the second argument instead of a specific entry.
                DeviceHelpActivity.actionStart(mActivity, -1);
                break;
            // 定时任务
            case R.id.layout_time_task:
                BaseActivity.actionStart(mActivity, TimeTaskActivity.class);
                break;
            //历史论坛
            case R.id.layout_vomit_trough:
                BaseActivity.actionStart(mActivity, QuestActivity.class);
                break;
            //使用帮助
            case R.id.layout_help:
                BaseActivity.actionStart(mActivity, UsedHelpActivity.class);
                break;
            //我的设备
            case R.id.layout_myequip:
                BaseActivity.actionStart(mActivity, SkillActivity.class);
                break;
            case R.id.layout_setting:
                BaseActivity.actionStart(mActivity, DeviceSettingActivity.class);
                break;
            case R.id.exit_login_btn:
                BaseActivity.actionStart(mActivity, LoginActivity.class);
                // Finishes the hosting activity after opening the login screen, so going back does
                // not return to the signed-in pages.
                mActivity.finish();
                break;
            case R.id.layout_collect_new:
                BaseActivity.actionStart(mActivity, CollectActivity.class);
                break;
            case R.id.layout_help_phone:
                BaseActivity.actionStart(mActivity, AboutActivity.class);
                break;
            case R.id.layout_cache_clear:
                showTipDialog();
                break;
            case R.id.layout_alarm_clock:
            // Both alarm rows open the same screen.
            case R.id.layout_alarm_clock_new:
                BaseActivity.actionStart(mActivity,AlarmClockActivity.class);
                break;
            case R.id.layout_ai_cmd_new:
                BaseActivity.actionStart(mActivity,AICmdActivity.class);
                break;
        }

    }

    private void showTipDialog() {
        // The first call builds the dialog with the confirm and cancel listeners and calls show on
        // it, keeping the returned Dialog; later calls skip the build.
        if(mTipDialog==null)
            mTipDialog =
                    DialogUtils.makeCustomDialog(mActivity,
                            getResources().getString(R.string.clear_question),
                            getResources().getString(R.string.clear_cache_detail),
                            getResources().getString(R.string.ok),
                            getResources().getString(R.string.cancel),
                            confirm,
                            cancel).show();
        // Covers reuse, when the stored dialog was dismissed earlier.
        if(!mTipDialog.isShowing())
            mTipDialog.show();
    }

    private void dismissTipDialog(){
        if(mTipDialog!=null&&mTipDialog.isShowing())
            mTipDialog.dismiss();
    }

    private void showWaitDialog(){
        // Built lazily like the tip dialog, but shown only by the next check.
        if(mWaitDialog==null)
            mWaitDialog = DialogUtils.createWaitDialog(mActivity,getResources().getString(R.string.plase_wait));
        if(!mWaitDialog.isShowing())
            mWaitDialog.show();
    }

    private void dismissWaitDialog(){
        if(mWaitDialog != null&&mWaitDialog.isShowing())
            mWaitDialog.dismiss();
    }


    public MainMeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflater argument is not used; the base class's setContentView supplies the root
        // view.
        mRootView = setContentView(R.layout.fragment_me_main);
        initView();
        // Raised only after initView, so code that checks the flag finds the view fields already
        // assigned.
        mIsViewCreated = true;
        return mRootView;
    }

    private void initView() {
        mMeTitleGroup = mRootView.findViewById(R.id.me_title_group);
        mStatusBarFragment = mRootView.findViewById(R.id.status_bar_fragment);
        mTopView = mRootView.findViewById(R.id.id_stickynavlayout_topview);
        // Gives the spacer a full-width height equal to the status bar height in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(mActivity));
        mStatusBarFragment.setLayoutParams(params);
        // The title group is as tall as the spacer plus the top view's layout height, e.g. a 72 px
        // status bar and a 144 px top view give 216 px; this needs the top view to declare a fixed
        // height.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mStatusBarFragment.getLayoutParams().height+mTopView.getLayoutParams().height);
        mMeTitleGroup.setLayoutParams(titleParams);
        mTvUserName = mRootView.findViewById(R.id.tv_user_name);
        mCacheSize = mRootView.findViewById(R.id.cache_size);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recalculates every time the page becomes visible, so the displayed size reflects changes
        // made elsewhere.
        if(isVisibleToUser){
            mCachedThreadPool.submit(mCalcCacheSize);
        }
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Reads the name from the cached file "<account_uuid>/login_name", with the uuid taken
        // from shared preferences.
        mTvUserName.setText(FileUtils.readFileCache(mActivity, SharedPreferenceUtils.getString(mActivity,null,"account_uuid")+"/login_name"));
    }

    @Override
    public void onHttpSuccess(String key, String result) {
        super.onHttpSuccess(key, result);
    }

    @Override
    public void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
    }




}
