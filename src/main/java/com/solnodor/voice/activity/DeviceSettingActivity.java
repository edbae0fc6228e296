/*
 * Shows the settings rows of the account's bound device and a gallery of all its devices, and lets
 * the user rename, switch, delete or re-pair them. The device list is read from the in-memory
 * cache or the file cache first, then requested from the server. Replies come back through
 * onHttpSuccess and onHttpFailed, which post message codes to mMainHandler; handleMsg switches on
 * those codes to update the screen. The blocking switch and delete requests run as Runnables on
 * mCachedThreadPool and report back the same way. When no bound device is left, the user is sent
 * to SmartConfigActivity and every other activity is finished.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.custom.MarqueTextView;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.solnodor.voice.utils.VibrateUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettingActivity extends TitleActivity {
    private static final String TAG = "DeviceSettingActivity";
    /**
     * Sent by ChangeDeviceThread when it was started after the current device was deleted; a
     * failed switch then leads to network configuration instead of a toast.
     */
    private static final int MSG_AUTO_CHANGE_DEVICE = 106;
    private LinearLayout mLlSettingGallery;
    private View mDeviceName;
    private View mSwitchNetwork;
    private View mDeviceInfo;
    private View mCancelPair;
    private Dialog mTipDialog;
    private Dialog mRenameDialog;
    private Dialog mDeleteDeviceDialog;
    private PopupWindow mDeletePopupWindow;
    private Dialog mWaitDialog;
    private View mDeleteView;
    private View mRenameView;
    private TextView mRenameInput;
    /**
     * Name typed in the rename dialog, kept until the asynchronous rename reply arrives and
     * handleMsg applies it to mRenameDeviceBean.
     */
    private String mInputName;
    private DeviceBean mRenameDeviceBean;
    /**
     * Carries the server's boolean "state" in msg.obj; it is also sent with false when the reply
     * cannot be parsed.
     */
    private static final int MSG_CHANGE_NAME_SUCCESS = 100;
    private static final int MSG_DELETE_DEVICE_SUCCESS = 102;
    private static final int MSG_DELETE_DEVICE_FAILED = 103;
    /**
     * Sent after a device other than the current one was deleted, so only a reload is needed.
     */
    private static final int MSG_REFRESH_DATA = 104;
    private static final int MSG_NET_WORK_ERROR = 105;
    private static final int MSG_MANUAL_CHANGE_DEVICE = 107;
    private static final int MSG_LOAD_DEVICES_SUCCESS = 108;
    private static final int MSG_LOAD_DEVICES_FAILED = 109;
    /**
     * Written by ChangeDeviceThread on a pool thread and by isExistDeviceBinding on the UI side,
     * hence volatile.
     */
    private volatile DeviceBean mCurrDeviceBean;
    /**
     * Replaced by each load and pruned in place by DeleteDeviceThread on a pool thread.
     */
    private volatile List<DeviceBean> mDeviceBeans;
    /**
     * Created once and reused; shown whenever a load leaves no bound device.
     */
    private Dialog mNetConfigDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        mTitleName.setText(R.string.quip_setting_contant_title);
        initView();
        initData();
    }


    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Each case ends a flow started elsewhere; the cases that call loadCloudData keep the wait
        // dialog open until a MSG_LOAD_DEVICES_* message dismisses it.
        switch (msg.what) {
            case MSG_CHANGE_NAME_SUCCESS:
                dismissWaitDialog();
                // msg.obj holds the boolean passed to HandlerUtils.sendMessage, so this unboxing
                // assumes the sender always supplies one.
                boolean state = (boolean) msg.obj;
                if (state) {
                    // mInputName is set only by the rename confirm listener after an empty-name
                    // check, so this guards the case where no rename was started here.
                    if (!TextUtils.isEmpty(mInputName)) {
                        Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: handleMsg: mRenameDeviceBean = " + mRenameDeviceBean.getDeviceUuid());
                        mRenameDeviceBean.setDeviceName(mInputName);
                        // Re-resolves the current device and redraws the rows and gallery, so the
                        // new name shows without a server reload.
                        dealNotDeviceBinding();
                        Toast.makeText(this, this.getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            // The deleted device was the current one, so another device must take its place. If
            // ParseServerData finds none that can be switched to, the user goes to network
            // configuration; otherwise an automatic switch starts and the wait dialog stays up.
            case MSG_DELETE_DEVICE_SUCCESS:
                Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: handleMsg: mDeviceBeans " + mDeviceBeans.size());
                DeviceBean deviceBean = ParseServerData.getDeviceCanSwitch(mDeviceBeans);
                if(deviceBean == null) {
                    dismissWaitDialog();
                    jumpNetConfig();
                }else {
                    mCachedThreadPool.submit(new ChangeDeviceThread(true, deviceBean));
                }

                break;
            // Reloads the list so the gallery matches the server after removing a non-current
            // device; the toast appears at once, before the reload finishes.
            case MSG_REFRESH_DATA:
                loadCloudData();
                Toast.makeText(this, this.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                break;
            case MSG_DELETE_DEVICE_FAILED:
                dismissWaitDialog();
                Toast.makeText(this, this.getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
            case MSG_NET_WORK_ERROR:
                dismissWaitDialog();
                Toast.makeText(this, this.getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
            // Follows an automatic switch after deleting the current device; if that switch fails,
            // nothing is left to show, so the user goes to network configuration.
            case MSG_AUTO_CHANGE_DEVICE:
                boolean result = (boolean) msg.obj;
                if (result) {
                    loadCloudData();
                } else {
                    dismissWaitDialog();
                    jumpNetConfig();
                }
                break;
            // A failed manual switch only shows a toast; the previous current device stays in
            // place.
            case MSG_MANUAL_CHANGE_DEVICE:
                boolean stateResult = (boolean) msg.obj;
                if (stateResult) {
                    loadCloudData();
                } else {
                    dismissWaitDialog();
                    Toast.makeText(this, this.getResources().getString(R.string.change_device_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            // dealNotDeviceBinding picks the current device from the freshly stored list, or asks
            // for network configuration when none is bound.
            case MSG_LOAD_DEVICES_SUCCESS:
                dismissWaitDialog();
                dealNotDeviceBinding();
                break;
            // Still redraws from whatever list is held (cached or earlier), then reports the
            // failure.
            case MSG_LOAD_DEVICES_FAILED:
                dismissWaitDialog();
                dealNotDeviceBinding();
                Toast.makeText(this, this.getResources().getString(R.string.load_data_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 手动切换设备
     */
    private void manualChangeDevice(DeviceBean deviceBean) {

        // Tapping the device that is already current does nothing, so no wait dialog or request is
        // started.
        if (!TextUtils.equals(mCurrDeviceBean.getDeviceUuid(), deviceBean.getDeviceUuid())) {
            showWaitDialog(getResources().getString(R.string.plase_wait));
            mCachedThreadPool.submit(new ChangeDeviceThread(false, deviceBean));
        }
    }

    /**
     * 跳转配网界面
     */
    private void jumpNetConfig() {
        // Finishing every other activity after starting the configuration screen means Back cannot
        // return to a settings screen with no device.
        BaseActivity.actionStart(DeviceSettingActivity.this, SmartConfigActivity.class);
        ActivityContorller.finishAllExcept(SmartConfigActivity.class);
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        // These ids are the four setting rows bound in initView; the switch-network row opens
        // configuration without finishing other activities, unlike jumpNetConfig.
        switch (v.getId()) {
            case R.id.device_name:
                showRenameDialog(mCurrDeviceBean);
                break;
            case R.id.switch_network:
                BaseActivity.actionStart(DeviceSettingActivity.this, SmartConfigActivity.class);
                break;
            case R.id.device_info:
                DeviceInfoActivity.actionStart(DeviceSettingActivity.this, mCurrDeviceBean);
                break;
            case R.id.cancel_pair:
                // Cancel pairing deletes the current device, so DeleteDeviceThread replies with
                // MSG_DELETE_DEVICE_SUCCESS and an automatic switch or reconfiguration follows.
                showDeleteDeviceDialog(getResources().getString(R.string.cacel_pair_question), mCurrDeviceBean.getDeviceUuid());
                break;

        }
    }


    private void showDeleteDeviceDialog(String title, final String deviceUuid) {
        Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: showDeleteDeviceDialog: deviceUuid = " + deviceUuid);
        // A new dialog is built on every call, so any earlier one is dismissed first to avoid
        // stacking them.
        dismissDeleteDeviceDialog();
        mDeleteDeviceDialog = DialogUtils.makeCustomDialog(this, "", title, getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDeleteDeviceDialog();
                        showWaitDialog(getResources().getString(R.string.plase_wait));
                        // deviceUuid is captured by the listener, so the dialog deletes the device
                        // it was opened for even if the current device changes meanwhile.
                        mCachedThreadPool.submit(new DeleteDeviceThread(deviceUuid));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDeleteDeviceDialog();
                    }
                }).show();
    }

    /**
     * Blocking delete request run on mCachedThreadPool; it removes the device from mDeviceBeans
     * locally instead of waiting for a reload.
     */
    private class DeleteDeviceThread implements Runnable {
        private String deviceUuid;

        public DeleteDeviceThread(String deviceUuid) {
            this.deviceUuid = deviceUuid;
        }

        @Override
        public void run() {
            Log.i(TagDefine.ACTIVITY_TAG, "DeleteDeviceThread: run: deviceUuid = " + deviceUuid + " mCurrDeviceBean.getDeviceUuid() = " + mCurrDeviceBean.getDeviceUuid());
            // Decided before the request, against the current device at that moment, and later
            // chooses between the switch path and the plain reload path.
            boolean isDeleteCurrent = TextUtils.equals(deviceUuid, mCurrDeviceBean.getDeviceUuid());
            String result = mHttpTask.syncDeleteDevice(deviceUuid);
            // An empty reply is treated as a failed delete, and the list is left untouched.
            if (TextUtils.isEmpty(result)) {
                HandlerUtils.sendMessage(mMainHandler, MSG_DELETE_DEVICE_FAILED);
            } else {
                Log.i(TagDefine.ACTIVITY_TAG, "DeleteDeviceThread: run: result = " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply without a boolean "state" throws JSONException and is reported as a
                    // network error.
                    boolean state = jsonObject.getBoolean("state");
                    if (!state) {
                        HandlerUtils.sendMessage(mMainHandler, MSG_DELETE_DEVICE_FAILED);
                    } else {
                        // Walking backwards keeps indexes valid while removing, and every entry
                        // with that uuid goes; for example [A, B, A] deleting A removes index 2,
                        // keeps B at 1, removes index 0, leaving [B].
                        for (int i = mDeviceBeans.size() - 1; i >= 0; i--) {
                            if (TextUtils.equals(mDeviceBeans.get(i).getDeviceUuid(), deviceUuid)) {
                                mDeviceBeans.remove(i);
                            }
                        }
                        Log.i(TagDefine.ACTIVITY_TAG, "DeleteDeviceThread: run: mDeviceBeans " + mDeviceBeans.size());
                        HandlerUtils.sendMessage(mMainHandler, isDeleteCurrent ? MSG_DELETE_DEVICE_SUCCESS : MSG_REFRESH_DATA);
                    }
                } catch (JSONException e) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shared redraw step after a load or rename: it renders only when isExistDeviceBinding finds a
     * bound device, which also sets mCurrDeviceBean for the render.
     */
    private void dealNotDeviceBinding() {
        if (isExistDeviceBinding()) {
            refreshData();
        } else {
            showNetConfigDialog();
        }
    }

    private void showNetConfigDialog() {
        // Built only once; later calls only show it again if it is hidden.
        if (mNetConfigDialog == null) {
            mNetConfigDialog = DialogUtils.makeCustomDialog(DeviceSettingActivity.this, "", DeviceSettingActivity.this.getResources().getString(R.string.device_not_exist), DeviceSettingActivity.this.getResources().getString(R.string.ok),
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNetConfigDialog();
                            jumpNetConfig();
                        }
                    }, null).show();
            // Not cancelable, so Back cannot dismiss it; the confirm button, which leads to
            // network configuration, is the way out.
            mNetConfigDialog.setCancelable(false);
        }
        if (!mNetConfigDialog.isShowing()) {
            mNetConfigDialog.show();
        }
    }

    private void dismissNetConfigDialog() {
        if (mNetConfigDialog != null && mNetConfigDialog.isShowing()) {
            mNetConfigDialog.dismiss();
        }
    }


    private void dismissDeleteDeviceDialog() {
        if (mDeleteDeviceDialog != null && mDeleteDeviceDialog.isShowing()) {
            mDeleteDeviceDialog.dismiss();
        }
    }

    /**
     * 显示等待框
     */
    private void showWaitDialog(String msg) {
        // The dialog is created once, so msg only takes effect on the first call; later calls
        // reuse the original text.
        if (mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(this, msg);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * 关闭等待框
     */
    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    private void showRenameDialog(DeviceBean deviceBean) {
        // The input layout is inflated and its dialog built only once; later calls reuse both.
        if (mRenameDialog == null) {
            mRenameView = mInflater.inflate(R.layout.dialog_input, null);
            initRenameDialogView();
            mRenameDialog = DialogUtils.makeCustomDialog(this, mRenameView).show();
        }
        // Pre-filled with the device's present name each time, overwriting text left from a
        // previous rename.
        mRenameInput.setText(deviceBean.getDeviceName());
        // The confirm listener is replaced on every call so it captures this call's device; the
        // cancel listener from initRenameDialogView never changes.
        createRenameConfirmListener(deviceBean);
        if (!mRenameDialog.isShowing()) {
            mRenameDialog.show();
        }
    }

    private void dismissRenameDialog() {
        if (mRenameDialog != null && mRenameDialog.isShowing()) {
            mRenameDialog.dismiss();
        }
    }

    /**
     * Runs once per inflated rename view, binding the input field and the cancel button only.
     */
    private void initRenameDialogView() {
        mRenameInput = mRenameView.findViewById(R.id.et_input);
        mRenameInput.setHint(R.string.change_name);

        mRenameView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRenameDialog();
            }
        });

    }

    private void createRenameConfirmListener(final DeviceBean deviceBean) {

        mRenameView.findViewById(R.id.tv_confim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is shown before validation and dismissed again at once when the
                // name is empty.
                dismissRenameDialog();
                showWaitDialog(getResources().getString(R.string.plase_wait));
                String inputName = mRenameInput.getText().toString();
                if (TextUtils.isEmpty(inputName)) {
                    dismissWaitDialog();
                    Toast.makeText(DeviceSettingActivity.this, getResources().getString(R.string.name_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    // Both are kept in fields because the rename reply is handled later in
                    // onHttpSuccess or onHttpFailed under the rename key, and then in handleMsg.
                    mInputName = inputName;
                    mRenameDeviceBean = deviceBean;
                    mHttpTask.aSyncChangeDeviceName(getTAG(), deviceBean.getDeviceUuid(), inputName);
                }
            }
        });

    }

    /**
     * Each row view holds setting_key and setting_value children that showSettingRows fills.
     */
    private void initView() {
        mLlSettingGallery = findViewById(R.id.ll_setting_gallery);
        mDeviceName = findViewById(R.id.device_name);
        mSwitchNetwork = findViewById(R.id.switch_network);
        mDeviceInfo = findViewById(R.id.device_info);
        mCancelPair = findViewById(R.id.cancel_pair);
    }

    private void initData() {
        // The file cache is read only when the memory cache is null. A cached list is drawn at
        // once if it has a bound device; otherwise nothing is drawn until the server reply.
        if (loadMemoryCache() || loadFileCache()) {
            if (isExistDeviceBinding()) {
                refreshData();
            }
        }
        // Always runs, so cached data is shown first and then replaced by the server's list.
        loadCloudData();
    }

    /**
     * The reply arrives in onHttpSuccess or onHttpFailed under the list key, tagged with getTAG().
     */
    private void loadCloudData() {
        mHttpTask.aSyncGetBindDevices(getTAG());
    }

    /**
     * Reads the list saved by VoiceApplication; a null result makes initData skip rendering from
     * cache.
     */
    private boolean loadFileCache() {
        mDeviceBeans = VoiceApplication.readBindDevices();
        return mDeviceBeans != null;
    }

    /**
     * 判断是否存在绑定的设备
     */
    private boolean isExistDeviceBinding() {
        // Side effect: replaces mCurrDeviceBean. refreshData and showSettingRows dereference it, so this
        // must run and return true before either is called.
        mCurrDeviceBean = ParseServerData.getDeviceBinding(mDeviceBeans);
        return mCurrDeviceBean != null;
    }

    private void refreshData() {
        // The stored bound uuid is written only when it differs from the current device, which
        // avoids a write on every redraw.
        String oldDevice = SharedPreferenceUtils.getString(DeviceSettingActivity.this, null, "bind_device_uuid");
        if (!TextUtils.equals(oldDevice, mCurrDeviceBean.getDeviceUuid())) {
            SharedPreferenceUtils.setString(DeviceSettingActivity.this, null, "bind_device_uuid", mCurrDeviceBean.getDeviceUuid());
        }
        // Rows must be drawn before the gallery; both read mCurrDeviceBean and mDeviceBeans as set
        // by isExistDeviceBinding.
        showSettingRows();
        refreshDevice();
    }

    /**
     * Preferred over the file cache because it holds the list stored by the last successful load
     * in onHttpSuccess.
     */
    private boolean loadMemoryCache() {
        mDeviceBeans = VoiceApplication.getBindDevices();
        return mDeviceBeans != null;
    }


    /**
     * The name row shows the current device's name and the network row its SSID; the info and
     * cancel rows get empty values.
     */
    private void showSettingRows() {
        ((TextView) mDeviceName.findViewById(R.id.setting_key)).setText(R.string.setting_name);
        ((TextView) mDeviceName.findViewById(R.id.setting_value)).setText(mCurrDeviceBean.getDeviceName());
        ((TextView) mSwitchNetwork.findViewById(R.id.setting_key)).setText(R.string.change_wifi);
        ((TextView) mSwitchNetwork.findViewById(R.id.setting_value)).setText(mCurrDeviceBean.getDeviceSsid());
        ((TextView) mDeviceInfo.findViewById(R.id.setting_key)).setText(R.string.device_info);
        ((TextView) mDeviceInfo.findViewById(R.id.setting_value)).setText("");
        ((TextView) mCancelPair.findViewById(R.id.setting_key)).setText(R.string.cancel_pairing);
        ((TextView) mCancelPair.findViewById(R.id.setting_value)).setText("");
    }


    private void refreshDevice() {
        // The whole gallery is rebuilt on every redraw: one item per device plus a trailing add
        // item, so three devices give four children.
        mLlSettingGallery.removeAllViews();
        for (int i = 0; i < mDeviceBeans.size(); i++) {
            View itemView = mInflater.inflate(R.layout.item_device, null);
            mLlSettingGallery.addView(itemView);
            // Only devices with getIsSwitch() == 1 can be switched to; tapping any other device
            // offers to reset its network configuration.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceBean deviceBean = (DeviceBean) v.getTag();
                    if (deviceBean.getIsSwitch() == 1) {
                        manualChangeDevice(deviceBean);
                    } else {
                        showTipDialog(getResources().getString(R.string.reset_net_config));
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VibrateUtils.vSimple(DeviceSettingActivity.this, 60);
                    // The device comes from the view tag set below, so the popup acts on the
                    // pressed item.
                    showPopupWindow(v, (DeviceBean) v.getTag());
                    // The long press is consumed, so the tap that ends it does not also switch.
                    return true;

                }
            });

            DeviceBean deviceBean = mDeviceBeans.get(i);
            // Listeners read the device from this tag at click time, so it only has to be set
            // before the user can tap.
            itemView.setTag(deviceBean);
            ((ImageView) itemView.findViewById(R.id.device_img)).setImageResource(R.mipmap.pic_light_001);
            // The binding badge and the marquee focus are both shown only for the device whose
            // binding flag is 1.
            itemView.findViewById(R.id.device_is_binding).setVisibility(deviceBean.getDeviceIsBinding() == 1 ? View.VISIBLE : View.GONE);
            MarqueTextView marqueTextView = itemView.findViewById(R.id.device_name);
            marqueTextView.setFocused(deviceBean.getDeviceIsBinding() == 1);
            marqueTextView.setText(deviceBean.getDeviceName());
        }

        // The trailing add item has no device tag and only opens network configuration.
        View itemView = mInflater.inflate(R.layout.item_device, null);
        mLlSettingGallery.addView(itemView);
        ((ImageView) itemView.findViewById(R.id.device_img)).setImageResource(R.mipmap.ic_add_box_n);
        itemView.findViewById(R.id.device_is_binding).setVisibility(View.GONE);
        itemView.findViewById(R.id.device_name).setVisibility(View.INVISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.actionStart(DeviceSettingActivity.this, SmartConfigActivity.class);
            }
        });

    }

    private void showTipDialog(String tip) {
        // Created once with the first tip text; later calls with a different tip reuse the
        // original dialog.
        if (mTipDialog == null) {
            mTipDialog = DialogUtils.makeCustomDialog(DeviceSettingActivity.this, "", tip, getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissTipDialog();
                            BaseActivity.actionStart(DeviceSettingActivity.this, SmartConfigActivity.class);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissTipDialog();
                        }
                    }).show();
        }

        if (!mTipDialog.isShowing()) {
            mTipDialog.show();
        }
    }

    private void dismissTipDialog() {
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
    }

    private void showPopupWindow(View anchor, final DeviceBean deviceBean) {
        // The popup and its view are created once; the width comes from the zt350 dimension and
        // the height wraps its content.
        if (mDeletePopupWindow == null) {
            mDeleteView = mInflater.inflate(R.layout.delete_device, null);
            mDeletePopupWindow = PopupWindowUtils.makePopupWindow(this, mDeleteView, (int) getResources().getDimension(R.dimen.zt350), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Both action listeners are rebound on every show so they act on the device that was
        // long-pressed this time.
        mDeleteView.findViewById(R.id.remove_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDeleteDevicePopupWindow();
                showDeleteDeviceDialog(getResources().getString(R.string.delete_device_question), deviceBean.getDeviceUuid());
            }
        });
        mDeleteView.findViewById(R.id.update_device_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDeleteDevicePopupWindow();
                showRenameDialog(deviceBean);
            }
        });
        mDeletePopupWindow.showAsDropDown(anchor);
    }


    private void dismissDeleteDevicePopupWindow() {
        if (mDeletePopupWindow != null && mDeletePopupWindow.isShowing()) {
            mDeletePopupWindow.dismiss();
        }
    }

    /**
     * Blocking switch request; isAutoChange only selects which message code reports the result.
     */
    private class ChangeDeviceThread implements Runnable {
        private boolean isAutoChange;
        private DeviceBean deviceBean;

        public ChangeDeviceThread(boolean isAutoChange, DeviceBean deviceBean) {
            this.isAutoChange = isAutoChange;
            this.deviceBean = deviceBean;
        }

        @Override
        public void run() {
            String result = mHttpTask.syncChangeDevice(deviceBean.getDeviceUuid());
            boolean isSuccess = false;
            // an empty response counts as a failed switch
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success means an integer "status" of 0; a missing key throws JSONException
                    // and leaves isSuccess false.
                    if (jsonObject.getInt("status") == 0) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        //设置新的设备为绑定
                        deviceBean.setDeviceIsBinding(1);
                        // The switched-to device becomes current at once, before the reload that
                        // handleMsg starts on success.
                        mCurrDeviceBean = deviceBean;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Sent on every path, so the wait dialog is always closed or followed by a reload; an
            // empty or unparsable reply reports false.
            HandlerUtils.sendMessage(mMainHandler, isAutoChange ? MSG_AUTO_CHANGE_DEVICE : MSG_MANUAL_CHANGE_DEVICE, isSuccess);
        }
    }

    @Override
    protected void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
        // Keys are the request addresses; rename failures show the network toast, list failures
        // still redraw from the held list, and other keys are ignored.
        switch (key) {
            case "http://www.voice-service.example:8080/zhongkong/accountDevice/rename":
                HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
                break;
            case "http://www.voice-service.example:8080/zhongkong/accountDevice/listDevice":
                HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DEVICES_FAILED);
                break;

        }

    }

    @Override
    protected void onHttpSuccess(String key, String str) {
        super.onHttpSuccess(key, str);
        switch (key) {
            // An unparsable rename reply is reported as a failed rename, so the user sees the
            // update-failed toast.
            case "http://www.voice-service.example:8080/zhongkong/accountDevice/rename":
                try {
                    Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: onHttpSuccess: str = " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    HandlerUtils.sendMessage(mMainHandler, MSG_CHANGE_NAME_SUCCESS, jsonObject.getBoolean("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler, MSG_CHANGE_NAME_SUCCESS, false);
                }
                break;
            case "http://www.voice-service.example:8080/zhongkong/accountDevice/listDevice":
                Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: onHttpSuccess: GET_DEVICE_LIST = " + str);
                // A local copy of the volatile field, read once and used only for the log line
                // below.
                DeviceBean currDeviceBean = mCurrDeviceBean;
                Log.i(TagDefine.ACTIVITY_TAG, "DeviceSettingActivity: onHttpSuccess: GET_DEVICE_LIST = " + (currDeviceBean == null ? null : currDeviceBean.getDeviceUuid()));
                List<DeviceBean> deviceBeans = ParseServerData.parseBindDevices(str);
                // A null parse result is treated as a failed load. On success the list is
                // stored in VoiceApplication and shown here, and the main thread is then notified.
                if (deviceBeans != null) {
                    VoiceApplication.setBindDevices(deviceBeans);
                    mDeviceBeans = deviceBeans;
                    HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DEVICES_SUCCESS);
                } else {
                    HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DEVICES_FAILED);
                }

                break;
        }
    }

    /**
     * Passed as the tag with each asynchronous request made through mHttpTask.
     */
    @Override
    public String getTAG() {
        return TAG;
    }
}
