/*
 * Shows the devices cached in VoiceApplication as a two-column grid whose last tile opens
 * AddHomeDeviceActivity, and lets the user remove a device after a confirmation dialog. Runnables
 * on mCachedThreadPool do the blocking network work through mHttpTask and report back only by
 * posting MSG_* codes to mMainHandler, so view changes happen in handleMsg. A removal goes from
 * confirm to RemoveRunnable, which submits the delete command and starts status polling. Replies
 * handled in onHttpSuccess then start a RequestDevicesThread reload, and MSG_REMOVE_SUCCESS
 * rebuilds the list from the refreshed cache. mRemoveBean carries the chosen device from the tile
 * tap to the confirm button.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomGridItemDecoration;
import com.solnodor.voice.custom.OnChildViewClickListener;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SmartHomeDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeManagerActivity extends TitleActivity {
    private static final String TAG = "SmartHomeManagerActivity";
    /**
     * Message codes posted by the worker runnables and the HTTP callbacks; handleMsg maps each one
     * to a list refresh, a toast, or both.
     */
    private static final int MSG_REMOVE_SUCCESS = 100;
    private static final int MSG_REMOVE_FAILED  = 101;
    private static final int   MSG_REFRESH_SUCCESS = 102;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;
    private SmartHomeAdapter mAdapter;

    /**
     * Backing list handed to the adapter; refreshList clears and refills it in place from the
     * application-wide cache.
     */
    private List<HomeDeviceBean> mHomeDeviceBeans;
    /**
     * Device picked by the last remove-icon tap; confirmListener reads it, so it must be set
     * before the warning dialog is shown.
     */
    private HomeDeviceBean mRemoveBean;

    private Dialog mWarningDialog;
    private Dialog mWaitDialog;

    private View mNotDevice;


    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message closes the wait dialog first, plain refreshes included, so the spinner
        // does not outlive the result it was waiting for.
        dismissWaitDialog();
        switch (msg.what) {
            case MSG_REMOVE_SUCCESS:
                // Drops any still-queued failure message so a late MSG_REMOVE_FAILED cannot show
                // the poor-network toast after the success toast.
                mMainHandler.removeMessages(MSG_REMOVE_FAILED);
                refreshList();
                Toast.makeText(SmartHomeManagerActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                break;

            case MSG_REMOVE_FAILED:
                Toast.makeText(SmartHomeManagerActivity.this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;

            case MSG_REFRESH_SUCCESS:
                refreshList();
                break;
        }
    }

    /**
     * http 命令请求成功的回调，可进行一些特定的操作，尽量保证方法不要抛出异常
     * @param url 发送请求的 url
     * @param result 请求结果中携带的数据内容
     */

    @Override
    protected void onHttpSuccess(String url, String result) {
        super.onHttpSuccess(url, result);
        // Dispatches on the exact request URL, so these strings must match the ones the requests
        // were sent with; any other URL is ignored.
        switch (url) {

            case "http://api.smarthome.example:8080/zhongkong/home/house/remove":
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The remove reply signals success with 1 in its "state" field; success
                    // reloads the device list with isRemove true, so the reload ends in
                    // MSG_REMOVE_SUCCESS instead of a silent refresh.
                    int state = jsonObject.getInt("state");
                    if (state == 1) {
                        mCachedThreadPool.submit(new RequestDevicesThread(true));
                    } else {
                        HandlerUtils.sendMessage(mMainHandler, MSG_REMOVE_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler, MSG_REMOVE_FAILED);

                }

                break;

            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("SMARTHOME_Activity", "DeviceRemoteControlActivity: onSuccess: QUERY_STATUS " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // The status reply nests two codes: outer "status" 0 means the query itself
                    // worked, and data.status 0 means the device has answered; only then is
                    // polling stopped and the list reloaded. Any other combination does nothing
                    // here.
                    int state = jsonObject.getInt("status");
                    if (state == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            //设备已回复
                            mHttpTask.cancelPollCmdStatus();
                            mCachedThreadPool.submit(new RequestDevicesThread(true));
                            // This break leaves the whole switch, not just the if.
                            break;

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                // A reply on the fail endpoint counts as a failed removal even though the HTTP
                // call itself succeeded.
                HandlerUtils.sendMessage(mMainHandler, MSG_REMOVE_FAILED);
                break;
        }

    }

    /**
     * http 命令请求失败的回调，尽量保证方法不要抛出异常
     * @param url 发送请求的 url
     * @param e   失败时候抛出的异常信息
     */
    @Override
    protected void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        // Failures on the remove and fail endpoints both surface as a failed removal; failures on
        // other URLs, the status poll included, post nothing here.
        switch (url) {

            case "http://api.smarthome.example:8080/zhongkong/home/house/remove":
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                HandlerUtils.sendMessage(mMainHandler,MSG_REMOVE_FAILED);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_home_manager);
        // initView must run first because initData attaches the adapter to the RecyclerView looked
        // up there.
        initView();
        initData();
    }


    private void initView() {
        mTitleName.setText(R.string.home_device);
        mRecyclerView = findViewById(R.id.recycler_view);
        mNotDevice = findViewById(R.id.not_device);

    }

    private void initData() {
        mHomeDeviceBeans = new ArrayList<>();
        // Two columns; the adapter gets no header (layout 0, null data) and reuses the device tile
        // layout as its footer, which convertFooter turns into the add tile.
        mLayoutManager = new GridLayoutManager(this, 2);
        mAdapter = new SmartHomeAdapter(this, R.layout.adapter_smart_home_device_item, mHomeDeviceBeans, 0, null, R.layout.adapter_smart_home_device_item, null);
        mItemDecoration = new CustomGridItemDecoration(this, 5, 0);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildClick(View view, int position) {

                switch (view.getId()) {
                    case R.id.iv_remove:
                        // position is used as an index into mHomeDeviceBeans, the same list the
                        // adapter shows as its body.
                        mRemoveBean = mHomeDeviceBeans.get(position);
                        showWarningDialog();
                        break;

                }

            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last position is the footer add tile, so it opens AddHomeDeviceActivity; on
                // return, onStart reloads the list.
                if (position == mAdapter.getItemCount() - 1) {
                    BaseActivity.actionStart(SmartHomeManagerActivity.this, AddHomeDeviceActivity.class);
                } else {
                    HomeDeviceBean homeDeviceBean = mAdapter.getItem(position);
                    // Only devices whose alias maps to an IR type id (not -1) open the
                    // remote-control screen; taps on other device tiles do nothing.
                    if (SmartHomeDevice.getIrDeviceTypeId(homeDeviceBean.getAlias()) != -1) {
                        Log.i("SMARTHOME_Activity", "RemoveSmartHomeDeviceContent: onItemClick: intent DeviceRemoteControlActivity " + mAdapter.getItem(position).getAttach());
                        DeviceRemoteControlActivity.actionStart(homeDeviceBean.getAlias(), homeDeviceBean.getAttach(), homeDeviceBean.getBrandNumber(), SmartHomeManagerActivity.this);
                    }

                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not only on creation, so coming back from the add or remote
        // screen shows the current server list; false makes it end in a plain MSG_REFRESH_SUCCESS.
        mCachedThreadPool.submit(new RequestDevicesThread(false));
    }

    private void refreshList() {

        // Rebuilds from VoiceApplication's map using only the one fixed group key; when the map or
        // that entry is missing the list ends up empty.
        mHomeDeviceBeans.clear();
        List<HomeDeviceBean> tempList = null;
        if (VoiceApplication.getHomeDeviceBeans() != null) {
            tempList = VoiceApplication.getHomeDeviceBeans().get("酒店");
        }
        if (tempList != null) {
            mHomeDeviceBeans.addAll(tempList);
        }
        if (mAdapter != null) {
            mAdapter.setBodyData(mHomeDeviceBeans);

            // The count includes the footer add tile, so a count of 1 means no devices and the
            // empty-state view is shown; two devices give a count of 3 and hide it.
            if (mAdapter.getItemCount() > 1) {
                mNotDevice.setVisibility(View.GONE);
            } else {
                mNotDevice.setVisibility(View.VISIBLE);
            }
        }
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores the tap when no device was chosen; otherwise swaps the warning dialog for
            // the wait dialog, which handleMsg closes when a result message arrives.
            if (mRemoveBean != null) {
                dismissWarningDialog();
                showWaitDialog();
                removeHomeDevice(mRemoveBean.getAddrid(), mRemoveBean.getSwitchNumber());
            }


        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissWarningDialog();
        }
    };

    private void showWarningDialog() {
        // The dialog is built once and reused for every removal; later calls only show it again.
        if (mWarningDialog == null) {
            mWarningDialog = DialogUtils.makeCustomDialog(SmartHomeManagerActivity.this, "", "确认移除此设备吗？", "确定", "取消", confirmListener, cancelListener).show();
        }
        if (!mWarningDialog.isShowing()) {
            mWarningDialog.show();
        }
    }

    private void dismissWarningDialog() {
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
        }
    }

    private void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(SmartHomeManagerActivity.this, getResources().getString(R.string.delete_ing));
        }

        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();

        }
    }

    private void removeHomeDevice(String addrId, String switchNumber) {
        // The HTTP calls inside are blocking, so they run on the thread pool instead of the UI
        // thread.
        mCachedThreadPool.submit(new RemoveRunnable(addrId, switchNumber));
    }

    private class RemoveRunnable implements Runnable {
        private String addrid;
        private String switchNumber;

        public RemoveRunnable(String addrId, String switchNumber) {
            addrid = addrId;
            this.switchNumber = switchNumber;
        }

        @Override
        public void run() {
            try {
                String param = ParseServerData.packRemoveHomeDeviceData(addrid,switchNumber);
                String result = mHttpTask.syncCommitControlCmd(CmdFactory.deleteHomeDevice(param));
                JSONObject jsonObject = new JSONObject(result);
                // Status 0 means the delete command was accepted, not that it is done; polling
                // under TAG takes over and the runnable returns without posting. Any other status
                // or a JSON error falls through to MSG_REMOVE_FAILED.
                int state = jsonObject.getInt("status");
                if (state == 0) {   //命令提交成功
                    //启动 http 请求轮询命令状态
                    mHttpTask.startPollCmdStatus(TAG);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            HandlerUtils.sendMessage(mMainHandler, MSG_REMOVE_FAILED);
        }
    }

    private class RequestDevicesThread implements Runnable {
        private boolean isRemove;

        public RequestDevicesThread(boolean isRemove) {
            this.isRemove = isRemove;
        }

        @Override
        public void run() {
            // Blocking fetch of the house device list; an empty or null result leaves the
            // previously cached map in place.
            String result = mHttpTask.syncGetHouseSmartDevice();
            if (!TextUtils.isEmpty(result)) {
                VoiceApplication.setHomeDeviceBeans(ParseServerData.parseHomeSmartDevice(result));
            }
            // Posted even when the fetch came back empty, so handleMsg still closes the wait
            // dialog and redraws from whatever the cache holds; isRemove true also brings the
            // delete-success toast.
            HandlerUtils.sendMessage(mMainHandler, isRemove ? MSG_REMOVE_SUCCESS : MSG_REFRESH_SUCCESS);
        }

    }


    /**
     * Grid adapter whose body rows are devices and whose single footer row is the add tile; both
     * use SmartHomeViewHolder over the same item layout.
     */
    private class SmartHomeAdapter extends BaseRecyclerAdapter<HomeDeviceBean, String , String> {
        private OnChildViewClickListener mOnChildViewClickListener;

        public SmartHomeAdapter(Context mContext,  List<HomeDeviceBean> mBodyDatas, int bodyLayoutId) {
            super(mContext,  mBodyDatas, bodyLayoutId);
        }

        public SmartHomeAdapter(Context mContext, int bodyLayoutId, List<HomeDeviceBean> mBodyDatas, int headerLayoutId, String mHeaderData, int footerLayoutId, String footerData) {
            super(mContext, bodyLayoutId, mBodyDatas, headerLayoutId, mHeaderData, footerLayoutId, footerData);

        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyResId, ViewGroup parent) {
            return new SmartHomeViewHolder(inflater.inflate(bodyResId,parent,false));
        }

        @Override
        public RecyclerView.ViewHolder createFooterVH(LayoutInflater inflater, int bodyResId, ViewGroup parent) {
            // The footer layout id passed in initData is the device tile layout, so the same
            // holder type fits it.
            return new SmartHomeViewHolder(inflater.inflate(bodyResId,parent,false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder viewHolder, final HomeDeviceBean data, final int position) {
            SmartHomeViewHolder itemViewHolder = (SmartHomeViewHolder) viewHolder;

            // Holders are reused, so each bind resets every view's visibility instead of relying
            // on the layout defaults.
            itemViewHolder.mTvHomeDeviceSwitch.setVisibility(View.GONE);
            itemViewHolder.mIvRemove.setVisibility(View.VISIBLE);
            itemViewHolder.mTvHomeDeviceName.setVisibility(View.VISIBLE);
            itemViewHolder.mTvHomeDeviceName.setText(data.getAlias());
            // The alias decides the icon: an IR type id of -1 means a regular device whose icon
            // comes from its type number; otherwise the icon comes from the alias and the switch
            // number is shown.
            if (SmartHomeDevice.getIrDeviceTypeId(data.getAlias()) == -1) {
                itemViewHolder.mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getDeviceTypeImg(data.getTypeNumber()));
            } else {
                itemViewHolder.mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getIrDeviceTypeImgId(data.getAlias()));
                //类型 16 的设备不显示开关序号
                if (!TextUtils.equals(data.getTypeNumber(), SmartHomeDevice.getDeviceTypeId(16))) {
                    itemViewHolder.mTvHomeDeviceSwitch.setVisibility(View.VISIBLE);
                    itemViewHolder.mTvHomeDeviceSwitch.setText(String.format(getResources().getString(R.string.switch_number_index),data.getSwitchNumber()));
                }

            }
            if (mOnChildViewClickListener != null) {
                //监听移除按钮的点击
                itemViewHolder.mIvRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnChildViewClickListener.onChildClick(view, position);
                    }
                });
            }

            return true;
        }

        @Override
        public boolean convertFooter(RecyclerView.ViewHolder viewHolder, String data, int position) {
            SmartHomeViewHolder itemViewHolder = (SmartHomeViewHolder) viewHolder;
            // Hides the remove icon and name so the tile shows only the add icon.
            itemViewHolder.mIvRemove.setVisibility(View.GONE);
            itemViewHolder.mTvHomeDeviceName.setVisibility(View.GONE);
            itemViewHolder.mIvHomeDeviceIcon.setImageResource(R.mipmap.ic_room_add);
            return true;
        }


        @Override
        public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClickListener) {
            mOnChildViewClickListener = onChildViewClickListener;
        }
    }

    /**
     * Holds the four views of the device tile layout; used for both body and footer rows.
     */
    class SmartHomeViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvRemove;
        ImageView mIvHomeDeviceIcon;
        TextView mTvHomeDeviceName;
        TextView mTvHomeDeviceSwitch;

        public SmartHomeViewHolder(View itemView) {
            super(itemView);
            mIvRemove = itemView.findViewById(R.id.iv_remove);
            mIvHomeDeviceIcon = itemView.findViewById(R.id.iv_home_device_icon);
            mTvHomeDeviceName = itemView.findViewById(R.id.tv_home_device_name);
            mTvHomeDeviceSwitch = itemView.findViewById(R.id.tv_home_device_switch);
        }
    }
}
