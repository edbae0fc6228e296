/*
 * Runs the login screen. The saved name and password are read first from the per-account file
 * cache, then from shared preferences. A login click validates the fields, shows a wait dialog and
 * sends an asynchronous login. onHttpSuccess and onHttpFailed turn the HTTP results into handler
 * messages. On success the account uuid is stored, the credentials are saved on a worker thread
 * and the bound-device list is requested. When that list arrives, the device flagged as bound is
 * recorded and the user goes to MainActivity or SmartConfigActivity. Any failure dismisses the
 * dialog and shows a toast.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.utils.CheckUtils;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UpgradeActivity {
	private static final int MSG_LOGIN_SUCCESS = 100;
	private static final int MSG_LOGIN_FAILED = 101;
	private static final int MSG_LOAD_DEVICES_SUCCESS = 102;
	private static final int MSG_LOAD_DEVICES_FAILED = 103;
	protected static final String TAG = "LoginActivity";
	private EditText mUserNameEdt;
	private EditText mUserPwdEdt;
	private CheckBox mAutoLoginCek;
	private ImageButton mIsShowPwdImg;
	/**
	 * Set by initData; it keeps onStart from reloading the stored values after onCreate, so
	 * onStart only redisplays the current fields.
	 */
	private boolean mIsInitData = false;
	/**
	 * Decides at save time whether the password is kept in storage or cleared.
	 */
	private boolean mIsAutoLogin = false;
	private boolean mIsShowPwd = false;
	private String mUserName;
	private String mUserPwd;
	private String mAccountUuid;
	private Dialog mWaitDialog;

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		Object obj = msg.obj;
		switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				// obj carries the accountUuid from the login reply; an empty value is turned into
				// a failure with no text, so the default network message is shown.
				if (TextUtils.isEmpty((String) obj)) {
					Log.e("VOICE_Activity", "LoginActivity ------ handleMsg: login success but account is null !!!! check code!!!!");
					HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_FAILED);
				} else {
					mAccountUuid = (String) obj;
					SharedPreferenceUtils.setString(this,null, "account_uuid", mAccountUuid);
					// The worker saves mUserName, mUserPwd and mIsAutoLogin as btnClick last set
					// them.
					mCachedThreadPool.submit(writeLoginInfo);
					// The reply comes back through onHttpSuccess in the device-list case and
					// continues as MSG_LOAD_DEVICES_SUCCESS or MSG_LOAD_DEVICES_FAILED.
					mHttpTask.aSyncGetBindDevices(getTAG());
				}
				break;
			case MSG_LOGIN_FAILED:
			case MSG_LOAD_DEVICES_FAILED:
				// The server's "msg" text replaces this default only when one is attached, e.g. a
				// login reply with state false.
				String msgStr = getResources().getString(R.string.network_is_poor);
				if (!TextUtils.isEmpty((String) obj)) {
					msgStr = (String) obj;
				}
				dismissWaitDialog();
				Toast.makeText(LoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOAD_DEVICES_SUCCESS:
				//登录设备成功 返回的设备 检测是否有绑定的设备
				DeviceBean bindDevice = checkBindDevice();

				// An empty string is written when no device is bound, so a uuid saved for an
				// earlier account does not carry over.
				SharedPreferenceUtils.setString(this,null,"bind_device_uuid", bindDevice==null?"":bindDevice.getDeviceUuid());
				SharedPreferenceUtils.setString(this,null,"old_bind_device", bindDevice==null?"":bindDevice.getDeviceUuid());
				dismissWaitDialog();
				actionStart(this, (bindDevice == null) ? SmartConfigActivity.class : MainActivity.class);
				finish();
				break;
		}
	}

	/**
	 * Scans the list stored in VoiceApplication; if several devices have the flag 1, the last one
	 * wins, and a null list gives null.
	 */
	private DeviceBean checkBindDevice() {
		DeviceBean bindDevice = null;
		List<DeviceBean> deviceBeans = VoiceApplication.getBindDevices();

		if (deviceBeans != null) {
			for (DeviceBean deviceBean : deviceBeans) {
				if (deviceBean.getDeviceIsBinding() == 1) {
					bindDevice = deviceBean;
				}
			}
		}
		return bindDevice;
	}

	/**
	 * 写登录信息
	 */
	private Runnable writeLoginInfo = new Runnable() {
		@Override
		public void run() {
			saveAccountInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
		showNameAndPwd();
	}

	private void initView() {
		mUserNameEdt = findViewById(R.id.log_user_name);
		mUserPwdEdt = findViewById(R.id.log_user_pwd);
		mAutoLoginCek = findViewById(R.id.auto_login_cek);
		mIsShowPwdImg = findViewById(R.id.is_show_pwd);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mIsInitData) {
			initData();
		}
		showNameAndPwd();
	}

	private void initData() {
		mIsAutoLogin = mAutoLoginCek.isChecked();
		mAutoLoginCek.setChecked(mIsAutoLogin);

		//读取本地保存的用户id及账号信息
		mAccountUuid = SharedPreferenceUtils.getString(this,null, "account_uuid");
		// The password is read only when auto-login is checked and a uuid exists; otherwise the
		// field starts blank.
		mUserName = (TextUtils.isEmpty(mAccountUuid)) ? "" : FileUtils.readFileCache(LoginActivity.this,mAccountUuid + "/" + "login_name");
		mUserPwd = (TextUtils.isEmpty(mAccountUuid)) ? "" : (mIsAutoLogin) ?
				FileUtils.readFileCache(LoginActivity.this,mAccountUuid + "/" + "login_pwd") : "";

		// Both values come from preferences here; the stored password is "" unless the account was
		// saved with auto-login.
		if(TextUtils.isEmpty(mUserName)) {
			mUserName = SharedPreferenceUtils.getString(this,null, "login_name");
			mUserPwd = SharedPreferenceUtils.getString(this,null, "login_pwd");
		}

		mIsInitData = true;
	}

	private void showNameAndPwd() {
		mUserNameEdt.setText(mUserName);
		mUserPwdEdt.setText(mUserPwd);
	}

	@Override
	protected void btnClick(View v) {
		super.btnClick(v);
		// Every button click refreshes mUserName and mUserPwd from the fields, so they match what
		// the user typed before any save.
		mUserName = mUserNameEdt.getText().toString();
		mUserPwd = mUserPwdEdt.getText().toString();
		switch (v.getId()) {
			case R.id.reg_btn://注册 跳转到注册界面
				RegisterActivity.actionStart(this,"register");
				break;
			case R.id.is_show_pwd://隐藏 显示
				hideOrShowPwd();
				break;
			case R.id.log_btn://登录
				// The phone number is checked before the password, and an empty value and a badly
				// formed one get different toasts.
				if (!CheckUtils.isMobileNO(mUserName)) {
					if (TextUtils.isEmpty(mUserName)) {
						Toast.makeText(this, getResources().getString(R.string.input_phone_number_tip), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.input_correct_phone_number_tip), Toast.LENGTH_SHORT).show();
					}
				} else if (!CheckUtils.isRightPwd(mUserPwd)) {
					if (TextUtils.isEmpty(mUserPwd)) {
						Toast.makeText(this, getResources().getString(R.string.input_password), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.input_correct_password), Toast.LENGTH_SHORT).show();
					}
				} else {
					login();
				}
				break;
			case R.id.auto_login_cek://自动登录
				// Only changes the flag in memory; it is written out by saveAccountInfo after the
				// next successful login.
				mIsAutoLogin = mAutoLoginCek.isChecked();
				break;
			case R.id.rename_pwd_btn://忘记密码 跳转到注册界面
				RegisterActivity.actionStart(this,"rename_password");
				break;
			case R.id.test_update://测试更新对话框
					Dialog upgradeDialog = DialogUtils.makeUpgradeDialog(LoginActivity.this, "1.1.50", "1.hfmjasbfjkasdhfjklasdhgjks&2.;jdflkajdflkklgahgjkla&3.fdjklahgjkasgkahgjkaffjkfyhs&4.afhndkmasdhgfnm,agbajkkmagbadskgbajkagnklsghajgajkghksdngkjag&5.amdsf,.andfjasmnfasdbgasklgnklgjnklajg&6.jgjhfjghf&7.kjkgjhfhfghhfjh&8.hgjkfdsdfhgjkhghguhgksdlhkjgjsdfhfajkdfhjsadhfjksdfhjhfjhfkajhfjakhgkhiughafjghafjgakfghakjfhgajkfhgjkahfgkjahfkjghfdjkghjkfdh",null,null);
					upgradeDialog.show();
					WindowManager.LayoutParams lp = upgradeDialog.getWindow().getAttributes();
					// Width is set to 90% of the screen, e.g. 1080 px gives 972.
					lp.width = (int)(ScreenUtils.getScreenWidth(this)*0.9);
					upgradeDialog.getWindow().setAttributes(lp);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void dismissWaitDialog() {
		// mWaitDialog is created in login(), and the messages that call this method follow a login
		// request.
		if (mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}

	}

	/**
	 * 登录
	 */
	private void login() {
		// A new wait dialog is created for each attempt, and it stays up until a success or
		// failure message dismisses it.
		mWaitDialog = DialogUtils.createWaitDialog(LoginActivity.this, getResources().getString(R.string.login_ing));
		mWaitDialog.show();
		mHttpTask.aSyncUserLogin(TAG, mUserName, mUserPwd);
	}

	/**
	 * Writes the name and password to preferences and to the file cache under "<uuid>/name"; the
	 * password is stored only when auto-login is on and is otherwise overwritten with "".
	 */
	private void saveAccountInfo() {
		SharedPreferenceUtils.setBoolean(this,null, "auto_login", mIsAutoLogin);
		SharedPreferenceUtils.setString(this,null, "login_name", mUserName);
		// 只有自动登录时才保存密码，否则清除之前保存的密码
		SharedPreferenceUtils.setString(this,null, "login_pwd", mIsAutoLogin ? mUserPwd : "");
		//写文件缓存

		FileUtils.writeFileCache(this, mAccountUuid + "/" + "login_name", mUserName);
		FileUtils.writeFileCache(this, mAccountUuid + "/" + "login_pwd", mIsAutoLogin ? mUserPwd : "");

	}

	@Override
	protected void onHttpFailed(String url, Exception e) {
		super.onHttpFailed(url, e);
		// Both request failures post MSG_LOGIN_FAILED with no obj, so the toast shows the default
		// network message.
		switch (url) {
			case "http://www.voice-service.example:8080/zhongkong/account/login":
				HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_FAILED);
				break;
			case "http://www.voice-service.example:8080/zhongkong/accountDevice/listDevice":
				HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_FAILED);
				break;
		}
	}

	@Override
	protected void onHttpSuccess(String url, String str) {
		super.onHttpSuccess(url, str);

		switch (url) {
			case "http://www.voice-service.example:8080/zhongkong/account/login":
				//登录返回
				try {
					Log.i("VOICE_Activity", "LoginActivity ------ onHttpSuccess: str = " + str);
					JSONObject data = new JSONObject(str);
					// When state is true, the accountUuid is forwarded; when it is false, the
					// server's msg is forwarded; bad JSON or a missing key goes to the catch with
					// no message.
					boolean result = data.getBoolean("state");
					if (result) {
						HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_SUCCESS, data.getString("accountUuid"));
					} else {
						HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_FAILED, data.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					HandlerUtils.sendMessage(mMainHandler, MSG_LOGIN_FAILED);
				}
				break;
			case "http://www.voice-service.example:8080/zhongkong/accountDevice/listDevice":
				//绑定设备返回
				List<DeviceBean> deviceList = ParseServerData.parseBindDevices(str);
				//解析完成设备
				if (deviceList != null) {
					VoiceApplication.setBindDevices(deviceList);
					HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DEVICES_SUCCESS);
				} else {
					HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DEVICES_FAILED);
				}

				break;
		}
	}

	private void hideOrShowPwd() {
		// Changing the transformation method moves the cursor, so the selection is saved here and
		// restored afterwards.
		int selectionPosition = mUserPwdEdt.getSelectionStart();
		// mIsShowPwd holds the state before the toggle: when it is false the text becomes visible
		// with the visible icon, and the flag is flipped last.
		mUserPwdEdt.setTransformationMethod(mIsShowPwd ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
		mIsShowPwdImg.setBackgroundResource(mIsShowPwd ? R.mipmap.ic_pwd_invisible : R.mipmap.ic_pwd_visible);
		mUserPwdEdt.setSelection(selectionPosition);
		mIsShowPwd = !mIsShowPwd;
	}


}
