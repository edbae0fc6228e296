/*
 * Builds the app's dialogs: a wait dialog that cannot be cancelled, a settings prompt whose
 * negative button only dismisses, two custom dialogs whose buttons call caller-supplied view
 * listeners, an upgrade dialog, a dialog around a caller view and a GPS prompt. Most methods
 * return an AlertDialog.Builder, so the caller can still adjust it before calling create or show.
 * createWaitDialog and makeUpgradeDialog return dialogs that are already built. Each call inflates
 * a fresh layout with a null parent and hands it to the builder, and no state is kept between
 * calls.
 */
package com.solnodor.voice.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnodor.voice.R;

public class DialogUtils {
    /**
     * 制作一个等待对话框
     */
    public static Dialog createWaitDialog(Context context, String tipText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View loadView = inflater.inflate(R.layout.loading_dialog, null);
        TextView tipTextView = loadView.findViewById(R.id.tipTextView);

        tipTextView.setText(tipText);
        dialogBuilder.setView(loadView);
        // With cancelable set to false, neither the back key nor a touch outside closes the
        // dialog, so whoever shows it must dismiss the returned dialog itself when the wait ends.
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    /**
     * 制作一个进入权限页面的对话框
     */
    public static AlertDialog.Builder enterPermissionSetting(Context context, DialogInterface.OnClickListener positiveListener, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Only the positive action is defined by the caller; the negative button does nothing but
        // dismiss.
        dialog.setPositiveButton("设置", positiveListener);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 输入对话框尚未实现，始终返回null
     */
    public static AlertDialog.Builder makeInputDialog(Context context, String title) {
        return null;
    }

    /**
     * 制作一个自定义提示对话框
     */
    public static AlertDialog.Builder makeCustomDialog(Context context, String title, String tip, String connection, String exit,
                                                       View.OnClickListener connectionListener, View.OnClickListener exitListener) {
        // The two actions are plain TextViews with View.OnClickListener rather than dialog
        // buttons, so a click does not close the dialog; the listener must dismiss the dialog the
        // caller created from this builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.dialog_tip, null);
        TextView tvTitle = inflate.findViewById(R.id.tv_title);
        View titleView = inflate.findViewById(R.id.title_view);
        TextView tvTip = inflate.findViewById(R.id.tv_tip);
        TextView tvExit = inflate.findViewById(R.id.tv_exit);
        View buttonSplit = inflate.findViewById(R.id.button_split);
        TextView tvConnection = inflate.findViewById(R.id.tv_connection);

        // An empty or null title hides both the title text and its separate title view, so the tip
        // sits at the top of the layout.
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        tvTip.setText(TextUtils.isEmpty(tip) ? "" : tip);

        // Default labels are set here, but an empty exit always hides its button below, so the
        // exit default never shows. The connection default shows only when both labels are empty.
        tvExit.setText(TextUtils.isEmpty(exit) ? "Cancel" : exit);
        tvConnection.setText(TextUtils.isEmpty(connection) ? "Confim" : connection);

        // Each branch hides the button whose label is empty, along with the split line. If both
        // labels are empty, only the connection button remains. If both are set, both buttons and
        // the split stay visible.
        if (TextUtils.isEmpty(exit) && TextUtils.isEmpty(connection)) {
            tvExit.setVisibility(View.GONE);
            buttonSplit.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(exit)) {
            tvExit.setVisibility(View.GONE);
            buttonSplit.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(connection)) {
            tvConnection.setVisibility(View.GONE);
            buttonSplit.setVisibility(View.GONE);
        }

        // Listeners are attached even to hidden buttons; a view set to GONE receives no clicks, so
        // they simply never fire.
        tvExit.setOnClickListener(exitListener);
        tvConnection.setOnClickListener(connectionListener);
        builder.setView(inflate);
        return builder;
    }

    /**
     * 制作一个升级对话框
     */
    public static AlertDialog makeUpgradeDialog(Context context, String newVersion, String upgradeDetail,
                                                View.OnClickListener cancelListener, View.OnClickListener ensureListener) {
        // upgradeDetail must not be null, since replace is called on it. Each "&" becomes a line
        // break, so "fix&speed" is shown on two lines.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = View.inflate(context, R.layout.dialog_check_upgrade, null);
        TextView tvUpgradeVersion = inflate.findViewById(R.id.tv_upgrade_version);
        TextView tvUpgradeDetail = inflate.findViewById(R.id.tv_upgrade_detail);
        Button btnCancel = inflate.findViewById(R.id.btn_upgrade_cancel);
        Button btnOk = inflate.findViewById(R.id.btn_upgrade_ensure);

        tvUpgradeVersion.setText(newVersion);
        tvUpgradeDetail.setText(upgradeDetail.replace("&", "\n"));

        btnCancel.setOnClickListener(cancelListener);
        btnOk.setOnClickListener(ensureListener);

        builder.setView(inflate);

        AlertDialog dialog = builder.create();
        // The window exists only after create. Replacing its background with transparent leaves
        // only the inflated layout drawn, without the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Wraps any view the caller has already built; nothing is inflated or wired here.
     */
    public static AlertDialog.Builder makeCustomDialog(Context context, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        return builder;
    }

    /**
     * 判断GPS是否打开
     *
     * @return GPS未打开时返回提示对话框，否则返回null
     */
    public static AlertDialog.Builder makeOpenGPSDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder dialog = null;
        // Only the GPS provider is checked, so the prompt is still built when other location
        // providers are on.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            dialog = new AlertDialog.Builder(context);
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("为了获取定位服务，请先打开GPS");
            dialog.setPositiveButton("设置", positiveListener);
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }
}
