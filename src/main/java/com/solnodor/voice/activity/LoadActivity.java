/*
 * Acts as the launch screen that decides which screen opens next. It first asks for storage
 * permission, and either result starts loading. The verifyData task runs on a worker thread. It
 * checks the first-run flag, the auto-login flag and the stored credentials, then logs in
 * synchronously and looks up bound devices. It records the target in mJumpClass and posts
 * LOAD_SUCCESS. On the main thread, handleMsg keeps the screen up for at least 2000 ms from the
 * start, and a 3000 ms DELAY_FINISH timeout sends the user to LoginActivity; whichever message is
 * handled first removes the other.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends BaseActivity {
	private static final int LOAD_SUCCESS = 100;
	private static final int DELAY_FINISH = 101;
	protected static final String TAG = "LoadActivity";
	/**
	 * Target screen written by verifyData on the worker thread just before LOAD_SUCCESS is posted;
	 * handleMsg falls back to LoginActivity when it is still null.
	 */
	private Class mJumpClass;
	/**
	 * Stays 0 until startLoadData runs; while it is 0, handleMsg skips the minimum-display wait
	 * and jumps at once.
	 */
	private long mStartTime = 0;
	/**
	 * 后台线程 校验信息
	 */
	private Runnable verifyData = new Runnable() {
		@Override
		public void run() {
			// The default of true makes a missing key count as a first run; the flag is cleared at
			// once, so the next launch takes the auto-login branch.
			boolean isFirstRun = SharedPreferenceUtils.getBoolean(LoadActivity.this,null,"first_run", true);
			if (isFirstRun) {
				Log.i("VOICE_Activity", "LoadActivity ------ run: procedure first runing...");
				SharedPreferenceUtils.setBoolean(LoadActivity.this,null,"first_run", false);
				mJumpClass = SplashActivity.class;
				// Posted with a 2000 ms delay, so by the time it arrives the minimum-display check
				// has usually already passed.
				HandlerUtils.sendMessagePostDelay(mMainHandler, LOAD_SUCCESS, 2000);
			} else {
				boolean isAutoLogin = SharedPreferenceUtils.getBoolean(LoadActivity.this,null, "auto_login");
				if (!isAutoLogin) {
					Log.i("VOICE_Activity", "LoadActivity ------ run: not is auto login");
					mJumpClass = LoginActivity.class;
					HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
				} else {
					//加载本地保存的用户id
					String accountUuid = SharedPreferenceUtils.getString(LoadActivity.this,null,"account_uuid");

					if (TextUtils.isEmpty(accountUuid)) {
						Log.i("VOICE_Activity", "LoadActivity ------ run: autologin but accountuuid is null");
						mJumpClass = LoginActivity.class;
						HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
					} else {
						// Credentials are cached per account under "<uuid>/name", e.g. uuid "a1"
						// reads "a1/login_name" and "a1/login_pwd".
						String loginName = FileUtils.readFileCache(LoadActivity.this,accountUuid + "/" + "login_name");
						String loginPwd = FileUtils.readFileCache(LoadActivity.this,accountUuid + "/" + "login_pwd");

						// The fallback runs only when the name is empty, and it replaces the
						// password from the file as well, so the two values always come from the
						// same store.
						if(TextUtils.isEmpty(loginName)){ //从文件获取不到 尝试从share中获取
							loginName = SharedPreferenceUtils.getString(LoadActivity.this,null,"login_name");
							loginPwd = SharedPreferenceUtils.getString(LoadActivity.this,null,"login_pwd");
						}
						if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
							Log.i("VOICE_Activity", "LoadActivity ------ run: autologin but loginname or loginpwd is null");
							mJumpClass = LoginActivity.class;
							HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
						} else {
							// Blocks this worker thread; if this and the device calls run past
							// 3000 ms, the DELAY_FINISH timeout posted in startLoadData sends the
							// user to login instead.
							String loginData = mHttpTask.syncUserLogin(loginName, loginPwd);
							try {
								Log.i("VOICE_Activity", "LoadActivity ------ run: data = " + loginData);
								// A malformed reply or a missing "state" or "accountUuid" key
								// anywhere in this block ends in the catch below, which routes to
								// login.
								JSONObject data = new JSONObject(loginData);
								boolean result = data.getBoolean("state");
								//登录错误 跳转到登录界面
								if (!result) {
									Log.i("VOICE_Activity", "LoadActivity ------ run: request server result state is false autologin failed!!!");
									mJumpClass = LoginActivity.class;
									HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
								} else {
									String serverAccountUuid = data.getString("accountUuid");
									if (TextUtils.isEmpty(serverAccountUuid)) {//服务器返回的数据有问题
										Log.i("VOICE_Activity", "LoadActivity ------ run: account is null auto login failed!!!");
										mJumpClass = LoginActivity.class;
										HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
									} else {
										// Keeps the stored uuid in line with the server's, so
										// later per-account file paths use the uuid the server
										// returned.
										if (!TextUtils.equals(accountUuid, serverAccountUuid)) {
											//用户id与服务器获取的用户id不一致 更新
											SharedPreferenceUtils.setString(LoadActivity.this,null,"account_uuid", serverAccountUuid);
										}

										//列出绑定的设备
										List<DeviceBean> deviceBeanList = ParseServerData.parseBindDevices(mHttpTask.syncGetBindDevices(serverAccountUuid));
										// A null or empty list means there is nothing to use, so
										// the user is sent to device setup.
										if (deviceBeanList != null && deviceBeanList.size() != 0) {
											//找出绑定的设备
											DeviceBean bindingDevice = ParseServerData.getDeviceBinding(deviceBeanList);
											if (bindingDevice != null) {
												// Both keys receive the same uuid, and the full list
												// is published through VoiceApplication before the
												// main screen opens.
												SharedPreferenceUtils.setString(LoadActivity.this,null,"bind_device_uuid", bindingDevice.getDeviceUuid());
												SharedPreferenceUtils.setString(LoadActivity.this,null,"old_bind_device", bindingDevice.getDeviceUuid());
												VoiceApplication.setBindDevices(deviceBeanList);
												mJumpClass = MainActivity.class;
												HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
											} else {
												// No device is flagged as bound, so a candidate from
												// the same list is chosen and the server is asked to
												// bind it.
												bindingDevice = ParseServerData.getDeviceCanSwitch(deviceBeanList);
												if (bindingDevice != null) {
													//尝试绑定一个没有绑定的设备
													String changeResult = mHttpTask.syncChangeDevice(bindingDevice.getDeviceUuid());

													// Stays false when the reply cannot be parsed, so a
													// bad reply leads to SmartConfigActivity rather than
													// the login screen.
													boolean isChangeSuccess = false;
													try {
														JSONObject changeData = new JSONObject(changeResult);
														isChangeSuccess = changeData.getInt("status") == 0;
														if (isChangeSuccess) {
															// Marks the local bean as bound so that the list
															// stored below matches the new server state.
															bindingDevice.setDeviceIsBinding(1);
															SharedPreferenceUtils.setString(LoadActivity.this,null,"bind_device_uuid", bindingDevice.getDeviceUuid());
															SharedPreferenceUtils.setString(LoadActivity.this,null,"old_bind_device", bindingDevice.getDeviceUuid());
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
													// The list is stored whatever the outcome, so the
													// next screen sees the devices either way.
													VoiceApplication.setBindDevices(deviceBeanList);
													if (isChangeSuccess) {
														mJumpClass = MainActivity.class;
														HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
													} else {
														mJumpClass = SmartConfigActivity.class;
														HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
													}
												} else {
													mJumpClass = SmartConfigActivity.class;
													HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
												}
											}
										} else {
											Log.i("VOICE_Activity", "LoadActivity ------ run: BindDevices is null need banding device");
											mJumpClass = SmartConfigActivity.class;
											HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("VOICE_Activity", "LoadActivity ------ run: request server error!!!");
								mJumpClass = LoginActivity.class;
								HandlerUtils.sendMessage(mMainHandler, LOAD_SUCCESS);
							}
						}
					}
				}
			}
		}
	};

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		// Request code 1 matches the annotated callbacks below; loading starts only from those
		// callbacks, never directly from onCreate.
		PermissionUtil.needPermission(LoadActivity.this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}


	/**
	 * 开启线程读取数据
	 */
	private void startLoadData(){
		//记录开始时间
		mStartTime = SystemClock.elapsedRealtime();
		// The start time is recorded before the task is submitted, so the elapsed time measured in
		// handleMsg covers all of the loading work.
		mCachedThreadPool.submit(verifyData);
		//三秒延时时间到 没收到完成消息 前往登录界面
		HandlerUtils.sendMessagePostDelay(mMainHandler, DELAY_FINISH,3000);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int i = 0; i < grantResults.length; i++) {
			Log.i("VOICE_Activity", "LoadActivity: onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
		}
		// The result is handed on with the same request code, which selects grantPermissionSuccess
		// or grantPermissionFail through their annotations.
		PermissionUtil.onRequestPermissionsResult(LoadActivity.this, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 1)
	protected void grantPermissionSuccess(){
		Log.i("VOICE_Activity", "LoadActivity: grantPermissionSuccess: call phone permissions get success");
		startLoadData();
	}

	@PermissionFail(requestCode = 1)
	protected void grantPermissionFail(){
		Log.i("VOICE_Activity", "LoadActivity: grantPermissionFail: call phone permissions get failed");
		Toast.makeText(LoadActivity.this, getResources().getString(R.string.persmission_fail_tip), Toast.LENGTH_SHORT).show();
		// A denial still loads normally; the only difference is the toast.
		startLoadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
			case LOAD_SUCCESS:
				Log.i("VOICE_Activity", "LoadActivity ------ handleMsg: load success jump by mJumpClass");
				// 收到结束消息 移除超时
				mMainHandler.removeMessages(DELAY_FINISH);
				long currTime = SystemClock.elapsedRealtime();
				if(mStartTime > 0) {
					long delay = currTime - mStartTime;
					//读取时间小于2s 则等待 确保快速读取启动界面也会显示一段时间
					if (delay < 2000) {
						// Worked example: if loading finished after 500 ms, delay = 2000 - 500 + 1
						// = 1501 and the message is re-posted; when it arrives, the elapsed time
						// is at least 2001 ms, so it falls through to the jump.
						delay = 2000-delay+1;
						Log.i("VOICE_Activity", "LoadActivity ------ handleMsg: startTime = " + mStartTime + " currTime = " + currTime + " delay = " + delay);
						HandlerUtils.sendMessagePostDelay(mMainHandler, LOAD_SUCCESS,delay);
						break;
					}
				}
				actionStart(LoadActivity.this,mJumpClass == null ? LoginActivity.class : mJumpClass);
				finish();
				break;
			case DELAY_FINISH:
				Log.i("VOICE_Activity", "LoadActivity ------ handleMsg: load time out jump LoginActivity");
				//移除 结束 防止重复跳转
				mMainHandler.removeMessages(LOAD_SUCCESS);
				actionStart(LoadActivity.this, LoginActivity.class);
				finish();
				break;
		}

	}
}
