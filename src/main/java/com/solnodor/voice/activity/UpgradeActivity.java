/*
 * Checks once per app process for a newer build and, if the server offers one, shows an upgrade
 * dialog and downloads the package through the system DownloadManager. onStart fires the
 * asynchronous check unless the static flag is set. onHttpSuccess parses the reply, stores
 * version, url and md5 in fields, and posts MSG_UPGRADE to the main handler, where handleMsg shows
 * the dialog. Confirming asks for storage permission with request code 1. Success enqueues the
 * download and registers a one-shot receiver that verifies the MD5; failure offers the app
 * settings page. The fields filled by onHttpSuccess must be set before the confirm path runs.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于APK升级的内容
 */
public class UpgradeActivity extends BaseActivity{

    private static final String TAG = "UpgradeActivity";
    /**
     * The what code of the main-handler message that carries the server's remark from
     * onHttpSuccess to handleMsg.
     */
    private static final int MSG_UPGRADE = 5001;

    /*data*/
    private static boolean isUpgrade = false;           //用于保证一个打开app过程中值只检查一次升级

    private DownloadManager mDownloadManager;
    private DownloadManager.Request mRequest;
    /**
     * Filled by onHttpSuccess and read later by handleMsg and grantPermissionSuccess; stays null
     * while no reply with state 1 has arrived.
     */
    private String mAPKVersion;         //版本号
    private String mUpgradeUrl;         //下载地址
    /**
     * Compared case-insensitively with the checksum of the downloaded file once the download
     * completes.
     */
    private String mUpgradeFileMD5;     //下载文件MD5
    /**
     * Built lazily on the first show and reused afterwards, so later shows keep the version and
     * remark text of the first build.
     */
    private Dialog mUpgradeDialog;      //升级对话框

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what){
            case MSG_UPGRADE:
                // The remark comes from the message bundle, while the version is read from the
                // field set just before the message was sent.
                String remark = msg.getData().getString("remark");
                showUpgradeDialog(mAPKVersion, remark);
                break;
        }
    }

    /**
     * 显示升级对话框
     * @param versionCode   版本号
     * @param msg: 更新信息
     */
    private void showUpgradeDialog(String versionCode, String msg){
        if (mUpgradeDialog == null)
            mUpgradeDialog = DialogUtils.makeUpgradeDialog(this, versionCode, msg, mCancelListener, mConfirmListener);

        if (!mUpgradeDialog.isShowing()){
            mUpgradeDialog.show();
            //宽度占屏幕的90%
            WindowManager.LayoutParams lp = mUpgradeDialog.getWindow().getAttributes();
            // Example: on a 1080-pixel-wide screen the width becomes (int)(1080 * 0.9) = 972
            // pixels.
            lp.width = (int) (ScreenUtils.getScreenWidth(this) * 0.9);      //-->像素数
            mUpgradeDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * 消失升级对话框
     */
    private void dismissUpgradeDialog(){
        // Assumes the dialog was already built by showUpgradeDialog; both listeners that call this
        // belong to that dialog.
        if (mUpgradeDialog.isShowing())
            mUpgradeDialog.dismiss();
    }

    /**
     * Declining sets the static flag, so no further check happens in this process even when the
     * activity starts again.
     */
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //关闭升级对话框
            isUpgrade = true;
            dismissUpgradeDialog();
        }
    };

    /**
     * Confirming does not set the flag itself; it is set only in grantPermissionSuccess once
     * request code 1 is granted.
     */
    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始下载
            PermissionUtil.needPermission(UpgradeActivity.this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 关闭升级对话框
            dismissUpgradeDialog();
        }
    };

    //权限对话框
    private Dialog enterSettingDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Logging only; both arrays are indexed together, so they are expected to have the same
        // length.
        for (int i = 0; i < grantResults.length; i++){
            Log.i("INFINEON_Activity", "UpgradeActivity: onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        // Forwards the result to PermissionUtil; the annotated handlers below carry request code
        // 1, matching the request made from the confirm listener.
        PermissionUtil.onRequestPermissionsResult(UpgradeActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 获取存储权限成功
     */
    @PermissionSuccess(requestCode = 1)
    protected void grantPermissionSuccess(){
        Log.i("INFINEON_Activity", "UpgradeActivity: grantPermissionSuccess: call phone permissions get success");
        /*执行更新过程*/

        isUpgrade = true;

        mRequest = new DownloadManager.Request(Uri.parse(mUpgradeUrl));
        mRequest.setTitle("EsmartVoiceApp_" + mAPKVersion);         //在下载界面显示
        mRequest.setMimeType("application/vnd.android.package-archive");
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);       //下载完成可见
        // The destination name is fixed, so apkPath below must name the same file for the delete
        // and the MD5 check to refer to it.
        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "EsmartVoiceApp.apk");     //下载到公共目录

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        final String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/EsmartVoiceApp.apk";
        // Removes a package left by an earlier download, so the MD5 check below reads the file
        // from this download rather than an older one.
        FileUtils.deleteFile(apkPath);                          //删除之前的下载文件
        // The returned id is what the completion broadcast carries; the receiver uses it to ignore
        // other downloads.
        final long downloadId = mDownloadManager.enqueue(mRequest);     //开始下载

        // 下载完成后核对MD5，不一致的安装包连同下载记录一起删除
        final String md5 = mUpgradeFileMD5;
        // Copied into final locals so the anonymous receiver keeps this request's values even if
        // the fields change later.
        final DownloadManager downloadManager = mDownloadManager;
        // Registered on the application context so it can outlive this activity; it unregisters
        // itself on the first broadcast for this download id.
        getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the fallback when the extra is absent.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                    context.unregisterReceiver(this);
                    // String.valueOf turns a null checksum into the text "null", so an unreadable
                    // file counts as a mismatch; a matching package is left in place and nothing
                    // here starts installation.
                    if (!md5.equalsIgnoreCase(String.valueOf(FileUtils.getFileMD5(apkPath)))) {
                        Log.e("INFINEON_Activity", "UpgradeActivity: downloaded package md5 mismatch, removed");
                        // Removing the download also deletes its file, so a package with the wrong
                        // checksum does not stay in Downloads.
                        downloadManager.remove(downloadId);
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 获取存储权限失败
     */
    @PermissionFail(requestCode = 1)
    protected void grantPermissionFail(){
        Log.i("INFINEON_Activity", "UpgradeActivity: grantPermissionFail: call phone permissions get failed");
        /**
         * 弹窗提醒用户开启权限
         * 1、先检查有没有弹窗
         * 2、没有：进行弹窗
         * 3、取消不操作
         * 4、开始跳转应用程序页面
         */

        //先检查有没有弹窗
        if (enterSettingDialog != null){
            //有对话框，正在显示时先关闭，再重新显示
            if (enterSettingDialog.isShowing())
                enterSettingDialog.dismiss();
            // An existing dialog is reused rather than rebuilt, so the builder normally runs only
            // once per activity instance.
            enterSettingDialog.show();
        }
        else {
            //没有对话框
            AlertDialog.Builder builder = DialogUtils.enterPermissionSetting(this, enterPermission, "获取存储信息", "为了升级功能能正常使用，请您获取权限");
            // If DialogUtils returns null, nothing is shown and the field stays null, so the next
            // failure tries to build the dialog again.
            if (builder != null){
                enterSettingDialog = builder.show();
            }
        }
    }

    /**
     * 进入权限设置界面监听器
     */
    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The package: URI selects this app's own details page in system settings.
            Uri packageURI = Uri.parse("package:"+getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivityForResult(intent, 2);
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        //开始升级
        Log.i("INFINEON_Activity", "UpgradeActivity: onStart = " + isUpgrade);
        // Skipped once the flag is set by a decline, by a state other than 1 or by a granted
        // download; otherwise every onStart repeats the check.
        if (!isUpgrade)
            mHttpTask.aSyncCheckUpgrade(null, SystemUtils.getAppVersionName(this));
    }

    @Override
    protected void onHttpSuccess(String url, String data) {
        super.onHttpSuccess(url, data);

        // Dispatch is on the exact request URL, so replies to other requests fall through
        // untouched.
        switch (url){
            case "http://www.voice-server.example:8080/zhongkong/app/upgrade":
                try {
                    Log.i("INFINEON_Activity", "UpgradeActivity: run: responseData = " + data);
                    JSONObject jsonObject = new JSONObject(data);
                    int state = jsonObject.getInt("state");
                    // Only state 1 means an upgrade is offered; any other value sets the flag so
                    // the check is not repeated.
                    if (state == 1){
                        String remark = jsonObject.getString("remark");
                        mAPKVersion = jsonObject.getString("version");
                        mUpgradeUrl = jsonObject.getString("url");
                        // All four keys must be present; a missing one throws JSONException, which
                        // is logged and leaves the flag unset, so the next onStart checks again.
                        mUpgradeFileMD5 = jsonObject.getString("md5");
                        Bundle bundle = new Bundle();
                        bundle.putString("remark", remark);
                        HandlerUtils.sendMessage(mMainHandler, MSG_UPGRADE, bundle);
                    }
                    else {
                        //后台返回说无法升级
                        isUpgrade = true;
                    }
                } catch (JSONException je){
                    Log.e("INFINEON_Activity", "UpgradeActivity: onHttpSuccess: upgrade data parse error !!!");
                    je.printStackTrace();
                }
                break;
        }
    }
}
