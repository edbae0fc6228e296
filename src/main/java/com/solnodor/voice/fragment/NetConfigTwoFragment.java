/*
 * Second step of provisioning. While isStart is true, a pooled thread keeps calling Neeze.send
 * with the Wi-Fi name, the password with the account uuid appended, and the local IP. A scheduled
 * task polls the server every 5 s for a device bound since sending began. Both start in onStart or
 * when the fragment is shown, and stop in onStop or when it is hidden. Results reach the UI as
 * mMainHandler messages: progress updates; a timeout after 60 s that moves to the next fragment;
 * and success, which stores the device uuid and leaves all fragments. Parameters come from
 * mParams, or from saved state after recreation.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.broadcom.neeze.Neeze;
import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetConfigTwoFragment extends BaseFragment {
    protected static final String TAG = "NetConfigTwoFragment";
    /**
     * Codes for messages posted from the worker threads and handled on the main thread in
     * handleMsg.
     */
    private static final int MSG_NETCONFIG_PROGRESS = 100;
    private static final int MSG_NETCONFIG_TIMEOUT = 101;
    private static final int MSG_NETCONFIG_SUCCESS = 102;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mIvConfig3Animation;
    private ProgressBar mConnectPb;
    /**
     * Cleared by the sender loop itself when it ends, so startSend submits a new sender only once
     * the old loop has finished.
     */
    private Future mSendThread;
    private ScheduledFuture mReceiveThread;
    /**
     * Start of the current round. It gives elapsed time for progress and timeout, and is the
     * reference time for finding the new device; reset to 0 on stop.
     */
    private long mStartSendTime;
    private int mLocalIp;
    /**
     * Loop condition read by the sender thread; stopSend sets it and startSend clears it.
     */
    private boolean isSendStopped;
    private String mWifiName;
    private String mWifiPwd;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.config3title);
    }

    @Override
    public void btnClick(View v) {
        super.btnClick(v);
        v.getId();
    }

    @Override
    public boolean onBackPressed() {
        mFragmentCallback.backStack(this);
        return super.onBackPressed();
    }

    /**
     * True while a round runs; guards against double starts and stale timeout and success posts.
     */
    private boolean isStart = false;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_NETCONFIG_PROGRESS:
                Log.i("INFINEON_Fragment", TAG + ": handleMsg: " + msg.arg1);
                if (mConnectPb != null) {
                    // arg1 is elapsed milliseconds since mStartSendTime, computed by the sender
                    // loop.
                    mConnectPb.setProgress(msg.arg1);
                }
                break;
            case MSG_NETCONFIG_TIMEOUT:
                // Sending stops before moving on. The move is skipped if the activity is gone or
                // finishing, and for a timeout queued after sending had already stopped.
                if (!isStart) {
                    break;
                }
                stopSend();
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        mFragmentCallback.nextFragment(this);
                    }
                }
                break;
            case MSG_NETCONFIG_SUCCESS:
                // obj is the DeviceBean posted by mJudgeNetConfigState. Its uuid is stored under
                // two keys, and sending stops before every fragment exits.
                DeviceBean deviceBean = (DeviceBean) msg.obj;
                SharedPreferenceUtils.setString(mActivity, null, "bind_device_uuid", deviceBean.getDeviceUuid());
                SharedPreferenceUtils.setString(mActivity, null, "old_bind_device", deviceBean.getDeviceUuid());
                stopSend();
                mFragmentCallback.exitFragmentAll(true);
                break;
        }
    }

    @Override
    public void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        switch (url) {
            default:
                break;
        }
    }

    @Override
    public void onHttpSuccess(String url, String data) {
        super.onHttpSuccess(url, data);
        switch (url) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContent(R.layout.fragment_net_config_two, container);
        mIvConfig3Animation = mRootView.findViewById(R.id.iv_config3_animation);
        mConnectPb = mRootView.findViewById(R.id.pb_config3_progress);
        // Saved state already holds the combined password, so restoreData must not append the uuid
        // again.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        } else {
            getData();
        }
        return mRootView;
    }

    //初始化参数数据
    private void getData() {
        mWifiName = mParams.getString("wifi_name");
        // Appends "@" and the account uuid; a password "abc" with uuid "u1" becomes "abc@u1".
        mWifiPwd = mParams.getString("wifi_pwd")  + "@" +  SharedPreferenceUtils.getString( mActivity, null, "account_uuid");
        mLocalIp = mParams.getInt("local_ip");
    }

    private void restoreData(Bundle savedInstanceState) {
        mWifiName = savedInstanceState.getString("wifi_name");
        mWifiPwd = savedInstanceState.getString("wifi_pwd");
        mLocalIp = savedInstanceState.getInt("local_ip");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the combined password, the form restoreData expects.
        outState.putString("wifi_name", mWifiName);
        outState.putString("wifi_pwd", mWifiPwd);
        outState.putInt("local_ip", mLocalIp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("INFINEON_Fragment", TAG + ": onStart: screen on !!!!");
        startSend();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i("INFINEON_Fragment", TAG + ": onHiddenChanged: hidden = " + hidden);
        if (!hidden) {
            startSend();
        } else if (hidden) {
            stopSend();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 开始发送组播
     */
    private void startSend() {
        //只有当前fragment可见的时候才开始
        if (!isStart && !isHidden()) {
            // isStart is set first so that a repeat call while starting is ignored. Clearing
            // isSendStopped re-arms the sender loop.
            isStart = true;
            // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
            mAnimationDrawable = (AnimationDrawable) mIvConfig3Animation.getDrawable();
            mAnimationDrawable.start();
            isSendStopped = false;
            mStartSendTime = System.currentTimeMillis();
            // After a quick stop and restart, the old loop may still be running; clearing
            // isSendStopped re-arms it, so no second sender is submitted.
            if (mSendThread == null) {
                //设置发包时间间隔
                Neeze.SetPacketInterval(20);
                // Re-reads mParams before each new sender, replacing any values restored from
                // saved state.
                getData();
                mSendThread = mCachedThreadPool.submit(mSendWifiInfo);
            }
            // Each start schedules a fresh check, first after 1 s and then every 5 s; stopSend
            // cancels it.
            mReceiveThread = mScheduledExecutorService.scheduleAtFixedRate(mJudgeNetConfigState, 1, 5, TimeUnit.SECONDS);//延迟1S，每5S进行一次检测
        }
    }

    /**
     * 停止发送组播
     */
    private void stopSend() {
        Log.i("INFINEON_Fragment", TAG + ": stopSend: " + isStart);
        // Does nothing unless a round is running, so repeat calls from onStop, onHiddenChanged and
        // the handlers are harmless.
        if (isStart) {
            isStart = false;
            isSendStopped = true;
            if (mConnectPb != null) {
                mConnectPb.setProgress(0);
            }
            if (mAnimationDrawable != null) {
                mAnimationDrawable.stop();
                mAnimationDrawable = null;
            }
            if (mReceiveThread != null) {
                // Cancels with interrupt; a success message already posted can still arrive.
                mReceiveThread.cancel(true);
                mReceiveThread = null;
            }
            mStartSendTime = 0;
        }
    }

    //发送配置groupcast消息（无数据返回）
    private Runnable mSendWifiInfo = new Runnable() {
        @Override
        public void run() {
            //设备未收到停止命令前，持续发送
            Log.i("INFINEON_Fragment", TAG + ": run: start net config");
            // Each pass sends once, then posts the elapsed time as progress.
            while (!isSendStopped) {
                Log.i("INFINEON_Fragment", TAG + ": run: mWifiName = " + mWifiName + " mLocalIp = " + mLocalIp);
                Neeze.send(mWifiName, mWifiPwd, mLocalIp);
                long endTime = System.currentTimeMillis();
                int time = (int) (endTime - mStartSendTime);
                HandlerUtils.sendMessage(mMainHandler, MSG_NETCONFIG_PROGRESS, time); // 进度条的显示
                //方法未执行结束，60秒后仍未获取到设备信息，则判定为超时
                if (time >= 60000 && isStart) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_NETCONFIG_TIMEOUT);
                }
            }
            // Clearing the field after the loop ends lets the next startSend submit a new sender.
            mSendThread = null;
        }
    };

    //判别路由器配置是否生效（发送http请求，有数据返回）
    private Runnable mJudgeNetConfigState = new Runnable() {
        @Override
        public void run() {
            String uuid = SharedPreferenceUtils.getString(mActivity, null, "account_uuid");
            //验证设备是否配网成功
            String result = mHttpTask.syncGetBindDevices(uuid);
            DeviceBean deviceBean = null;
            List<DeviceBean> boundDeviceBeans = ParseServerData.parseBindDevices(result);
            if (boundDeviceBeans != null) {
                //获取当前最新绑定设备
                deviceBean = ParseServerData.getDeviceBoundWithinMinute(boundDeviceBeans, mStartSendTime);
            }
            if (deviceBean != null && isStart) {
                // The app-wide bound device list is updated before success is posted, and only
                // while the round is still running.
                VoiceApplication.setBindDevices(boundDeviceBeans);
                HandlerUtils.sendMessage(mMainHandler, MSG_NETCONFIG_SUCCESS, deviceBean);
            }
        }
    };

    @Override
    public void onStop() {
        Log.i("INFINEON_Fragment", TAG + ": onStop: screen off !!!!");
        // onStart sends again when the page comes back.
        stopSend();
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
