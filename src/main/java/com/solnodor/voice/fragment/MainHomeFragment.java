/*
 * Shows the home tab: a three-row list (smart-home control, purifier control, add device), a
 * filter-life text and a spinning wind-speed icon. Visibility drives loading. onStart, onStop,
 * setUserVisibleHint and pull-to-refresh all go through startOrStopLoadData, which sends the
 * house-device and filter-life requests and starts device-info polling. Replies reach
 * onHttpSuccess or onHttpFailed, are parsed there and are handed to mMainHandler as messages, so
 * handleMsg does the view updates. The rows live in mDatas and are built by loadData from
 * lazyLoadData. The house-device reply later rewrites row 0, so loadData has to have run before
 * that message is handled.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.activity.BaseActivity;
import com.solnodor.voice.activity.DeviceRemoteControlActivity;
import com.solnodor.voice.activity.SmartHomeManagerActivity;
import com.solnodor.voice.bean.DeviceInfoBean;
import com.solnodor.voice.bean.FilterLifeBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomLinearLayoutManager;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.custom.RotateImageView;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PtrFrameLayoutUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.solnodor.voice.utils.VibrateUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHomeFragment extends BaseFragment {

    /**
     * Each reply kind gets its own code, so handleMsg knows which bean type to cast msg.obj to.
     */
    private static final int MSG_FILTER_DATA = 100;
    private static final int MSG_DEVICE_INFO = 101;
    private static final int MSG_NET_WORK_ERROR = 102;
    private static final int MSG_HOUSE_DEVICE_LOAD_SUCCESS = 103;
    /**
     * Keys of each row map, written by getItem and read by HomeAdapter.convertBody; ITEM_IMG holds
     * either a drawable id written as decimal text or a string for Glide to load.
     */
    private static final String ITEM_TAG = "tag";
    private static final String ITEM_TITLE = "title";
    private static final String ITEM_CONTENT = "content";
    private static final String ITEM_IMG = "img";
    protected static final String TAG = "MainHomeFragment";
    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private RecyclerView mRecyclerView;
    private CustomLinearLayoutManager mLayoutManager;
    private HomeAdapter mAdapter;
    /**
     * The same list instance is given to mAdapter and edited in place, then pushed again with
     * setBodyData after each change.
     */
    private List<Map<String, String>> mDatas;
    /**
     * True between a start and a stop in startOrStopLoadData, so repeated visible signals do not
     * send the requests again.
     */
    private boolean mIsLoading;
    private TextView mTimeDesc;
    private RotateImageView mWindSpeed;
    /**
     * Last speed applied by refreshFilterSpeed (0 to 4 are animated). It starts at 0, so a first
     * reading of 0 is skipped by the early return.
     */
    private int mSpeed = 0;


    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.home_fragment_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void btnClick(View v) {
        super.btnClick(v);

        // Taps act only while DeviceRemoteControlActivity.isUsedAirFilter is set. With mSpeed 2 a
        // tap sends speed-up; with mSpeed 3 or 4 it sends close. mSpeed is not changed here; it
        // follows the next polled device info.
        switch (v.getId()) {
            case R.id.wind_speed:
                if (DeviceRemoteControlActivity.isUsedAirFilter) {
                    if (mSpeed >= 3) {
                        mHttpTask.aSyncCommitControlCmd(null, CmdFactory.closeAirFilter());
                    } else {
                        mHttpTask.aSyncCommitControlCmd(null, CmdFactory.airFilterWindSpeedAdd());
                    }

                    VibrateUtils.vSimple(mActivity, 60);
                }
                break;
        }

    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);

        switch (msg.what) {
            case MSG_FILTER_DATA:
                // Filter data ends the pull-to-refresh header; the 10-second timer in
                // onRefreshBegin closes it if no reply comes.
                mPtrClassicFrameLayout.refreshComplete();
                FilterLifeBean lifeBean = (FilterLifeBean) msg.obj;
                Log.i("VOICE_Fragment", TAG + ": handleMsg: FilterLifeBean = " + lifeBean.toString());
                showFilterData(lifeBean);
                break;
            case MSG_DEVICE_INFO:
                DeviceInfoBean infoBean = (DeviceInfoBean) msg.obj;
                refreshFilterSpeed(infoBean.getAirFilterSpeed());
                break;
            case MSG_NET_WORK_ERROR:
                Toast.makeText(mActivity, getResources().getString(R.string.network_load_error), Toast.LENGTH_SHORT).show();
                break;
            case MSG_HOUSE_DEVICE_LOAD_SUCCESS:
                // Reads the list the success callback just stored in VoiceApplication under a
                // fixed group key. A missing key gives null and falls through to the "no device
                // added" text.
                List<HomeDeviceBean> list = VoiceApplication.getHomeDeviceBeans().get("酒店");
                Log.i("VOICE_Fragment", TAG + ": handleMsg: " + VoiceApplication.getHomeDeviceBeans().size());
                StringBuilder titleItem = new StringBuilder();
                String houseDeviceTitle;
                if (list != null) {
                    for (HomeDeviceBean bean : list) {
                        // A separator follows every alias and the trailing one is deleted below,
                        // e.g. aliases TV and AC give "TV、AC、" and then "TV、AC".
                        titleItem.append(bean.getAlias() + "、");
                    }

                    // An empty list leaves titleItem empty and also falls through to the default
                    // text; this inner break skips the default only when at least one alias was
                    // added.
                    if (titleItem.length() > 0) {
                        titleItem = titleItem.delete(titleItem.length() - 1, titleItem.length());
                        houseDeviceTitle = String.format(getResources().getString(R.string.smart_device_infrared), titleItem);
                        // Row 0 is the smart-home row added first by loadData; mDatas must already
                        // be filled, or get(0) throws.
                        mDatas.get(0).put(ITEM_CONTENT, houseDeviceTitle);
                        mAdapter.setBodyData(mDatas);
                        break;
                    }

                }

                houseDeviceTitle = String.format(getResources().getString(R.string.smart_device_infrared), getResources().getString(R.string.not_add_device));
                mDatas.get(0).put(ITEM_CONTENT, houseDeviceTitle);
                mAdapter.setBodyData(mDatas);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mIsViewCreated is set only after initView has found and wired every view.
        mIsShowTitle = true;
        mRootView = setContentView(R.layout.fragment_home_main);
        initView();
        mIsViewCreated = true;
        return mRootView;
    }


    private void initView() {
        mPtrClassicFrameLayout = mRootView.findViewById(R.id.ptr_classic_frame_layout);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mTimeDesc = mRootView.findViewById(R.id.time_desc);
        mWindSpeed = mRootView.findViewById(R.id.wind_speed);
        mDatas = new ArrayList<>();
        mLayoutManager = new CustomLinearLayoutManager(mRecyclerView);
        mLayoutManager.setNeedScroll(false);
        mAdapter = new HomeAdapter(mActivity, mDatas, R.layout.smart_item);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        //设置条目的点击
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions follow the order in which loadData adds rows: 0 opens the smart-home
                // manager, 1 opens the purifier remote control, 2 opens add-device with -1 and
                // null.
                switch (position) {
                    case 0:
                        BaseActivity.actionStart(mActivity, SmartHomeManagerActivity.class);
                        break;
                    case 1:
                        DeviceRemoteControlActivity.actionStart("净化器控制", "", "", mActivity);
                        break;
                    case 2:
                        AddHomeDeviceActivity.actionStart(mActivity, -1, null);
                        break;
                    default:
                        break;
                }
            }
        });

        PtrFrameLayoutUtils.initPtrAndSetHeader(mActivity, mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Forced, so a pull reloads even while mIsLoading is already true.
                startOrStopLoadData(true, true);

                // Closes the refresh header after 10 seconds in every case; a filter-life reply
                // can close it earlier through MSG_FILTER_DATA.
                mPtrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout.refreshComplete();
                    }
                }, 10000);
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();
        // Loads only if the user-visible hint is true at start; otherwise setUserVisibleHint
        // starts loading later.
        startOrStopLoadData(getUserVisibleHint(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop clears mIsLoading, so the next visible onStart requests fresh data.
        startOrStopLoadData(false, false);
    }


    /**
     * Loading starts only on a change from hidden to visible, tracked by mIsLoading, so repeated
     * visible calls from onStart and setUserVisibleHint do not request twice. isForce
     * (pull-to-refresh) reloads even while already loading. Synchronized because it is entered
     * from lifecycle callbacks, the visibility hint and the refresh handler.
     */
    private synchronized void startOrStopLoadData(boolean isVisible, boolean isForce) {
        if (isVisible) {
            // In this branch isVisible is already true, so the test reduces to "not loading, or
            // forced".
            if ((isVisible && mIsLoading == false) || isForce) {
                //只有在用户可见时才可以请求数据
                Log.i("VOICE_Fragment", TAG + ": startOrStopLoadData: start loading data....");
                // Each reply is matched by its request key in onHttpSuccess; polling keeps
                // delivering device info until stopPollDeviceInfo.
                mHttpTask.aSyncGetHouseSmartDevice(mActivity.getTAG());
                mHttpTask.getFilterLife(mActivity.getTAG());
                mHttpTask.startPollDeviceInfo();
                mIsLoading = true;
            }
        } else {
            //不可见状态只要置为false即可

            if (isVisible == false && mIsLoading) {
                Log.i("VOICE_Fragment", TAG + ": startOrStopLoadData: stop load data....");
                // When DeviceRemoteControlActivity is on top of the stack, polling keeps running
                // so that screen still gets device info; mIsLoading is cleared either way.
                if (ActivityContorller.isActivityStackTop(mActivity, DeviceRemoteControlActivity.class)) {
                } else {
                    mHttpTask.stopPollDeviceInfo();
                }
                mIsLoading = false;
            }
        }
    }


    /**
     * Maps speed 1 to 4 to animation arguments 1500, 800, 400 and 100, smaller for faster speeds;
     * 0 only pauses. Other values still update mSpeed but leave the icon as it is. The early
     * return avoids restarting the animation each time polling repeats the same speed.
     */
    private void refreshFilterSpeed(int speed) {
        if (mSpeed == speed) return;
        mSpeed = speed;

        switch (speed) {
            case 0:
                // Every case pauses first, so a change of speed restarts the rotation with the new
                // argument.
                mWindSpeed.pauseAnim();
                break;
            case 1:
                mWindSpeed.pauseAnim();
                mWindSpeed.startAnim(1500);
                break;
            case 2:
                mWindSpeed.pauseAnim();
                mWindSpeed.startAnim(800);
                break;
            case 3:
                mWindSpeed.pauseAnim();
                mWindSpeed.startAnim(400);
                break;
            case 4:
                mWindSpeed.pauseAnim();
                mWindSpeed.startAnim(100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tab switches start or stop loading in the same way as onStart and onStop.
        startOrStopLoadData(isVisibleToUser, false);
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Builds the rows on the base class's lazy-load call; this has to happen before
        // MSG_HOUSE_DEVICE_LOAD_SUCCESS is handled, because that message edits row 0.
        loadData();
    }

    private void loadData() {
        // Clearing first stops repeated lazy loads from appending duplicate rows.
        mDatas.clear();

        //添加智能设备控制
        mDatas.add(getItem(getResources().getString(R.string.smart_home_contorl),
                "", String.format(getResources().getString(R.string.smart_device_infrared), getResources().getString(R.string.not_add_device)), R.drawable.home_remote_contorl + ""));
        //添加净化器控制
        mDatas.add(getItem(getResources().getString(R.string.air_clean), "", getResources().getString(R.string.clean_contorl), R.drawable.home_device + ""));
        //添加增加控制设备
        mDatas.add(getItem(getResources().getString(R.string.add_device), "", getResources().getString(R.string.home_device), R.drawable.home_add + ""));

        // The adapter receives the same list object it was built with.
        mAdapter.setBodyData(mDatas);
    }


    /**
     * All four values are strings so that one map type can hold a row; drawable ids are converted
     * with + "" and parsed back in convertBody.
     */
    private Map<String, String> getItem(String itemTag, String itemTitle, String itemContent, String itemImg) {
        Map<String, String> map = new HashMap<>();
        map.put(ITEM_TAG, itemTag);
        map.put(ITEM_TITLE, itemTitle);
        map.put(ITEM_CONTENT, itemContent);
        map.put(ITEM_IMG, itemImg);
        return map;
    }


    private void showFilterData(FilterLifeBean lifeBean) {

        // Switches on the status string set by ParseServerData; any other status leaves mTimeDesc
        // unchanged.
        switch (lifeBean.getMsg()) {
            case "parse_success_but_data_is_null":
                mTimeDesc.setText(Html.fromHtml("<font color=#FF0000>未获取到您的滤芯信息<br />可联系客服进行确认是否授权</font>"));
                break;
            case "data_parse_error":
                mTimeDesc.setText(Html.fromHtml("<font color=#FF0000>您当前网络可能不太好<br />获取信息失败</font>"));
                break;
            case "device_off_line":
                mTimeDesc.setText(Html.fromHtml("<font color=#FF0000>您的设备已离线<br />无法获取信息</font>"));
                break;
            case "data_parse_success":
                // Both values are in hours. If the used time is at or past the total, the filter
                // is reported as spent.
                long usedTime = TimeUtils.filterTimeCalc(lifeBean, "hour");
                long totalTime = TimeUtils.millisecondTransform(lifeBean.getTotalTime(), "hour");
                if (totalTime <= usedTime) {
                    mTimeDesc.setText(Html.fromHtml("<font color=#FF0000>您的机器滤芯寿命已到<br />请尽快更换滤芯</font>"));
                } else {
                    String color;
                    // Colour depends on the share used: under 30% green, under 80% yellow,
                    // otherwise red. With a total of 1000 h: 250 used is green and shows 750 left,
                    // 500 used is yellow, and 900 used is red.
                    if (usedTime < totalTime * 0.3) {
                        color = "#00FF00";
                    } else if (usedTime < totalTime * 0.8) {
                        color = "#FFFF00";
                    } else {
                        color = "#FF0000";
                    }
                    // clear_desc takes four arguments in order: remaining hours, total hours, a
                    // line break and used hours. Each number is wrapped in font tags for
                    // Html.fromHtml.
                    mTimeDesc.setText(Html.fromHtml(String.format(mActivity.getResources().getString(
                            R.string.clear_desc), "<font color=" + color + ">" + (totalTime - usedTime) + "</font>",
                            "<font>" + totalTime + "</font>", "<br />", "<font color=" + color + ">" + usedTime + "</font>")));
                }
                break;
        }
    }


    @Override
    public void onHttpSuccess(String httpKey, String str) {
        super.onHttpSuccess(httpKey, str);
        // httpKey is the request URL. Only these three keys are handled here; other keys go only
        // to the base class. Parsing happens in this callback and only the resulting bean goes to
        // the handler.
        switch (httpKey) {
            case "http://api.voice.example:8080/zhongkong/device/usemsg/filterMsg":
                FilterLifeBean lifeBean = ParseServerData.parseFilterData(str);
                HandlerUtils.sendMessage(mMainHandler, MSG_FILTER_DATA, lifeBean);
                break;
            case "http://api.voice.example:8080/zhongkong/cellphone/info/device/info":
                DeviceInfoBean infoBean = ParseServerData.parseDeviceInfo(str);
                HandlerUtils.sendMessage(mMainHandler, MSG_DEVICE_INFO, infoBean);
                break;
            case "http://api.voice.example:8080/zhongkong/home/listHouseDevice":
                Log.i("VOICE_Fragment", TAG + ": onHttpSuccess: " + str);
                // Stored in VoiceApplication before the message is sent, because handleMsg reads
                // the list from there and not from the message.
                VoiceApplication.setHomeDeviceBeans(ParseServerData.parseHomeSmartDevice(str));
                HandlerUtils.sendMessage(mMainHandler, MSG_HOUSE_DEVICE_LOAD_SUCCESS);
                break;
        }

    }

    @Override
    public void onHttpFailed(String httpKey, Exception e) {
        super.onHttpFailed(httpKey, e);
        // Only a house-device failure shows a toast. For other failed requests the refresh header
        // is closed by the 10-second timer.
        switch (httpKey) {
            case "http://api.voice.example:8080/zhongkong/home/listHouseDevice":
                HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
                break;
        }
    }

    /**
     * Binds each row map to a smart_item view through HomeViewHolder.
     */
    private class HomeAdapter extends BaseRecyclerAdapter<Map<String, String>, String, String> {

        public HomeAdapter(Context mContext, List<Map<String, String>> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            // 必须返回 HomeViewHolder
            return new HomeViewHolder(inflater.inflate(layoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, Map<String, String> data, int position) {
            // The cast holds because createBodyVH creates a HomeViewHolder for every body item.
            HomeViewHolder itemViewHolder = (HomeViewHolder) holder;
            //绑定data(数据)到holder(视图)
            itemViewHolder.itemTag.setText(data.get(ITEM_TAG));
            // A null or empty value hides its text view instead of leaving a blank line.
            itemViewHolder.itemTag.setVisibility(TextUtils.isEmpty(data.get(ITEM_TAG)) ? View.GONE : View.VISIBLE);
            itemViewHolder.itemTitle.setText(data.get(ITEM_TITLE));
            itemViewHolder.itemTitle.setVisibility(TextUtils.isEmpty(data.get(ITEM_TITLE)) ? View.GONE : View.VISIBLE);
            itemViewHolder.itemContent.setText(data.get(ITEM_CONTENT));
            itemViewHolder.itemContent.setVisibility(TextUtils.isEmpty(data.get(ITEM_CONTENT)) ? View.GONE : View.VISIBLE);

            // ITEM_IMG is tried first as a resource id; text that is not a number is passed to
            // Glide as a string. Disk caching is off on both paths.
            try {
                int imgId = Integer.parseInt(data.get(ITEM_IMG));
                Glide.with(mActivity).load(imgId).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.itemImg);
            } catch (NumberFormatException nfe) {
                Glide.with(mActivity).load(data.get(ITEM_IMG)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.itemImg);
            }
            //设置监听回调
            itemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Passes the position captured at bind time, which matches loadData's row
                        // order because rows are only cleared and appended in that order.
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            return false;
        }
    }


    /**
     * Holds the five child views of one smart_item row, found once when the holder is created.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView itemImg;
        TextView itemTag;
        TextView itemTitle;
        TextView itemContent;


        public HomeViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            itemImg = itemView.findViewById(R.id.item_img);
            itemTag = itemView.findViewById(R.id.item_tag);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemContent = itemView.findViewById(R.id.item_content);
        }
    }


}
