/*
 * Shows a two-column grid for choosing a device type, made of fixed type entries followed by any
 * devices a server scan returns, and passes the chosen entry to the next fragment. On creation it
 * shows the loading view and asks once for scan results. The scan button asks the server to start
 * a scan, then polls for results once a second while a 30-second timeout message waits on the main
 * handler. HTTP callbacks and the poll only post messages, and handleMsg is where the shared list
 * is rebuilt and the spinner is swapped for the grid.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.HomeDevicesBean;
import com.solnodor.voice.config.GlobalConfig;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomGridItemDecoration;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SmartHomeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 设备选择类型: 红外设备、非红外设备
 */
public class DeviceTypeSelectFragment extends BaseFragment {
    protected static final String TAG = "DeviceTypeSelectFragment";

    /**
     * Keys understood by switchView: SCAN_DATA shows the loading animation and SHOW_DATA shows the
     * device grid.
     */
    private static final String SCAN_DATA = "scan_data";
    private static final String SHOW_DATA = "show_data";

    /**
     * Codes for mMainHandler; every one of them ends in handleMsg, which removes any pending
     * timeout first.
     */
    private static final int MSG_NET_WORK_ERROR = 100;
    private static final int MSG_GET_SCAN_DEVICE_SUCCESS = 103;
    private static final int MSG_GET_SCAN_DEVICE_FAILED = 104;
    private static final int MSG_SCAN_DEVICE_TIMEOUT = 105;

    private View mShowData;
    private View mScanData;
    private ImageView mImgLoading;
    private AnimationDrawable mLoading;
    private Button mScanDevice;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private DeviceSelectAdapter mAdapter;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Backing list for the adapter, rebuilt in place by loadData so the adapter can be given the
     * same list object each time.
     */
    private List<HomeDevicesBean> mHomeDevicesBeans;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.select_device_type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData hands the list to the adapter that
        // initView creates.
        mRootView = setContentView(R.layout.fragment_ir_device_type_select);
        initView();
        initData();
        return mRootView;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Any message cancels a pending timeout, so a scan that succeeds, fails or loses the
        // network before 30 s never also reports a timeout.
        mMainHandler.removeMessages(MSG_SCAN_DEVICE_TIMEOUT);
        switch (msg.what) {
            case MSG_NET_WORK_ERROR:
                // On network failure only the fixed type entries remain, so any earlier scanned
                // devices are dropped.
                loadData(null);
                mAdapter.setBodyData(mHomeDevicesBeans);
                switchView(SHOW_DATA);
                //网络不佳
                Toast.makeText(mActivity, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
            case MSG_GET_SCAN_DEVICE_SUCCESS:
                // The list rebuilt here is the fixed types followed by the scanned devices: with 3
                // filter types and 2 found devices the grid shows 5 items, with the found devices
                // at positions 3 and 4.
                loadData((List<HomeDevicesBean>) msg.obj);
                mAdapter.setBodyData(mHomeDevicesBeans);
                switchView(SHOW_DATA);
                break;
            case MSG_GET_SCAN_DEVICE_FAILED:
                loadData(null);
                mAdapter.setBodyData(mHomeDevicesBeans);
                switchView(SHOW_DATA);
                break;
            case MSG_SCAN_DEVICE_TIMEOUT:
                // Stops polling before reporting failure, so a late poll cannot post a success
                // after the grid is already shown.
                cancelPollScanResult();
                HandlerUtils.sendMessage(mMainHandler, MSG_GET_SCAN_DEVICE_FAILED);
                break;
        }
    }

    /**
     * Interrupts a running poll and clears the field, so calling it again, or with no poll
     * scheduled, does nothing.
     */
    private void cancelPollScanResult() {
        if (mPollScanResultFuture != null) {
            mPollScanResultFuture.cancel(true);
            mPollScanResultFuture = null;
        }
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.scan_device:
                switchView(SCAN_DATA);
                // Shows the spinner at once; the server's answer arrives in onHttpSuccess or
                // onHttpFailed under the scan-start key.
                mHttpTask.aSyncStartDeviceScan(mActivity.getTAG(), SmartHomeDevice.getDeviceBrandId(0));
                break;
        }
    }

    @Override
    public void onHttpSuccess(String key, String result) {
        super.onHttpSuccess(key, result);
        switch (key) {
            case "http://api.voice-hub.example:8080/zhongkong/home/scan":
                // Answer to the initial fetch from initView; on success parseScanDevices has
                // already posted the device list.
                if (!parseScanDevices(result)) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_GET_SCAN_DEVICE_FAILED);
                }
                break;
            case "http://api.voice-hub.example:8080/zhongkong/user/home/start/v1": {
                Log.i("VOICE_Fragment", "DeviceTypeSelectFragment: onHttpSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 0 means the scan started. The break inside this if leaves the switch,
                    // so the failure message below is only sent when the status is non-zero or the
                    // JSON cannot be read.
                    if (jsonObject.getInt("status") == 0) {
                        HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_SCAN_DEVICE_TIMEOUT, 30000);//30s超时
                        // The first poll runs after 5 s and then once a second, so about 25 polls
                        // fit before the 30 s timeout fires.
                        mPollScanResultFuture = mScheduledExecutorService.scheduleAtFixedRate(mPollScanResult, 5, 1, TimeUnit.SECONDS);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HandlerUtils.sendMessage(mMainHandler, MSG_GET_SCAN_DEVICE_FAILED);
            }
            break;
        }
    }

    /**
     * Non-null only while polling is scheduled; set from the scan-start answer and cleared by
     * cancelPollScanResult.
     */
    private ScheduledFuture mPollScanResultFuture;
    private Runnable mPollScanResult = new Runnable() {
        @Override
        public void run() {
            // Runs on the scheduled executor, not the main thread. Results reach the UI only
            // through the message that parseScanDevices posts.
            try {
                String result = mHttpTask.syncGetScanDevices();
                // A null parse keeps the poll going until the timeout; the first usable result
                // stops it.
                if (parseScanDevices(result)) {
                    cancelPollScanResult();
                }
            } catch (Exception e) {
                // Catching here matters because scheduleAtFixedRate stops all further runs once a
                // run throws.
                e.printStackTrace();
            }
        }
    };

    private boolean parseScanDevices(String response) {
        boolean result = false;
        // Returns true only when the parser gives a non-null list, and in that case it has already
        // posted that list as a success message; an empty list still counts as success.
        List<HomeDevicesBean> homeDevicesBeans = ParseServerData.parseScanDevices(response);
        if (homeDevicesBeans != null) {
            HandlerUtils.sendMessage(mMainHandler, MSG_GET_SCAN_DEVICE_SUCCESS, homeDevicesBeans);
            result = true;
        }
        return result;
    }

    @Override
    public void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
        switch (key) {
            case "http://api.voice-hub.example:8080/zhongkong/home/scan":
            case "http://api.voice-hub.example:8080/zhongkong/user/home/start/v1":
                // 网络不佳
                HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
                break;
        }
    }

    private void initView() {
        mShowData = mRootView.findViewById(R.id.show_data);
        mScanData = mRootView.findViewById(R.id.scan_data);
        mImgLoading = mRootView.findViewById(R.id.image_loading);
        mLoading = (AnimationDrawable) mImgLoading.getDrawable();

        mScanDevice = mRootView.findViewById(R.id.scan_device);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        // Two columns; the decoration below sets the spacing between grid cells.
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mAdapter = new DeviceSelectAdapter(mActivity, null, R.layout.adapter_smart_home_device_item);
        //设置分割线
        mItemDecoration = new CustomGridItemDecoration(mActivity, 5, 0);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //设置适配器
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HomeDevicesBean item = mAdapter.getItem(position);
                Bundle bd = getParams();
                // Stores the IR type id computed from the item's device type along with the item
                // itself, then writes the bundle back before moving on, so the next fragment can
                // read both.
                bd.putInt("index", SmartHomeDevice.getIrDeviceTypeId(item.getDeviceType()));
                bd.putParcelable("item", item);
                setParams(bd);
                mFragmentCallback.nextFragment(DeviceTypeSelectFragment.this);
            }
        });

        mScanDevice.setVisibility(View.VISIBLE);
        // Starts in the loading state; the first scan-result answer or failure switches it to the
        // grid.
        switchView(SCAN_DATA);
        mHttpTask.aSyncGetScanDevices(mActivity.getTAG());
    }

    private void switchView(String type) {
        // Both views are hidden and the animation stopped first, so at most one view shows; an
        // unknown key leaves both hidden.
        mShowData.setVisibility(View.GONE);
        mScanData.setVisibility(View.GONE);
        mLoading.stop();
        switch (type) {
            case SHOW_DATA:
                mShowData.setVisibility(View.VISIBLE);
                break;
            case SCAN_DATA:
                mScanData.setVisibility(View.VISIBLE);
                mLoading.start();
                break;
        }
    }

    private void initData() {
        // Before any scan answer the grid holds only the fixed type entries.
        mHomeDevicesBeans = new ArrayList<>();
        loadData(null);
        mAdapter.setBodyData(mHomeDevicesBeans);
    }

    private void loadData(List<HomeDevicesBean> beanList) {
        mHomeDevicesBeans.clear();
        // Each filter type becomes a bean with only its device type set; these always come first
        // in the grid, in filter order.
        for (int i = 0; i < GlobalConfig.TYPE_FILTER.length; i++) {
            HomeDevicesBean bean = new HomeDevicesBean();
            bean.setDeviceType(GlobalConfig.TYPE_FILTER[i]);
            mHomeDevicesBeans.add(bean);
        }
        // Null means no scan result, as on failure or at startup, and leaves only the fixed
        // entries.
        if (beanList != null) {
            mHomeDevicesBeans.addAll(beanList);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //若隐藏, 不做处理
        if (!hidden) {
            // On being shown again the grid replaces the loading view, even if a scan poll is
            // still running, and the adapter is rebound to the current list.
            if (mHomeDevicesBeans != null && mAdapter != null) {
                switchView(SHOW_DATA);
                mAdapter.setBodyData(mHomeDevicesBeans);
            }
        }
    }

    /**
     * @description: 加载设备列表适配器
     */
    private class DeviceSelectAdapter extends BaseRecyclerAdapter<HomeDevicesBean, String, String> {

        public DeviceSelectAdapter(Context mContext, List<HomeDevicesBean> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            return new DeviceSelectViewHolder(inflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, HomeDevicesBean data, int position) {
            DeviceSelectViewHolder itemViewHolder = (DeviceSelectViewHolder) holder;
            itemViewHolder.mIvRemove.setVisibility(View.GONE);
            // Rows with an empty or null addrid are treated as plain type entries and show the IR
            // type icon and the raw type string; rows with an addrid show the device type's own
            // icon and name followed by two spaces and the addrid.
            if (TextUtils.isEmpty(data.getAddrid())) {
                itemViewHolder.mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getIrDeviceTypeImgId(data.getDeviceType()));
                itemViewHolder.mTvHomeDeviceName.setText(data.getDeviceType());
            } else {
                itemViewHolder.mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getDeviceTypeImg(data.getDeviceType()));
                itemViewHolder.mTvHomeDeviceName.setText(SmartHomeDevice.getDeviceTypeName(data.getDeviceType()) + "  " + data.getAddrid());
            }
            return true;
        }
    }

    /**
     * Holds the views of one grid cell; the remove icon is always hidden by convertBody.
     */
    class DeviceSelectViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvRemove;
        ImageView mIvHomeDeviceIcon;
        TextView mTvHomeDeviceName;

        public DeviceSelectViewHolder(View itemView) {
            super(itemView);
            mIvRemove = itemView.findViewById(R.id.iv_remove);
            mIvHomeDeviceIcon = itemView.findViewById(R.id.iv_home_device_icon);
            mTvHomeDeviceName = itemView.findViewById(R.id.tv_home_device_name);
        }
    }
}
