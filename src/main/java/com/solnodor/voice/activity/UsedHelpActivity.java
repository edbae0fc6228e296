/*
 * Shows a list of help topics read from a string array and opens DeviceHelpActivity with the
 * tapped position. It also lets the user call the number shown in the tv_phone view. onCreate
 * finds the RecyclerView first and only then wires the adapter, layout manager and divider to it.
 * Tapping the phone view asks for CALL_PHONE with request code 2. The annotated success handler
 * dials the number taken from that view's text, and the fail handler offers the app settings page.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;

import java.util.Arrays;
import java.util.List;

public class UsedHelpActivity extends TitleActivity {

    private static final String TAG = "UsedHelpActivity";

    /**   data  **/
    private List<String> mHelpItems;

    /**   RecyclerView  **/
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private UsedHelpAdapter mAdapter;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_used_help);
        mTitleName.setText(getResources().getString(R.string.help_contant_title));

        // initView must run before initData, since initData uses mRecyclerView, which would
        // otherwise still be null.
        initView();

        initData();
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);

        // Only tv_phone is handled here after the parent's handling; other ids fall through.
        switch (v.getId()){
            case R.id.tv_phone:
                // Request code 2 ties this request to grantCallPhoneSuccess and grantCallPhoneFail
                // below.
                PermissionUtil.needPermission(this, 2, Manifest.permission.CALL_PHONE);
                break;
        }
    }

    private void initData() {
        // Arrays.asList gives a fixed-size list backed by the array, so the adapter's list cannot
        // grow or shrink.
        mHelpItems = Arrays.asList(getResources().getStringArray(R.array.used_help));
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new UsedHelpAdapter(this, mHelpItems, R.layout.used_help_item);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is passed unchanged, so the order of the string array decides which
                // help page opens; tapping the first row passes 0.
                DeviceHelpActivity.actionStart(UsedHelpActivity.this, position);
            }
        });
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * 进入权限设置界面监听器
     */
    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            Uri packageURI = Uri.parse("package:"+getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            // Leads the user to this app's details page in system settings, where the permission
            // can be granted by hand.
            startActivityForResult(intent, 2);
        }
    };

    //权限对话框
    private Dialog enterSettingDialog;

    @PermissionSuccess(requestCode = 2)
    protected void grantCallPhoneSuccess() {
        Log.i("INFINEON_Activity", "UsedHelpActivity: grantPermissionSuccess: call phone permissions get success");
        /*拨打电话*/

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (((TextView)findViewById(R.id.tv_phone)).getText().toString())));
        // ACTION_CALL needs CALL_PHONE, so the grant is checked again right before starting; the
        // number is read from tv_phone at call time, e.g. text 12345 becomes tel:12345.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            startActivity(intent);
    }

    @PermissionFail(requestCode = 2)
    protected void grantCallPhoneFail() {
        Log.i("INFINEON_Activity", "UsedHelpActivity: grantPermissionFail: call phone permissions get failed");
        /**
         * 弹窗提醒用户开启权限
         */
        AlertDialog.Builder builder = DialogUtils.enterPermissionSetting(this, enterPermission, "电话权限", "为了电话功能能正常使用，请您获取电话权限");
        if (builder != null){
            // A new dialog is built on every failure and replaces the one held in the field
            // without dismissing it.
            enterSettingDialog = builder.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Logs each permission with its grant result; both arrays are indexed together.
        for (int i = 0; i < grantResults.length; i++){
            Log.i("INFINEON_Activity", "UsedHelpActivity: onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
    }

    /**
     * 帮助栏Adapter
     */
    private class UsedHelpAdapter extends BaseRecyclerAdapter<String, String, String> {
        public UsedHelpAdapter(Context mContext, List<String> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            // attachToRoot is false so that RecyclerView adds the row to the parent itself.
            return new UsedHelpViewHolder(inflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, String bodyData, int position) {
            UsedHelpViewHolder itemViewHolder = (UsedHelpViewHolder) holder;
            itemViewHolder.mTvItemText.setText(bodyData);
            return true;
        }
    }

    /**
     * Keeps the row's TextView so convertBody does not have to look it up on every bind.
     */
    class UsedHelpViewHolder extends RecyclerView.ViewHolder{
        TextView mTvItemText;

        public UsedHelpViewHolder(View itemView) {
            super(itemView);

            mTvItemText = itemView.findViewById(R.id.tv_item_text);
        }
    }
}
