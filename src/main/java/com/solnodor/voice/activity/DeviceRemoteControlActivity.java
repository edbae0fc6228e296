/*
 * Drives an infrared remote-control screen for one smart-home device and adapts it to the device
 * type taken from the launching intent: an air purifier, a TV or set-top box, or an air
 * conditioner. Button clicks become commands sent through mHttpTask; the server's replies arrive
 * in onHttpSuccess and onHttpFailed, which post numbered messages to mMainHandler, and handleMsg
 * turns them into an executing, success or failure banner. For TV types a background task builds
 * three channel lists (a saved custom history, a bundled hot list and a downloaded full list),
 * tags them with the programme now on air, and shows them in a popup with a letter side bar. A
 * dial popup sends a typed channel number. Device state is read from the shared DeviceInfoBean,
 * which is refreshed by a polling device-info request.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.bumptech.glide.Glide;
import com.solnodor.voice.R;
import com.solnodor.voice.bean.ChannelBean;
import com.solnodor.voice.bean.DeviceInfoBean;
import com.solnodor.voice.bean.ProgramBean;
import com.solnodor.voice.custom.HintSideBar;
import com.solnodor.voice.custom.SideBar;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.CheckUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.SmartHomeDevice;
import com.solnodor.voice.utils.TimeUtils;
import com.solnodor.voice.utils.VibrateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TitleActivity, which supplies mTitleName, mHttpTask, mOSSTask, mCachedThreadPool,
 * mInflater and mMainHandler; handleMsg and the two onHttp callbacks are the hooks through which
 * that base class delivers results.
 */
public class DeviceRemoteControlActivity extends TitleActivity {
    private static final String TAG = "DeviceRemoteControlActivity";

    /**
     * Message ids for mMainHandler; handleMsg switches on them, so each value must stay distinct.
     */
    private static final int MSG_REFRESH_UI = 10;
    private static final int MSG_NETWORK_ERROR = 11;
    private static final int MSG_SEND_CMD_SUCCESS = 12;
    private static final int MSG_CONTROL_SUCCESS = 13;
    private static final int MSG_CONTROL_FAILED = 14;
    private static final int MSG_HIDE_CONTROL_TIP = 15;
    private static final int MSG_DATA_NOTIFY_CHANGE = 16;
    private static final int MSG_DATA_LOAD_TIMEOUT = 17;

    /**
     * Per-type enable switches, kept static so the choice lasts across every instance of this
     * screen in the process; the TV types 1, 2 and 3 all share isUsedTv.
     */
    public static boolean isUsedAc = false;
    public static boolean isUsedTv = false;
    public static boolean isUsedAirFilter = false;

    /**
     * Section tags stored in ChannelBean.mode; they key MODE_GROUP_TITLE and mark which rows
     * getFirstPositionByChar may jump to.
     */
    private static final String MODE_ALL = "all";
    private static final String MODE_PUBLIC = "public";
    private static final String MODE_CUSTOM = "custom";

    private Intent mIntent;

    private Gson mGson;
    private DeviceInfoBean mDeviceInfoBean;

    private RelativeLayout mRemoteSwitch;
    private ImageView mIsSwitch;
    private View mDisableView;
    private TextView mControlTip;

    // 空调部分
    private View mAcInfoShow;
    private TextView mAcTempShow;
    private ImageView mAcModeImg;
    private TextView mAcModeTxt;
    private ImageView mAcSpeedImg;
    private TextView mAcSpeedTxt;

    private View mAcPowerBtn;
    private View mAcModeBtn;
    private View mAcTempSubBtn;
    private View mAcTempAddBtn;
    private View mAcWindSpeedBtn;

    private ImageView mAcSwingFlapImg;
    private TextView mAcSwingFlapTxt;
    private View mAcSwingFlapBtn;

    // 电视部分
    private ImageView mTvList;
    private ImageView mTvMute;
    private ImageView mTvDialBtn;
    private ImageView mTvChInc;
    private ImageView mTvChDec;
    private ImageView mTvVolInc;
    private ImageView mTvVolDec;
    private ImageView mTvPower;
    private ImageView mTvBack;

    private HintSideBar mHintSideBar;
    private ListView mProgramGuideView;
    private ProgramAdapter mProgramAdapter;
    private TextView mNoDataTip;

    private View mListPopupView;
    private PopupWindow mListPopupWindow;

    private ImageView mTvBtnOk;
    private ImageView mTvBtnBack;
    private StringBuilder mChannelNumber;
    private TextView mNumberView;
    private ImageView mTvBtn0, mTvBtn1, mTvBtn2, mTvBtn3, mTvBtn4;
    private ImageView mTvBtn5, mTvBtn6, mTvBtn7, mTvBtn8, mTvBtn9;

    private PopupWindow mNumberPopupWindow;
    private View mNumberPopupView;

    // 空气净化器部分

    private View mCleanInfoShowGroup;
    private TextView mCleanSpeed;
    private TextView mCleanVolume;

    private ImageView mCleanPower;
    private ImageView mCleanMute;
    private ImageView mCleanPlay;

    private View mCleanVolAdd;
    private View mCleanVolSub;

    private View mCleanWindSpeedSub;
    private View mCleanWindSpeedAdd;

    /**
     * Written by the download task on a pool thread and read on the main thread, hence volatile.
     * mIsDataLoaded stops a second run of mDownloadTvList; mIsDataLoadError is set only by the
     * 30-second timeout; mIsLoadProgram switches row titles from the loading text to the
     * unknown-programme text.
     */
    private volatile boolean mIsDataLoaded = false;
    private volatile boolean mIsDataLoadError = false;
    private volatile boolean mIsLoadProgram = false;

    /**
     * Filled in getIntentData before any layout is chosen; mDeviceTypeId picks the layout,
     * listeners and which static switch applies.
     */
    private String mDeviceType = "";
    private int mDeviceTypeId = 0;
    private String mAttach = "";
    private String mBrandNumber = "";


    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Gives the pressed-button effect: alpha 0.3 on press, back to 1 on release.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.3f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1f);
                    break;
            }

            // Returning false leaves the event unconsumed, so the same view's click listener still
            // fires.
            return false;
        }
    };

    /**
     * Shared click handler for the switch and every device button; each case sends one command
     * built by CmdFactory through the asynchronous submit path, whose result comes back in
     * onHttpSuccess.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views whose tag is the string "remote_control" are gated by mIsExecing and get
            // the vibration; views without that tag skip the gate and go straight to the switch
            // below.
            if (v.getTag() != null && v.getTag() instanceof String
                    && TextUtils.equals(v.getTag().toString(), "remote_control")) {
                if (mIsExecing) {
                    Toast.makeText(DeviceRemoteControlActivity.this, "请等待执行完成！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Queues the executing state rather than setting mIsExecing here, so the flag
                // turns true when handleMsg runs MSG_SEND_CMD_SUCCESS, which also arms the
                // 20-second failure fallback.
                HandlerUtils.sendMessage(mMainHandler, MSG_SEND_CMD_SUCCESS);
                // 震动反馈
                VibrateUtils.vSimple(DeviceRemoteControlActivity.this, 60);
            }

            // Dispatch by view id; ids that match no case, such as a button of another device
            // type's layout, do nothing.
            switch (v.getId()) {
                case R.id.is_switch: {
                    switchEnableRemote();
                }
                break;
                case R.id.ac_power_btn: {
                    // Sends close when the bean reports power on and open otherwise, so the bean's
                    // last polled state decides the command.
                    mHttpTask.aSyncCommitControlCmd(TAG, mDeviceInfoBean.isAcPower() ? CmdFactory.closeAC() : CmdFactory.openAC());
                }
                break;
                case R.id.ac_mode_btn: {
                    // 模式循环切换：自动 -> 制冷 -> 制热 -> 自动
                    switch (mDeviceInfoBean.getAcMode()) {
                        // The bean's mode is advanced at once without waiting for the server, so a
                        // second tap moves on from the new mode; any mode string other than these
                        // three matches no case and the tap sends nothing.
                        case "auto": {
                            mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acCold());
                            mDeviceInfoBean.setAcMode("cold");
                        }
                        break;
                        case "cold": {
                            mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acHeat());
                            mDeviceInfoBean.setAcMode("heat");
                        }
                        break;
                        case "heat": {
                            mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acAuto());
                            mDeviceInfoBean.setAcMode("auto");
                        }
                        break;
                    }
                }
                break;
                case R.id.ac_temp_sub_btn: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acTempSub());
                }
                break;
                case R.id.ac_temp_add_btn: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acTempAdd());
                }
                break;
                case R.id.ac_wind_speed_btn: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.acWindSpeedAdd());
                }
                break;
                case R.id.ac_swing_flap_btn: {
                    // The current swing flag picks the command: true sends the left-right command,
                    // false sends the up-down one.
                    mHttpTask.aSyncCommitControlCmd(TAG, mDeviceInfoBean.isAcSwingFlap() ? CmdFactory.acSwingFlapLR() : CmdFactory.acSwingFlapUD());
                    mDeviceInfoBean.setAcSwingFlap(mDeviceInfoBean.isAcSwingFlap());
                }
                break;
                case R.id.tv_list: {
                    // Opens the channel-list popup anchored on the list button; its contents
                    // depend on how far mDownloadTvList has got.
                    showProgramListPopup(mTvList);
                }
                break;
                case R.id.tv_mute: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbMute());
                }
                break;
                case R.id.tv_dial_btn: {
                    // Opens the number pad; the digits are collected and sent by
                    // onPopupWindowClickListener, not here.
                    showNumberPopup(mTvDialBtn);
                }
                break;
                case R.id.tv_ch_inc: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbChannelAdd());
                }
                break;
                case R.id.tv_ch_dec: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbChannelSub());
                }
                break;
                case R.id.tv_vol_inc: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbVolAdd());
                }
                break;
                case R.id.tv_vol_dec: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbVolSub());
                }
                break;
                case R.id.tv_power: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbPower());
                }
                break;
                case R.id.tv_back: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.stbBack());
                }
                break;

                // 空气净化器专有
                case R.id.clean_power: {
                    // An air-filter speed of 0 is treated as powered off, so the button sends open
                    // at speed 0 and close at any other speed, matching how refreshCleanLayout
                    // draws the power icon.
                    mHttpTask.aSyncCommitControlCmd(TAG, mDeviceInfoBean.getAirFilterSpeed() == 0 ? CmdFactory.openAirFilter() : CmdFactory.closeAirFilter());
                }
                break;
                case R.id.clean_mute: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.airFilterMinVol());
                }
                break;
                case R.id.clean_play: {
                    // Play and pause toggle on the bean's play flag, as the icon in
                    // refreshCleanLayout shows it.
                    mHttpTask.aSyncCommitControlCmd(TAG, mDeviceInfoBean.isAirFilterIsPlay() ? CmdFactory.airFilterPause() : CmdFactory.airFilterPlay());
                }
                break;
                case R.id.clean_vol_add: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.airFilterVolAdd());
                }
                break;
                case R.id.clean_vol_sub: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.airFilterVolSub());
                }
                break;
                case R.id.clean_wind_speed_add: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.airFilterWindSpeedAdd());
                }
                break;
                case R.id.clean_wind_speed_sub: {
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.airFilterWindSpeedSub());
                }
                break;
                case R.id.no_data_tip: {
                    // The tip is only a retry button when its text is the load-error string set by
                    // the timeout; while it shows the loading or empty text a tap does nothing.
                    if (mNoDataTip != null
                            && TextUtils.equals(mNoDataTip.getText(), getResources().getString(R.string.data_load_error))) {
                        // 加载失败状态下点击，重试下载数据
                        execLoadProgram();
                    }
                }
                break;
            }
        }
    };

    /**
     * Handles the dial popup: digit buttons carry a Character tag set in initNumberPopView, while
     * OK and back are told apart by view id.
     */
    View.OnClickListener onPopupWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Character) {
                // Caps the entry at three characters; a fourth digit is dropped silently, so the
                // largest number is 999.
                if (CheckUtils.isNumeric((Character) v.getTag()) && mChannelNumber.toString().length() < 3) {
                    mChannelNumber.append(v.getTag());
                    mNumberView.setText(mChannelNumber.toString());
                }
            }

            switch (v.getId()) {
                case R.id.tv_btn_ok: {
                    // Leading zeros pass this check as long as the value is above zero: "007"
                    // parses to 7 and is sent as the string "007", while "0" or "000" gets the
                    // invalid-number toast.
                    if (mChannelNumber != null && mChannelNumber.length() > 0
                            && Integer.parseInt(mChannelNumber.toString()) > 0) {
                        if (mIsExecing) {
                            Toast.makeText(DeviceRemoteControlActivity.this, "请等待执行完成！", Toast.LENGTH_SHORT).show();
                            // While a command is still executing only the toast shows, but the
                            // code below still closes the popup, so the typed number is lost.
                            break;
                        } else {
                            Log.i("VOICE_Activity", TAG + ": onClick: mChannelNumber = " + Integer.parseInt(mChannelNumber.toString()));
                            mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.assignNumber(mChannelNumber.toString()));
                            HandlerUtils.sendMessage(mMainHandler, MSG_SEND_CMD_SUCCESS);
                            VibrateUtils.vSimple(DeviceRemoteControlActivity.this, 60);
                        }
                    } else {
                        Toast.makeText(DeviceRemoteControlActivity.this, "请输入正确的频道号！", Toast.LENGTH_SHORT).show();
                    }
                    // The popup closes after OK in every branch; the next showNumberPopup clears
                    // the buffer again.
                    if (mNumberPopupWindow != null && mNumberPopupWindow.isShowing()) {
                        mNumberPopupWindow.dismiss();
                    }
                }
                break;
                case R.id.tv_btn_back: {
                    if (mChannelNumber != null && mChannelNumber.length() > 0) {
                        // Removes only the last digit; on an empty buffer back does nothing.
                        mChannelNumber.deleteCharAt(mChannelNumber.length() - 1);
                        mNumberView.setText(mChannelNumber.toString());
                    }
                }
                break;
                default: {
                }
            }
        }
    };

    private SideBar.OnChooseLetterChangedListener mSlideListener = new SideBar.OnChooseLetterChangedListener() {
        @Override
        public void onChooseLetter(String s) {
            // Jumps only to rows of the full list, because getFirstPositionByChar skips custom and
            // hot rows; -1 means no channel starts with that letter and the list stays where it
            // is.
            int position = mProgramAdapter.getFirstPositionByChar(s.charAt(0));
            // 列表滚动到对应位置
            if (position != -1) {
                mProgramGuideView.setSelection(position);
            }
        }

        @Override
        public void onNoChooseLetter() {

        }
    };

    /**
     * Maps each mode tag to the section header string. getView unboxes the looked-up id, so every
     * ChannelBean shown must carry one of the three tags.
     */
    private static final Map<String, Integer> MODE_GROUP_TITLE = new HashMap<String, Integer>() {
        {
            put(MODE_ALL, R.string.all_program);
            put(MODE_PUBLIC, R.string.hot_program);
            put(MODE_CUSTOM, R.string.custom_program);
        }
    };

    /**
     * The list handed to the adapter; analysisProgramGuide rebuilds it each time, so the adapter
     * and this field share the same list object.
     */
    private final List<ChannelBean> mProgramGuideData = new ArrayList<>();

    /**
     * Hot channels from the bundled asset file; never cleared, and addProgramGuideData skips names
     * already present, so a rerun adds no duplicates.
     */
    private final List<ChannelBean> mPublicProgramData = new ArrayList<>();

    // 自定义的频道单独放，不每次都下载
    private final List<ChannelBean> mCustomProgramData = new ArrayList<>();

    /**
     * Channels from the downloaded file; sorted in place by analysisProgramGuide before display,
     * which is what lets the side bar find the first row for a letter.
     */
    private final List<ChannelBean> mAllProgramData = new ArrayList<>();

    // 线程同步锁
    private Object mProgramLock = new Object();

    // 是否正在执行控制请求
    private boolean mIsExecing = false;

    /**
     * Runs on mCachedThreadPool: loads the three channel lists, notifies the UI, then fetches or
     * reuses the on-air programme titles and merges them into every list before notifying again.
     */
    private Runnable mDownloadTvList = new Runnable() {
        @Override
        public void run() {
            // 独占锁，防止重复执行该操作
            synchronized (mProgramLock) {
                // Checked inside the lock, so a second execLoadProgram that arrives while the
                // first is still running waits and then returns at once.
                if (mIsDataLoaded) {
                    return;
                }
                // 自定义频道从本地缓存文件读取
                mCustomProgramData.clear();
                // The custom list is replaced rather than merged, so edits made by clicks since
                // the last save are lost if this reruns before onPause has written them.
                mCustomProgramData.addAll(readCustomProgram());
                // 热门频道从 assets 读取
                String publicProgram = FileUtils.readAssetsTxt(DeviceRemoteControlActivity.this, "public_program_guide.json");
                Log.i("VOICE_Activity", TAG + ": mDownloadTvList run: publicProgram = " + publicProgram);
                try {
                    // Caught on its own so a bad or missing asset still lets the download below go
                    // ahead.
                    addProgramGuideData(publicProgram, mPublicProgramData, MODE_PUBLIC);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    //下载列表数据
                    InputStream is = mOSSTask.syncDownload(mAttach.split("@")[1]);
                    String text = FileUtils.streamToText(is);
                    Log.i("VOICE_Activity", TAG + ": mDownloadTvList run: text = " + text);
                    // The downloaded text is also written to a local file named by the same key,
                    // on another pool thread, so parsing below does not wait for the write.
                    mCachedThreadPool.submit(new FileUtils.ASyncWriteFile(DeviceRemoteControlActivity.this, mAttach.split("@")[1],
                            text));
                    addProgramGuideData(text, mAllProgramData, MODE_ALL);
                } catch (ClientException e) {
                    Log.e("VOICE_Activity", "datas: mDownloadTvList run: ClientException = " + e.getMessage());
                    e.printStackTrace();
                } catch (ServiceException e) {
                    Log.e("VOICE_Activity", TAG + ": mDownloadTvList: " + "error \nRequestId = " + e.getRequestId()
                            + "\nErrorCode = " + e.getErrorCode()
                            + "\nHostId = " + e.getHostId()
                            + "\nRawMessage = " + e.getRawMessage() + "\n");
                } catch (JSONException e) {
                    Log.e("VOICE_Activity", TAG + ": mDownloadTvList run: JSONException = " + e.getMessage());
                    e.printStackTrace();
                }
                // Set even when the download or parsing threw, so a failed load shows the
                // empty-list text, not the error text; this also clears any error flag the timeout
                // set earlier.
                mIsDataLoaded = true;
                mIsDataLoadError = false;

                // First refresh: the lists are ready but titles are not yet merged, so rows show
                // the loading text until the second notify.
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_NOTIFY_CHANGE);

                // 请求分析正在播出节目
                Set<String> set = new HashSet<>();
                // Collects channel names from the hot and full lists only, with the set removing
                // duplicates; custom channels are sent only when they also appear in one of those
                // two lists.
                for (ChannelBean bean : mPublicProgramData) {
                    set.add(bean.getName());
                }
                for (ChannelBean bean : mAllProgramData) {
                    set.add(bean.getName());
                }

                // 频道名集合
                String json = mGson.toJson(set);
                // Re-decodes the platform-default bytes of the JSON as UTF-8; if UTF-8 were
                // unsupported the original string would be kept and only a log line written.
                try {
                    json = new String(json.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i("VOICE_Activity", TAG + ": run: json transition error !!!");
                    e.printStackTrace();
                }
                Log.i("VOICE_Activity", TAG + ": run: " + json);

                // The cache file holds a JSON map with two string entries, "date" for when the
                // programmes were fetched and "programs" for the raw server response.
                String dateTag = "date";
                String programsTag = "programs";
                String programsJsonFile = "programs.json";

                String nowDateStr;

                String programs = FileUtils.readFileCache(DeviceRemoteControlActivity.this, programsJsonFile);
                nowDateStr = TimeUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
                if (!TextUtils.isEmpty(programs)) {
                    Map<String, String> cacheMap = mGson.fromJson(programs, new TypeToken<Map<String, String>>() {
                    }.getType());
                    // The difference is divided by 60,000 and cut to whole minutes: 599,999 gives
                    // 9 and the cache is used, 600,000 gives 10 and the server is asked again.
                    String cacheDateStr = cacheMap.get(dateTag);
                    // 节目更新时间大于10分钟 重新请求当前正在播出的节目信息刷新本地文件，否则使用缓存
                    if (((long) (TimeUtils.calcDateDiff("yyyy-MM-dd HH:mm:ss", cacheDateStr, nowDateStr) / (1.0 * 60 * 1000))) >= 10) {
                        // A blocking request on this pool thread; its raw response is what gets
                        // parsed and cached below.
                        programs = mHttpTask.syncGetCurrPrograms(json, nowDateStr);
                    } else {
                        // Keeping the cached date rather than now means the cache is rewritten
                        // with its old timestamp, so it still expires 10 minutes after the real
                        // fetch, not after each reuse.
                        programs = cacheMap.get(programsTag);
                        // 使用缓存时保留缓存的时间，10分钟后才重新请求
                        nowDateStr = cacheDateStr;
                    }
                } else {
                    //第一次直接向网络获取节目数据，写入本缓存
                    programs = mHttpTask.syncGetCurrPrograms(json, nowDateStr);
                }

                // 解析当前播出的节目信息，为下一步更新列表页面数据做准备
                List<ProgramBean> currBroadcast = ParseServerData.parseProgramData(programs);
                // A null parse result skips both the cache write and the merge, so mIsLoadProgram
                // stays false and rows keep showing the loading text.
                if (currBroadcast != null) {
                    Map<String, String> cacheMap = new HashMap<>();
                    cacheMap.put(dateTag, nowDateStr);
                    cacheMap.put(programsTag, programs);
                    // 写入节目缓存文件
                    Log.i("VOICE_Activity", TAG + ": run: " + mGson.toJson(cacheMap));
                    FileUtils.writeFileCache(DeviceRemoteControlActivity.this, programsJsonFile, mGson.toJson(cacheMap));
                    // 将当前正在播出的节目 title 替换到 mCustomProgramData、mPublicProgramData 和 mAllProgramData
                    for (ProgramBean program : currBroadcast) {
                        for (ChannelBean bean : mCustomProgramData) {
                            if (TextUtils.equals(bean.getName(), program.getChannelName())) {
                                bean.setProgram(program.getTitle());
                            }
                        }
                        for (ChannelBean bean : mPublicProgramData) {
                            if (TextUtils.equals(bean.getName(), program.getChannelName())) {
                                bean.setProgram(program.getTitle());
                            }
                        }
                        for (ChannelBean bean : mAllProgramData) {
                            if (TextUtils.equals(bean.getName(), program.getChannelName())) {
                                bean.setProgram(program.getTitle());
                            }
                        }
                    }
                    // From here on a row without a title shows the unknown-programme text instead
                    // of the loading text.
                    mIsLoadProgram = true;
                    // 刷新列表数据
                    HandlerUtils.sendMessage(mMainHandler, MSG_DATA_NOTIFY_CHANGE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first because initEvent's setup methods use the views it creates.
        initView();
        initEvent();
    }

    /**
     * The order of these steps matters. The intent extras set mDeviceTypeId before the layout
     * switch, the remote_switch container must be found before a layout is inflated into it, and
     * refreshEnableRemote needs the AC views for type 5.
     */
    private void initView() {
        mGson = new Gson();
        // Sets mDeviceTypeId, mDeviceType and mAttach, which the rest of initView reads.
        getIntentData();
        setContentView(R.layout.activity_remote_control);
        // Shared singleton holding the last polled device state; the click handler reads it and
        // the AC mode case writes it.
        mDeviceInfoBean = DeviceInfoBean.getINSTANCE();

        mTitleName.setText(mDeviceType);

        mRemoteSwitch = findViewById(R.id.remote_switch);
        mDisableView = findViewById(R.id.disable_view);
        mIsSwitch = findViewById(R.id.is_switch);
        mControlTip = findViewById(R.id.control_tip);
        mControlTip.setBackgroundColor(Color.parseColor("#88747474"));

        // Types other than 0, 1, 2, 3 and 5 inflate no control layout, leaving only the switch and
        // cover views.
        switch (mDeviceTypeId) {
            case 0:
                loadCleanLayout();
                break;
            case 1:
            case 2:
            case 3:
                loadTvLayout();
                break;
            case 5:
                loadAcLayout();
                break;
        }

        // Asks for the current device status once; a reply comes back through onHttpSuccess.
        mHttpTask.getCurrDevStatusInfo(TAG);
        // If a command poll from an earlier visit is still running, the executing banner is shown
        // at once so the user sees the pending state.
        if (mHttpTask.isPollStatus()) {
            mControlTip.setVisibility(View.VISIBLE);
            mControlTip.setText(Html.fromHtml("<font color=#FFFF00>"
                    + getResources().getString(R.string.control_tip_exec) + "</font>"));
        } else {
            mControlTip.setVisibility(View.GONE);
        }

        // Sets the switch image and cover before the first refresh message is handled.
        refreshEnableRemote();

        // Posted rather than called, so refreshUI runs after onCreate has finished.
        HandlerUtils.sendMessage(mMainHandler, MSG_REFRESH_UI);
    }

    /**
     * Applies the enable switch for the current type and returns whether the remote is enabled;
     * for type 5 it also hides or shows the AC readout and dims the swing button. Types with no
     * static switch always come out disabled.
     */
    private boolean refreshEnableRemote() {
        boolean isEnabled = false;
        // 如果使用中，那么，将空调的信息显示
        if (mDeviceTypeId == 5 && isUsedAc) {
            // Enabled AC shows the readout only while the bean reports power on; the swing button
            // is drawn at half alpha, since setAcListener leaves it non-clickable.
            mAcInfoShow.setVisibility(mDeviceInfoBean.isAcPower() ? View.VISIBLE : View.INVISIBLE);
            mAcSwingFlapBtn.setAlpha(0.5f);
        } else if (mDeviceTypeId == 5 && !isUsedAc) {
            mAcInfoShow.setVisibility(View.INVISIBLE);
            mAcSwingFlapBtn.setAlpha(1.0f);
        }
        // && binds tighter than ||, so this is three separate type-and-flag checks; for example
        // type 2 with isUsedTv true enables it.
        if (mDeviceTypeId == 5 && isUsedAc || (mDeviceTypeId == 0 && isUsedAirFilter)
                || ((mDeviceTypeId == 1 || mDeviceTypeId == 3 || mDeviceTypeId == 2) && isUsedTv)) {
            mIsSwitch.setImageResource(R.mipmap.switch_on);
            // When disabled, disable_view is shown over the controls and the control area drops to
            // half alpha.
            mDisableView.setVisibility(View.GONE);
            mRemoteSwitch.setAlpha(1f);
            isEnabled = true;
        } else {
            mIsSwitch.setImageResource(R.mipmap.switch_off);
            mDisableView.setVisibility(View.VISIBLE);
            mRemoteSwitch.setAlpha(0.5f);
        }
        return isEnabled;
    }

    // 切换当前设备类型遥控器的启用状态
    private void switchEnableRemote() {
        // Toggles only the static flag of the current type, so enabling one TV type enables all
        // three; types without a case leave every flag untouched.
        switch (mDeviceTypeId) {
            case 0:
                isUsedAirFilter = !isUsedAirFilter;
                break;
            case 1:
                isUsedTv = !isUsedTv;
                break;
            case 2:
                isUsedTv = !isUsedTv;
                break;
            case 3:
                isUsedTv = !isUsedTv;
                break;
            case 5:
                isUsedAc = !isUsedAc;
                break;
        }
        refreshEnableRemote();
    }

    /**
     * Only the purifier and AC layouts show device state; TV types have nothing to redraw here.
     */
    private void refreshUI() {
        switch (mDeviceTypeId){
            case 0:
                refreshCleanLayout();
                break;
            case 5:
                refreshAcLayout();
                break;
        }
    }

    // 加载空调遥控器布局
    private void loadAcLayout() {

        // Inflated without a parent and then added to the remote_switch container below with
        // full-size layout params.
        View acLayout = getLayoutInflater().inflate(R.layout.remote_control_ac, null);

        mAcInfoShow = acLayout.findViewById(R.id.ac_info_show);
        mAcTempShow = acLayout.findViewById(R.id.ac_temp_show);
        // Loads the temperature display font from the app's assets each time the AC layout is
        // built.
        Typeface customFont = Typeface.createFromAsset(getAssets(),
                "IntroCondLightFree.otf");
        mAcTempShow.setTypeface(customFont);
        mAcModeImg = acLayout.findViewById(R.id.ac_mode_img);
        mAcModeTxt = acLayout.findViewById(R.id.ac_mode_txt);
        mAcSpeedImg = acLayout.findViewById(R.id.ac_speed_img);
        mAcSpeedTxt = acLayout.findViewById(R.id.ac_speed_txt);
        mAcSwingFlapImg = acLayout.findViewById(R.id.ac_swing_flap_img);
        mAcSwingFlapTxt = acLayout.findViewById(R.id.ac_swing_flap_txt);

        mAcPowerBtn = acLayout.findViewById(R.id.ac_power_btn);
        mAcModeBtn = acLayout.findViewById(R.id.ac_mode_btn);
        mAcTempSubBtn = acLayout.findViewById(R.id.ac_temp_sub_btn);
        mAcTempAddBtn = acLayout.findViewById(R.id.ac_temp_add_btn);
        mAcWindSpeedBtn = acLayout.findViewById(R.id.ac_wind_speed_btn);
        mAcSwingFlapBtn = acLayout.findViewById(R.id.ac_swing_flap_btn);

        // Clearing the container first keeps exactly one control layout inside it.
        mRemoteSwitch.removeAllViews();
        mRemoteSwitch.addView(acLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * This also refreshes the switch state through refreshEnableRemote. The image maps must contain
     * the bean's mode and speed values, because the looked-up ids are unboxed.
     */
    private void refreshAcLayout() {
        // 设备没有开启，或者本机没有启用遥控器，那么不显示空调遥控器信息
        mAcInfoShow.setVisibility(refreshEnableRemote()
                && mDeviceInfoBean.isAcPower() ? View.VISIBLE : View.INVISIBLE);
        // Temperature is shown as the bare number from the bean, without a unit.
        mAcTempShow.setText("" + mDeviceInfoBean.getAcTemp());
        mAcModeTxt.setText(DeviceInfoBean.AC_MODE_TXT_GROUP.get(mDeviceInfoBean.getAcMode()));
        mAcModeImg.setImageResource(DeviceInfoBean.AC_MODE_IMG_GROUP.get(mDeviceInfoBean.getAcMode()));
        // Speed text is a fixed prefix plus the mapped label for the bean's speed value.
        mAcSpeedTxt.setText("风速 " + DeviceInfoBean.AC_SPEED_TXT_GROUP.get(mDeviceInfoBean.getAcSpeed()));
        mAcSpeedImg.setImageResource(DeviceInfoBean.AC_SPEED_IMG_GROUP.get(mDeviceInfoBean.getAcSpeed()));
        mAcSwingFlapTxt.setText(mDeviceInfoBean.isAcSwingFlap() ? "上下扫风" : "左右扫风");
        mAcSwingFlapImg.setImageResource(mDeviceInfoBean.isAcSwingFlap() ?
                R.mipmap.ir_panel_btn_dir_ection_up_down : R.mipmap.ir_panel_btn_dir_ection_left_right);
    }

    // 加载电视遥控器布局
    private void loadTvLayout() {

        // TV layout for types 1 to 3; the number pad and channel list live in popups built on
        // first use.
        View tvLayout = getLayoutInflater().inflate(R.layout.remote_control_tv, null);

        mTvPower = tvLayout.findViewById(R.id.tv_power);
        mTvBack = tvLayout.findViewById(R.id.tv_back);
        mTvList = tvLayout.findViewById(R.id.tv_list);
        mTvMute = tvLayout.findViewById(R.id.tv_mute);
        mTvDialBtn = tvLayout.findViewById(R.id.tv_dial_btn);
        mTvChInc = tvLayout.findViewById(R.id.tv_ch_inc);
        mTvChDec = tvLayout.findViewById(R.id.tv_ch_dec);
        mTvVolInc = tvLayout.findViewById(R.id.tv_vol_inc);
        mTvVolDec = tvLayout.findViewById(R.id.tv_vol_dec);

        // Clearing the container first keeps exactly one control layout inside it.
        mRemoteSwitch.removeAllViews();
        mRemoteSwitch.addView(tvLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    // 加载空气净化器遥控器布局
    private void loadCleanLayout() {

        // Purifier layout for type 0, with the power, mute, play, volume and wind-speed buttons
        // plus the info group.
        View cleanLayout = getLayoutInflater().inflate(R.layout.remote_control_clean, null);

        mCleanPower = cleanLayout.findViewById(R.id.clean_power);
        mCleanMute = cleanLayout.findViewById(R.id.clean_mute);
        mCleanPlay = cleanLayout.findViewById(R.id.clean_play);
        mCleanVolAdd = cleanLayout.findViewById(R.id.clean_vol_add);
        mCleanVolSub = cleanLayout.findViewById(R.id.clean_vol_sub);
        mCleanWindSpeedAdd = cleanLayout.findViewById(R.id.clean_wind_speed_add);
        mCleanWindSpeedSub = cleanLayout.findViewById(R.id.clean_wind_speed_sub);

        mCleanInfoShowGroup = cleanLayout.findViewById(R.id.clean_info_show_group);
        mCleanSpeed = cleanLayout.findViewById(R.id.clean_speed);
        mCleanVolume = cleanLayout.findViewById(R.id.clean_volume);

        // Clearing the container first keeps exactly one control layout inside it.
        mRemoteSwitch.removeAllViews();
        mRemoteSwitch.addView(cleanLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Redraws the purifier readout from the bean. Speed 0 means off: the power icon switches to
     * its off style and the speed text reads "关" instead of the number.
     */
    private void refreshCleanLayout(){

        mCleanSpeed.setText(String.format(getResources().getString(R.string.clean_speed), ""+mDeviceInfoBean.getAirFilterSpeed()));
        // The on icon is set first and replaced below when the speed is 0, so the last
        // setImageResource call decides the icon.
        mCleanPower.setImageResource(R.drawable.tv_power_btn_img_style_on);
        if (mDeviceInfoBean.getAirFilterSpeed() == 0) {
            mCleanPower.setImageResource(R.drawable.tv_power_btn_img_style);
            mCleanSpeed.setText(String.format(getResources().getString(R.string.clean_speed), "关"));
        }
        // Volume is formatted into the clean_volume string with no range check.
        mCleanVolume.setText(String.format(getResources().getString(R.string.clean_volume), ""+mDeviceInfoBean.getAirFilterVol()));

        // The play flag picks the style: play style while playing, pause style otherwise.
        mCleanPlay.setImageResource(mDeviceInfoBean.isAirFilterIsPlay() ? R.drawable.clean_play_btn_style : R.drawable.clean_pause_btn_style);
    }

    /**
     * The switch always gets the click listener; button listeners depend on the type, matching the
     * layout inflated in initView.
     */
    private void initEvent() {
        mIsSwitch.setOnClickListener(mOnClickListener);
        switch (mDeviceTypeId) {
            case 0:
                setCleanListener();
                break;
            case 1:
            case 2:
            case 3:
                setTvListener();
                break;
            case 5:
                setAcListener();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Saves the custom history only when the screen is really closing, not on every pause.
        super.onPause();
        // 界面关闭时，将修改后的自定义节目单转存到本地文件中
        if (isFinishing()) {
            writeCustomProgram();
        }
    }

    /**
     * AC buttons get click listeners but no touch listener, so they have no alpha press effect.
     */
    private void setAcListener() {
        mAcPowerBtn.setOnClickListener(mOnClickListener);
        mAcModeBtn.setOnClickListener(mOnClickListener);
        mAcTempSubBtn.setOnClickListener(mOnClickListener);
        mAcTempAddBtn.setOnClickListener(mOnClickListener);
        mAcWindSpeedBtn.setOnClickListener(mOnClickListener);

        // The swing button is made non-clickable and no listener is set on it, so its click case
        // in mOnClickListener is not reached from this setup.
        mAcSwingFlapBtn.setClickable(false);
    }

    /**
     * Every TV button gets the shared click handler and the press effect; mOnTouchListener returns
     * false, so both handlers see each tap.
     */
    private void setTvListener() {
        mTvPower.setOnClickListener(mOnClickListener);
        mTvBack.setOnClickListener(mOnClickListener);
        mTvList.setOnClickListener(mOnClickListener);
        mTvMute.setOnClickListener(mOnClickListener);
        mTvDialBtn.setOnClickListener(mOnClickListener);
        mTvChInc.setOnClickListener(mOnClickListener);
        mTvChDec.setOnClickListener(mOnClickListener);
        mTvVolInc.setOnClickListener(mOnClickListener);
        mTvVolDec.setOnClickListener(mOnClickListener);

        mTvPower.setOnTouchListener(mOnTouchListener);
        mTvBack.setOnTouchListener(mOnTouchListener);
        mTvList.setOnTouchListener(mOnTouchListener);
        mTvMute.setOnTouchListener(mOnTouchListener);
        mTvDialBtn.setOnTouchListener(mOnTouchListener);
        mTvChInc.setOnTouchListener(mOnTouchListener);
        mTvChDec.setOnTouchListener(mOnTouchListener);
        mTvVolInc.setOnTouchListener(mOnTouchListener);
        mTvVolDec.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Same pattern for the purifier buttons: shared click handler plus press-alpha effect.
     */
    private void setCleanListener() {
        mCleanPlay.setOnClickListener(mOnClickListener);
        mCleanMute.setOnClickListener(mOnClickListener);
        mCleanPower.setOnClickListener(mOnClickListener);
        mCleanVolSub.setOnClickListener(mOnClickListener);
        mCleanVolAdd.setOnClickListener(mOnClickListener);
        mCleanWindSpeedAdd.setOnClickListener(mOnClickListener);
        mCleanWindSpeedSub.setOnClickListener(mOnClickListener);

        mCleanPlay.setOnTouchListener(mOnTouchListener);
        mCleanMute.setOnTouchListener(mOnTouchListener);
        mCleanPower.setOnTouchListener(mOnTouchListener);
        mCleanVolSub.setOnTouchListener(mOnTouchListener);
        mCleanVolAdd.setOnTouchListener(mOnTouchListener);
        mCleanWindSpeedAdd.setOnTouchListener(mOnTouchListener);
        mCleanWindSpeedSub.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Routes asynchronous HTTP results by request address to the command flow: submit, then status
     * polling, then success or failure messages, plus device-info refresh.
     */
    @Override
    protected void onHttpSuccess(String uri, String result) {
        super.onHttpSuccess(uri, result);
        switch (uri) {
            // Submit reply: a top-level status of 0 starts polling for the command's execution
            // status; any other status or malformed JSON leaves the banner to the 20-second
            // failure fallback.
            case "http://www.voice-server.example:8080/zhongkong/control/add": {
                Log.i("VOICE_Activity", TAG + ": onSuccess: COMMIT_CMD " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 0) {
                        // 开启轮询获取命令执行状态信息
                        mHttpTask.startPollCmdStatus(TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case "http://www.voice-server.example:8080/zhongkong/control/status": {
                try {
                    Log.i("VOICE_Activity", TAG + ": onSuccess: QUERY_STATUS " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Both the reply status and the nested data status must be 0; otherwise
                    // polling goes on and the next reply is checked the same way.
                    if (jsonObject.getInt("status") == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // 命令执行成功后停止轮询
                        if (jsonData.getInt("status") == 0) {
                            mHttpTask.cancelPollCmdStatus();
                            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_SUCCESS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // The fail address reports a failed command; the banner turns red and mIsExecing is
            // cleared.
            case "http://www.voice-server.example:8080/zhongkong/control/fail": {
                HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
            }
            break;
            // Device-info replies update the shared bean inside ParseServerData; the refresh
            // message then redraws from it. The null check covers replies arriving when the
            // handler is gone.
            case "http://api.voice.example:8080/zhongkong/cellphone/info/device/info": {
                // 解析设备信息
                ParseServerData.parseDeviceInfo(result);
                if (mMainHandler != null) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_REFRESH_UI);
                }
            }
            break;
        }
    }

    @Override
    protected void onHttpFailed(String uri, Exception exception) {
        super.onHttpFailed(uri, exception);
        // Only command-related failures are reported to the user; a failed device-info request is
        // ignored here.
        switch (uri) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
            case "http://www.voice-server.example:8080/zhongkong/control/status":
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                HandlerUtils.sendMessage(mMainHandler, MSG_NETWORK_ERROR);
                break;
        }
    }

    /**
     * Creates the popup window and pad view on first use and reuses them afterwards; the digit
     * buffer is emptied on each show.
     */
    private void showNumberPopup(View anchor) {
        if (mNumberPopupWindow == null) {
            mNumberPopupWindow = PopupWindowUtils.createNullPopupWindow(this, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (mNumberPopupView == null) {
            initNumberPopView();
        }
        if (mChannelNumber == null) {
            mChannelNumber = new StringBuilder();
        }
        // The helper's return value replaces the field, so the stored window is whatever the
        // helper shows.
        mNumberPopupWindow = PopupWindowUtils.showPopupWindowOnBottom(this, mNumberPopupWindow,
                mNumberPopupView, anchor, 0);
        // Clearing after showing means each dial session starts with an empty entry even after a
        // cancelled one.
        mChannelNumber.delete(0, mChannelNumber.length());
        mNumberView.setText(mChannelNumber.toString());
    }

    /**
     * Builds the number pad once. Digit buttons carry a Character tag that
     * onPopupWindowClickListener appends to the buffer; OK and back are matched by id.
     */
    private void initNumberPopView() {
        mNumberPopupView = mInflater.inflate(R.layout.pop_dial_layout, null);
        mNumberView = mNumberPopupView.findViewById(R.id.number_show);
        mNumberView.setHint("频道号(台号)");

        mTvBtn0 = mNumberPopupView.findViewById(R.id.tv_btn_0);
        // The tag must be a Character, not a String, for the instanceof check in
        // onPopupWindowClickListener to accept it.
        mTvBtn0.setTag(Character.valueOf('0'));
        mTvBtn1 = mNumberPopupView.findViewById(R.id.tv_btn_1);
        mTvBtn1.setTag(Character.valueOf('1'));
        mTvBtn2 = mNumberPopupView.findViewById(R.id.tv_btn_2);
        mTvBtn2.setTag(Character.valueOf('2'));
        mTvBtn3 = mNumberPopupView.findViewById(R.id.tv_btn_3);
        mTvBtn3.setTag(Character.valueOf('3'));
        mTvBtn4 = mNumberPopupView.findViewById(R.id.tv_btn_4);
        mTvBtn4.setTag(Character.valueOf('4'));
        mTvBtn5 = mNumberPopupView.findViewById(R.id.tv_btn_5);
        mTvBtn5.setTag(Character.valueOf('5'));
        mTvBtn6 = mNumberPopupView.findViewById(R.id.tv_btn_6);
        mTvBtn6.setTag(Character.valueOf('6'));
        mTvBtn7 = mNumberPopupView.findViewById(R.id.tv_btn_7);
        mTvBtn7.setTag(Character.valueOf('7'));
        mTvBtn8 = mNumberPopupView.findViewById(R.id.tv_btn_8);
        mTvBtn8.setTag(Character.valueOf('8'));
        mTvBtn9 = mNumberPopupView.findViewById(R.id.tv_btn_9);
        mTvBtn9.setTag(Character.valueOf('9'));

        // OK and back carry no tag, so the digit branch ignores them and only their id cases act.
        mTvBtnOk = mNumberPopupView.findViewById(R.id.tv_btn_ok);
        mTvBtnBack = mNumberPopupView.findViewById(R.id.tv_btn_back);

        mTvBtn0.setOnClickListener(onPopupWindowClickListener);
        mTvBtn1.setOnClickListener(onPopupWindowClickListener);
        mTvBtn2.setOnClickListener(onPopupWindowClickListener);
        mTvBtn3.setOnClickListener(onPopupWindowClickListener);
        mTvBtn4.setOnClickListener(onPopupWindowClickListener);
        mTvBtn5.setOnClickListener(onPopupWindowClickListener);
        mTvBtn6.setOnClickListener(onPopupWindowClickListener);
        mTvBtn7.setOnClickListener(onPopupWindowClickListener);
        mTvBtn8.setOnClickListener(onPopupWindowClickListener);
        mTvBtn9.setOnClickListener(onPopupWindowClickListener);

        mTvBtnOk.setOnClickListener(onPopupWindowClickListener);
        mTvBtnBack.setOnClickListener(onPopupWindowClickListener);

        mTvBtn0.setOnTouchListener(mOnTouchListener);
        mTvBtn1.setOnTouchListener(mOnTouchListener);
        mTvBtn2.setOnTouchListener(mOnTouchListener);
        mTvBtn3.setOnTouchListener(mOnTouchListener);
        mTvBtn4.setOnTouchListener(mOnTouchListener);
        mTvBtn5.setOnTouchListener(mOnTouchListener);
        mTvBtn6.setOnTouchListener(mOnTouchListener);
        mTvBtn7.setOnTouchListener(mOnTouchListener);
        mTvBtn8.setOnTouchListener(mOnTouchListener);
        mTvBtn9.setOnTouchListener(mOnTouchListener);
        mTvBtnOk.setOnTouchListener(mOnTouchListener);
        mTvBtnBack.setOnTouchListener(mOnTouchListener);
    }

    /**
     * Shows the channel list on two thirds of the screen height above the bottom and fills it from
     * the current load state.
     */
    private void showProgramListPopup(View anchor) {
        if (mListPopupWindow == null) {
            mListPopupWindow = PopupWindowUtils.createNullPopupWindow(this, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (mListPopupView == null) {
            initProgramListPopView();
        }

        // Screen height / 3 * 2 is integer math: a 1920-pixel screen gives 640 * 2 = 1280.
        mListPopupWindow = PopupWindowUtils.showPopupWindowOnBottom(this, mListPopupWindow,
                mListPopupView, anchor, ScreenUtils.getScreenHeight(this) / 3 * 2);
        updateProgramList();
    }

    /**
     * Picks one of four views for the list popup: the list and side bar when loaded with full-list
     * data, the empty text when loaded without it, the error text after a timeout, and the loading
     * text otherwise. It does nothing unless the popup is showing.
     */
    private void updateProgramList() {
        // 如果全局窗体不为null，并且显示中
        if (mListPopupView != null && mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mProgramGuideView.setVisibility(View.GONE);
            mNoDataTip.setVisibility(View.GONE);
            mHintSideBar.setVisibility(View.GONE);

            // The list is shown only when the downloaded full list has entries; custom and hot
            // entries alone still give the empty text.
            if (mIsDataLoaded) {
                if (mAllProgramData != null && mAllProgramData.size() > 0) {
                    mHintSideBar.setVisibility(View.VISIBLE);
                    mProgramGuideView.setVisibility(View.VISIBLE);
                    mProgramAdapter.setData(analysisProgramGuide());
                } else {
                    Log.i("VOICE_Activity", TAG + ": loadPopupWindowUI: " + (mAllProgramData == null));
                    mNoDataTip.setVisibility(View.VISIBLE);
                    mNoDataTip.setText(R.string.propram_guide_none);
                }
            } else {
                // mIsDataLoadError is set only by the timeout message; before that an unfinished
                // load shows the loading text.
                if (mIsDataLoadError) {
                    mNoDataTip.setVisibility(View.VISIBLE);
                    mNoDataTip.setText(R.string.data_load_error);
                } else {
                    mNoDataTip.setVisibility(View.VISIBLE);
                    mNoDataTip.setText(R.string.data_loading);
                }
            }
        }
    }

    /**
     * Builds the list popup once and wires the side bar, the adapter (given an empty list until
     * setData), row clicks, and the retry tap on the empty tip.
     */
    private void initProgramListPopView() {
        mListPopupView = mInflater.inflate(R.layout.tv_program_guide, null);
        mProgramGuideView = mListPopupView.findViewById(R.id.program_guide);
        mNoDataTip = mListPopupView.findViewById(R.id.no_data_tip);
        mHintSideBar = mListPopupView.findViewById(R.id.hint_side_bar);
        mHintSideBar.setOnChooseLetterChangedListener(mSlideListener);
        mProgramAdapter = new ProgramAdapter(this, new ArrayList<ChannelBean>());
        mProgramGuideView.setAdapter(mProgramAdapter);
        // A row tap sends the channel name as a command and moves that channel to the top of the
        // custom history.
        mProgramGuideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a command is running the tap is refused and the history is left unchanged.
                if (mIsExecing) {
                    Toast.makeText(DeviceRemoteControlActivity.this, "请等待执行完成！", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("VOICE_Activity", TAG + ": onItemClick: " + "select program " + mProgramAdapter.getItem(position).getName());
                    mHttpTask.aSyncCommitControlCmd(TAG, CmdFactory.assignProgram(mProgramAdapter.getItem(position).getName()));
                    HandlerUtils.sendMessage(mMainHandler, MSG_SEND_CMD_SUCCESS);
                    // 震动反馈
                    VibrateUtils.vSimple(DeviceRemoteControlActivity.this, 60);
                    // 复制选中的节目，加入自定义列表
                    ChannelBean bean = null;
                    // A copy is stored so that setting the custom mode does not change the hot or
                    // full list's own entry.
                    try {
                        bean = (ChannelBean) mProgramAdapter.getItem(position).clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    bean.setMode(MODE_CUSTOM);

                    // 判断节目列表中是否存在当前选中的节目，存在将该节目放到列表第一位，不存在直接添加
                    int existIndex = lastIndexOfProgramGuideData(bean.getName(), mCustomProgramData);
                    // Moving an existing entry to index 0 keeps names unique within the history,
                    // most recent first.
                    if (existIndex == -1) {
                        mCustomProgramData.add(0, bean);
                    } else {
                        mCustomProgramData.remove(existIndex);
                        mCustomProgramData.add(0, bean);
                    }
                    // 最多保持缓存10条历史记录，超过部分删除掉
                    if (mCustomProgramData.size() > 10) {
                        // Trims from the end, keeping the 10 newest: with 11 entries only index 10
                        // is removed.
                        for (int i = mCustomProgramData.size() - 1; i >= 10; i--) {
                            mCustomProgramData.remove(i);
                        }
                    }
                }
            }
        });
        // Retry goes through mOnClickListener's no_data_tip case, which acts only on the error
        // text.
        mNoDataTip.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Device-info polling starts on every start; onStop stops it unless MainActivity is on top
        // of the stack.
        mHttpTask.startPollDeviceInfo();
        // The download starts only for TV types whose attach has a non-empty second part that is
        // not the text "null"; "a@b" passes, "a" and "a@null" do not.
        String[] split = mAttach.split("@");
        if ((mDeviceTypeId == 1 || mDeviceTypeId == 2 || mDeviceTypeId == 3) && split != null && split.length >= 2 && !TextUtils.isEmpty(split[1])
                && !TextUtils.equals(split[1], "null")) {
            Log.i("VOICE_Activity", TAG + ": onStart: " + split[1]);
            // Skipped once loaded, so coming back to the screen does not download again.
            if (!mIsDataLoaded) {
                execLoadProgram();
            }
        }
    }

    /**
     * Starts the background load and arms a 30-second timeout; if loading finishes first the
     * timeout message changes nothing.
     */
    private void execLoadProgram() {
        mCachedThreadPool.submit(mDownloadTvList);
        HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_DATA_LOAD_TIMEOUT, 30 * 1000);
    }

    /**
     * Builds the display order custom, then hot, then full list sorted by ChannelBean's natural
     * order; a channel can appear in more than one section.
     */
    private List<ChannelBean> analysisProgramGuide() {
        mProgramGuideData.clear();
        /**
         * 将自定义列表，热门列表和全集列表一次添加到新节目列表中去
         */
        if (mCustomProgramData != null) {
            mProgramGuideData.addAll(mCustomProgramData);
        }
        if (mPublicProgramData != null) {
            mProgramGuideData.addAll(mPublicProgramData);
        }
        if (mAllProgramData != null) {
            // Sorting in place also reorders mAllProgramData itself, the same list the download
            // task writes.
            Collections.sort(mAllProgramData);
            mProgramGuideData.addAll(mAllProgramData);
        }
        return mProgramGuideData;
    }
    /**
     * Returns the index of the last entry whose name equals the given name, or -1; it scans the
     * whole list every time.
     */
    private int lastIndexOfProgramGuideData(String name, List<ChannelBean> data) {
        int lastIndex = -1;
        for (int i=0; i<data.size(); i++) {
            ChannelBean bean = data.get(i);
            if (TextUtils.equals(name, bean.getName())) {
                lastIndex = i;
            }
        }
        return lastIndex;
    }

    /**
     * Parses a JSON array of objects with "name" and "logo" into ChannelBeans tagged with the mode
     * and appends them to datas, skipping names already present.
     */
    private void addProgramGuideData(String json, List<ChannelBean> datas, String mode) throws JSONException {
        Log.i("VOICE_Activity", TAG+": addProgramGuideData: " + "data = "+datas);
        // Null or empty text adds nothing and throws nothing.
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Checked against entries added so far, so duplicates inside the same array are
                // dropped as well; a missing "name" or "logo" throws, keeping the entries added
                // before it.
                int existIndex = lastIndexOfProgramGuideData(jsonObject.getString("name"), datas);
                if (existIndex == -1) {
                    Log.i("VOICE_Activity", TAG + ": addProgramGuideData: " + jsonObject);
                    ChannelBean bean = new ChannelBean();
                    bean.setName(jsonObject.getString("name"));
                    bean.setLogo(jsonObject.getString("logo"));
                    bean.setMode(mode);
                    datas.add(bean);
                }
            }
        }
    }

    /**
     * Reads the saved custom history; a missing, empty or malformed file yields a new empty list,
     * so the caller can always addAll the result.
     */
    private List<ChannelBean> readCustomProgram() {
        String customProgram = FileUtils.readFileCache(this, "program_guide/custom_program.json");
        Log.i("VOICE_Activity", TAG + ": readCustomProgram: " + "text = " + customProgram);
        List<ChannelBean> channelBeanList = null;
        try {
            // Gson returns null for null or empty input, and malformed JSON throws; both cases end
            // in the empty list below.
            channelBeanList = mGson.fromJson(customProgram, new TypeToken<List<ChannelBean>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (channelBeanList == null) {
            Log.e("VOICE_Activity", TAG + ": readCustomProgram: customProgram is null");
            channelBeanList = new ArrayList<>();
        }
        return channelBeanList;
    }

    /**
     * Saves the custom history as JSON to the same relative path readCustomProgram reads; a null
     * returned path is only logged.
     */
    private synchronized void writeCustomProgram() {
        String json = mGson.toJson(mCustomProgramData);
        String path = FileUtils.writeFileCache(this, "program_guide/custom_program.json", json);
        if (path == null) {
            Log.e("VOICE_Activity", TAG + ": writeCustomProgram: path is null");
        }
    }

    /**
     * List adapter for the combined channel list: rows carry a logo, name and on-air title, and a
     * section header is shown on the first row of each mode.
     */
    class ProgramAdapter extends BaseAdapter {

        private List<ChannelBean> datas;
        private Context context;

        /**
         * Leaves datas null, so setData must be called before the list asks for a count or row.
         */
        public ProgramAdapter(Context context) {
            this.context = context;
        }

        public ProgramAdapter(Context context, List<ChannelBean> datas) {
            this.context = context;
            this.datas = datas;
        }

        /**
         * Keeps the given list by reference, so later changes to it show up on the next
         * notifyDataSetChanged.
         */
        public void setData(List<ChannelBean> data) {
            this.datas = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ChannelBean getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * '#' jumps to the top; any other letter finds the first full-list row whose head letter
         * matches, so custom and hot rows are never targets, and no match gives -1.
         */
        public int getFirstPositionByChar(char s) {
            if (s == '#') {
                return 0;
            } else {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getHeadLetter() == s && TextUtils.equals(datas.get(i).getMode(), MODE_ALL)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Reuses row views through the ViewHolder stored in the view's tag, inflating only when no
         * view is offered for recycling.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.program_guide_item, null);
                viewHolder.programMode = convertView.findViewById(R.id.program_mode);
                viewHolder.programImg = convertView.findViewById(R.id.program_img);
                viewHolder.programTxt = convertView.findViewById(R.id.program_name);
                viewHolder.programTitle = convertView.findViewById(R.id.program_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ChannelBean bean = datas.get(position);

            // Because the list is grouped by mode, the header shows only on the first row of each
            // section: with custom rows 0-2 and hot rows 3-5, row 3 shows the hot header and row 4
            // hides it.
            if (!isExistModeBefore(bean.getMode(), position)) {
                viewHolder.programMode.setVisibility(View.VISIBLE);
                viewHolder.programMode.setText(context.getResources().getString(MODE_GROUP_TITLE.get(bean.getMode())));
            } else {
                viewHolder.programMode.setVisibility(View.GONE);
            }


            // The title falls back to the loading text until programme titles have been merged,
            // then to the unknown-programme text for channels with no match.
            if (!TextUtils.isEmpty(bean.getProgram())) {
                viewHolder.programTitle.setText(bean.getProgram());
            } else {
                if (!mIsLoadProgram) {
                    viewHolder.programTitle.setText(R.string.loading_program);
                } else {
                    viewHolder.programTitle.setText(R.string.unkowon_program);
                }
            }

            // Glide loads the logo address into the recycled image view, replacing any earlier
            // request on that view.
            Glide.with(context).load(bean.getLogo()).into(viewHolder.programImg);
            viewHolder.programTxt.setText(bean.getName());

            return convertView;
        }

        /**
         * Returns true when any earlier row has the same mode; it scans from row 0 on each call,
         * so cost grows with the position.
         */
        private boolean isExistModeBefore(String mode, int position) {
            boolean isExist = false;
            for (int i = 0; i < position; i++) {
                if (TextUtils.equals(datas.get(i).getMode(), mode)) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }

        /**
         * Holds a row's child views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            ImageView programImg;
            TextView programTxt;
            TextView programMode;
            TextView programTitle;
        }
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
    }

    /**
     * Device-info polling is stopped only if MainActivity is not on top of the stack, so returning
     * there keeps polling alive.
     */
    @Override
    protected void onStop() {
        // MainActivity 不在栈顶时停止轮询设备信息
        if (!ActivityContorller.isActivityStackTop(this, MainActivity.class)) {
            mHttpTask.stopPollDeviceInfo();
        }
        super.onStop();
    }

    /**
     * Runs the UI side of every message posted in this class: the refresh, the command banner
     * states with their timeouts, and the channel-list updates.
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_REFRESH_UI:
                refreshUI();
                break;
            // Cancels the pending fallback and hide messages, hides the banner and frees
            // mIsExecing so new commands can be sent.
            case MSG_NETWORK_ERROR: {
                mMainHandler.removeMessages(MSG_CONTROL_FAILED);
                mMainHandler.removeMessages(MSG_HIDE_CONTROL_TIP);
                if (mControlTip.getVisibility() == View.VISIBLE) {
                    mControlTip.setVisibility(View.GONE);
                }
                mIsExecing = false;
                Toast.makeText(this, "您的网络不太好！请稍后重试！", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_SEND_CMD_SUCCESS: {
                mMainHandler.removeMessages(MSG_HIDE_CONTROL_TIP);
                if (mControlTip.getVisibility() != View.VISIBLE) {
                    mControlTip.setVisibility(View.VISIBLE);
                }
                // Set true here and cleared by success, failure or network error; the 20-second
                // delayed failure below makes sure the flag and banner do not stay set when no
                // reply comes.
                mIsExecing = true;
                // 避免网络异常一直显示执行中
                HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_CONTROL_FAILED, 20 * 1000);
                mControlTip.setText(Html.fromHtml("<font color=#FFFF00>"
                        + getResources().getString(R.string.control_tip_exec) + "</font>"));
            }
            break;
            // Cancels the pending fallback so it cannot turn a success red, shows green, and hides
            // the banner after 2 seconds.
            case MSG_CONTROL_SUCCESS: {
                mMainHandler.removeMessages(MSG_CONTROL_FAILED);
                mMainHandler.removeMessages(MSG_HIDE_CONTROL_TIP);
                if (mControlTip.getVisibility() != View.VISIBLE) {
                    mControlTip.setVisibility(View.VISIBLE);
                }
                mIsExecing = false;
                mControlTip.setText(Html.fromHtml("<font color=#00FF00>"
                        + getResources().getString(R.string.control_tip_success) + "</font>"));
                HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_HIDE_CONTROL_TIP, 2000);
            }
            break;
            // Reached by a failure reply or by the 20-second fallback; shows red and hides after 2
            // seconds.
            case MSG_CONTROL_FAILED: {
                mMainHandler.removeMessages(MSG_CONTROL_FAILED);
                mMainHandler.removeMessages(MSG_HIDE_CONTROL_TIP);
                if (mControlTip.getVisibility() != View.VISIBLE) {
                    mControlTip.setVisibility(View.VISIBLE);
                }
                mIsExecing = false;
                mControlTip.setText(Html.fromHtml("<font color=#FF0000>"
                        + getResources().getString(R.string.control_tip_failed) + "</font>"));
                HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_HIDE_CONTROL_TIP, 2000);
            }
            break;
            // Hides the banner without touching mIsExecing, which the state that posted this
            // message has already cleared.
            case MSG_HIDE_CONTROL_TIP:
                mMainHandler.removeMessages(MSG_HIDE_CONTROL_TIP);
                if (mControlTip.getVisibility() == View.VISIBLE) {
                    mControlTip.setVisibility(View.GONE);
                }
                break;
            // Posted by the download task; updateProgramList ignores it while the popup is closed.
            case MSG_DATA_NOTIFY_CHANGE: {
                updateProgramList();
            }
            break;
            // Turns a still-loading state into the error state so the tip offers a retry; a load
            // that finishes later sets loaded again and clears the error.
            case MSG_DATA_LOAD_TIMEOUT: {
                if (!mIsDataLoaded) {
                    mIsDataLoadError = true;
                    mIsDataLoaded = false;
                    updateProgramList();
                }
            }
            break;
        }
    }

    /**
     * Reads the three extras written by actionStart. The type id is SmartHomeDevice's id for the
     * alias plus one: an alias mapped to 4 gives 5 and the AC layout.
     */
    private void getIntentData() {
        mIntent = getIntent();
        int irDeviceTypeId = SmartHomeDevice.getIrDeviceTypeId(mIntent.getStringExtra("alias"));
        // The plus one moves the ids onto the 0, 1-3 and 5 values that initView and the other
        // switches test.
        mDeviceTypeId = irDeviceTypeId + 1;
        mDeviceType = mIntent.getStringExtra("alias");
        mAttach = mIntent.getStringExtra("attach");
        mBrandNumber = mIntent.getStringExtra("brandNumber");
    }

    /**
     * Launches this screen with the alias, attach and brand number extras that getIntentData reads
     * back by the same keys.
     */
    public static void actionStart(String alias, String attach, String brandNumber, BaseActivity baseActivity) {
        Intent remoteControl = new Intent(baseActivity, DeviceRemoteControlActivity.class);
        remoteControl.putExtra("alias", alias);
        remoteControl.putExtra("attach", attach);
        remoteControl.putExtra("brandNumber", brandNumber);
        baseActivity.startActivity(remoteControl);
    }

}
