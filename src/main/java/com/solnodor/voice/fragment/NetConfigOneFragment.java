/*
 * First step of Wi-Fi provisioning: it shows the SSID of the connected Wi-Fi and fills the
 * password field with the value stored under that SSID. The connect button asks for coarse
 * location permission with request code 3. If granted, connectWifi checks the input, puts name,
 * password and local IP into a Bundle under the keys NetConfigTwoFragment.getData reads, and moves
 * to the next fragment. If denied, a dialog leads to the app settings page. A connectivity
 * receiver, registered in onCreate and unregistered in onDetach, refreshes SSID, IP and stored
 * password whenever Wi-Fi reaches CONNECTED.
 */
package com.solnodor.voice.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.NetWorkUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

public class NetConfigOneFragment extends BaseFragment {
    protected static final String TAG = "NetConfigOneFragment";
    /**
     * Built on the first denial only and reused on later denials; stays null if DialogUtils
     * returns no builder.
     */
    private Dialog enterSettingDialog;
    private ImageView mIbConfig2Dh;
    /**
     * Integer Wi-Fi IP from NetWorkUtils.getWifiIp, refreshed in onStart and by the receiver, then
     * handed on as "local_ip".
     */
    private int mLocalIp;
    private EditText mPasswordEt;
    private TextView mWifiTv;
    private View mConfig2Help;
    /**
     * Current visibility of the password; the toggle button flips it, and onResume resets it to
     * hidden.
     */
    private boolean mIsShowPwd = false;
    /**
     * Inflated once on the first help tap and reused; the PopupWindow itself is rebuilt on every
     * show.
     */
    private View mTipPopupView;
    private PopupWindow mTipPopupWindow;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.config2title);
    }

    @Override
    public void btnClick(View v) {
        // Each click still reaches super.btnClick after the case that matches it.
        switch (v.getId()) {
            case R.id.btn_config2_connect:
                // Request code 3 ties this request to grantPermissionSuccess and
                // grantPermissionFail, which PermissionUtil picks through their annotations from
                // onRequestPermissionsResult.
                PermissionUtil.needPermission(this, 3, Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case R.id.ib_config2_dh:
                hideOrShowPwd(!mIsShowPwd);
                break;
            case R.id.config2_help:
                showTipPopupWindow(); // 显示帮助提示
                break;
            case R.id.ig_close_dialog:
                closeTipPopupWindow();  // 关闭提示框
                break;
        }
        super.btnClick(v);
    }

    @Override
    public boolean onBackPressed() {
        mFragmentCallback.backStack(this);
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, not onStart, so the receiver keeps updating the views while the
        // fragment is stopped, until onDetach unregisters it.
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume masks the password again, even if it was shown before leaving.
        hideOrShowPwd(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 监听网络变化
        mActivity.registerReceiver(mWifiStateReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SSID and IP are read again on each start, so switching networks while away shows up
        // here.
        mWifiTv.setText(NetWorkUtils.getWifiSSID(mActivity));
        mLocalIp = NetWorkUtils.getWifiIp(mActivity);
        if (NetWorkUtils.checkNetTypeIsWifi(mActivity)) {
            // The SSID text is the preferences key; off Wi-Fi the field keeps whatever text it
            // already had.
            mPasswordEt.setText(SharedPreferenceUtils.getString(mActivity, null, mWifiTv.getText().toString()));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @PermissionSuccess(requestCode = 3)
    private void grantPermissionSuccess() {
        Log.i("INFINEON_Fragment", "UseContent1: grantPermissionSuccess: call phone permissions get success");
        connectWifi();
    }

    @PermissionFail(requestCode = 3)
    private void grantPermissionFail() {
        Log.i("INFINEON_Fragment", "UseContent1: grantPermissionFail: call phone permissions get failed");
        // An existing dialog is dismissed first if showing, then shown again, so repeat denials
        // reuse one dialog.
        if (enterSettingDialog != null) {
            if (enterSettingDialog.isShowing()) {
                enterSettingDialog.dismiss();
            }
            enterSettingDialog.show();
        } else {
            AlertDialog.Builder builder = DialogUtils.enterPermissionSetting(mActivity, enterPermission, "获取定位信息", "为了联网功能能正常使用，请您获取权限");
            // With a null builder nothing is shown and the field stays null, so the next denial
            // tries to build one again.
            if (builder != null) {
                enterSettingDialog = builder.show();
            }
        }
    }

    private void connectWifi() {
        // Three outcomes: not on Wi-Fi gives a toast; a secured network with an empty password
        // gives another toast; otherwise the data is passed on. An open network may go on with an
        // empty password.
        boolean isWorkWifi = NetWorkUtils.checkNetTypeIsWifi(mActivity);
        if (!isWorkWifi) {
            Toast.makeText(mActivity, getResources().getString(R.string.connect_wifi_tip), Toast.LENGTH_SHORT).show();
        } else {
            boolean isNeedWifiPwd = NetWorkUtils.checkWifiSecurity(mActivity);
            String wifiName = mWifiTv.getText().toString();
            String wifiPassword = mPasswordEt.getText().toString();
            if (isNeedWifiPwd && TextUtils.isEmpty(wifiPassword)) {
                Toast.makeText(mActivity, getResources().getString(R.string.config2toast), Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("wifi_name", wifiName);
                bundle.putString("wifi_pwd", wifiPassword);
                bundle.putInt("local_ip", mLocalIp);
                setParams(bundle);
                // The password is saved under the SSID before moving on, which is what onStart and
                // the receiver read back later.
                SharedPreferenceUtils.setString(mActivity, null, wifiName, wifiPassword);
                mFragmentCallback.nextFragment(this);
            }
        }
    }

    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            // Opens this app's details page in system settings so the user can grant the
            // permission by hand; request code 2.
            startActivityForResult(intent, 2);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs each result; the real dispatch is PermissionUtil's call below.
        for (int i = 0; i < grantResults.length; i++) {
            Log.i("INFINEON_Fragment", "UseContent1: onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void closeTipPopupWindow() {
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        }
    }

    /**
     * 显示配网帮助提示窗口
     */
    private void showTipPopupWindow() {
        // mTipPopupWindow is set on the first show, so the layout is inflated and wired through
        // setClickListener only once.
        if (mTipPopupWindow == null) {
            mTipPopupView = mInflater.inflate(R.layout.dialog_tip_config2, null);
            loadTipPopupWindowView();
        }
        mTipPopupWindow = PopupWindowUtils.makePopupWindowOnScreenBottom(mActivity, mConfig2Help, mTipPopupView);
        ScreenUtils.lightOff(mActivity);
    }

    private void loadTipPopupWindowView() {
        setClickListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run here, because onStart and onResume use mWifiTv, mPasswordEt and
        // mIbConfig2Dh right after.
        mRootView = setContent(R.layout.fragment_net_config_one, container);
        initView();
        return mRootView;
    }

    private void initView() {
        mConfig2Help = mRootView.findViewById(R.id.config2_help);
        mPasswordEt = mRootView.findViewById(R.id.et_config2_password);
        mWifiTv = mRootView.findViewById(R.id.et_config2_wifi);
        mIbConfig2Dh = mRootView.findViewById(R.id.ib_config2_dh);
    }

    private void hideOrShowPwd(boolean visible) {
        //存储指针起始位置
        int selectionPosition = mPasswordEt.getSelectionStart();
        //设置密码显示方式
        mPasswordEt.setTransformationMethod(visible ?
                HideReturnsTransformationMethod.getInstance() :
                PasswordTransformationMethod.getInstance());
        mIbConfig2Dh.setBackgroundResource(visible ? R.mipmap.ic_pwd_visible : R.mipmap.ic_pwd_invisible);
        //回复指针起始位置
        mPasswordEt.setSelection(selectionPosition);
        mIsShowPwd = visible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only Wi-Fi reaching CONNECTED updates the views; other states and other network
            // types leave them as they are.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (wifiState == NetworkInfo.State.CONNECTED) {
                    mWifiTv.setText(NetWorkUtils.getWifiSSID(mActivity));
                    mLocalIp = NetWorkUtils.getWifiIp(mActivity);
                    // Unlike onStart, this runs without the Wi-Fi type check, so the field is
                    // overwritten with whatever is stored for the new SSID.
                    mPasswordEt.setText(SharedPreferenceUtils.getString(mActivity, null, mWifiTv.getText().toString()));
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreate.
        mActivity.unregisterReceiver(mWifiStateReceiver);
    }
}
