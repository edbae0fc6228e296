/*
 * Shows the app version and handles taps on the address and help phone lines. The address tap
 * opens the map screen with a city and the company address string. The phone tap asks for
 * CALL_PHONE through PermissionUtil with request code 2. The annotated callbacks for code 2 either
 * dial the displayed number or offer a dialog that leads to this app's system settings page.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.SystemUtils;

/**
 * 关于Activity
 */
public class AboutActivity extends TitleActivity {

    private static final String TAG = "AboutActivity";

    private TextView mTvVersion;

    private TextView mTvHelpPhone;

    private Dialog enterSettingDialog;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTitleName.setText(getResources().getString(R.string.about_contant_title));

        initView();
        initData();
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);

        switch (view.getId()){
            case R.id.tv_address:
                BaiduMapActivity.actionStart(this, "深圳", getString(R.string.company_address));
                break;
            case R.id.tv_help_phone:
                // Request code 2 links this request to the @PermissionSuccess and @PermissionFail
                // methods that declare requestCode = 2.
                PermissionUtil.needPermission(this, 2, Manifest.permission.CALL_PHONE);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mTvVersion = findViewById(R.id.tv_version);
        mTvHelpPhone = findViewById(R.id.tv_help_phone);
    }

    private void initData(){
        mTvVersion.setText(SystemUtils.getAppVersionName(this));
    }

    @PermissionSuccess(requestCode = 2)
    protected void grantCallPhoneSuccess() {//申请电话权限通过
        Log.i("VOICE_Activity", TAG+": grantPermissionSuccess: call phone permissions get success");
        // Dials the number shown in the help phone view; ACTION_CALL places the call directly,
        // which needs CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mTvHelpPhone.getText().toString()));
        // Checks again that the permission is held; if it is not, nothing is started.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED){
            startActivity(intent);
        }
    }

    @PermissionFail(requestCode = 2)
    protected void grantCallPhoneFail() {//拒绝了电话权限申请
        Log.i("VOICE_Activity", TAG+": grantPermissionFail: call phone permissions get failed");
        AlertDialog.Builder builder = DialogUtils.enterPermissionSetting(this,
                enterPermission,
                "电话权限",
                "为了电话功能能正常使用，请您获取电话权限");
        // The builder can be null, in which case no dialog is shown; a shown dialog is kept in
        // enterSettingDialog.
        if(null != builder){
            enterSettingDialog = builder.show();
        }
    }

    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {//前往权限设置界面
            // Opens this app's details page in system settings so the user can grant the
            // permission there.
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivityForResult(intent,2);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only logs whether each requested permission was granted.
        for(int i=0; i<grantResults.length; i++){
            Log.i("VOICE_Activity", TAG+": onRequestPermissionsResult: is authorization "+permissions[i]+" = "
                    + (grantResults[i]== PackageManager.PERMISSION_GRANTED));
        }
    }
}
