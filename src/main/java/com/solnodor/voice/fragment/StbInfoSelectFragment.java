/*
 * Lets the user pick a set-top box's area and operator, then passes the choice on to a brand step.
 * On creation it asks for location permission; once granted, a location listener collects up to
 * five fixes and posts the province, city and district, or a failure text, to mMainHandler.
 * handleMsg turns that, or a pick from the city wheel, into locationShow, which resolves an area
 * id and then an operator list through KookongSDK. Results are copied into the shared mSpList and
 * reported as MSG_UPDATE_OPERATOR_SHOW, so the operator label, the popup list and the brand button
 * are all updated from handleMsg.
 */
package com.solnodor.voice.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.solnodor.voice.R;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.ScreenUtils;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.SpList;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.util.ArrayList;
import java.util.List;

public class StbInfoSelectFragment extends BaseFragment {

    /**
     * The popup and its views and adapter are built lazily on the first showOperatorPop, so until
     * then mOperatorPopupWindow, mLvOperator, mLoadData and mLoadError are null and code touching
     * them checks the window first.
     */
    private View mOperatorPopupView;
    /** 选择运营商的弹出窗口 */
    private PopupWindow mOperatorPopupWindow;
    /** 地址选择器 */
    private CityPickerView mCityPickerView;
    /** 选择运营商的data View */
    private View mLoadData, mLoadError;
    /** 显示选择的城市 */
    private TextView mTvStbAddress;
    /** 显示选择的运营商 */
    private TextView mTvStbOperator;
    /** 运营商下拉列表 */
    private ListView mLvOperator;
    /** 孔氏的运营商列表 */
    private List<SpList.Sp> mSpList;
    /** 运营商列表适配器 */
    private OperatorAdapter mOperatorAdapter;
    /** 运营商列表是否已经获取完 */
    private boolean mHasLoadComplete;
    /** 用户选择的地址对应的城市id */
    private Integer mAreaId;
    /** 当前选中的运营商下标 */
    private int mCurrOperatorIndex = -1;
    /** 品牌 */
    private TextView mSelectBrand;

    /** 地址 */
    private String mProvince = "广东省";
    /**
     * Together with mProvince, these defaults set the city wheel's starting position and are what
     * a retry from the error view queries until a location fix or a wheel pick replaces them.
     */
    private String mCity = "深圳市";
    private String mDistrict = "南山区";

    /** 日志打印tag */
    protected static final String TAG = "StbInfoSelectFragment";

    /** 获取定位成功 */
    private static final int MSG_LOCATION_SUCCESS = 10;
    /** 没有打开GPS */
    private static final int MSG_GPS_DISABLE = 11;
    /** 请求权限失败 */
    private static final int MSG_REQUEST_PERMISSION_FAILED = 12;
    /** 定位失败 */
    private static final int MSG_LOCATION_FAILED = 13;
    /** 刷新运营商弹窗界面 */
    private static final int MSG_UPDATE_OPERATOR_SHOW = 100;

    /** 请求获取位置权限 */
    private static final int REQUEST_CODE_LOCATION = 201;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.stb_info_title);
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.rl_stb_address:
                //选择地址
                showWheel();
                break;
            case R.id.rl_stb_operator:
                //选择运营商
                showOperatorPop(view);
                break;
            case R.id.rl_selector_stb_brand:
                // Brand selection needs a chosen index inside the current list, which a reload for
                // another area may have shortened. A non-empty list only exists after getOperaters
                // succeeded, and that happens after mAreaId was set, so unboxing it below gets a
                // value.
                if (mCurrOperatorIndex != -1 && mCurrOperatorIndex < mSpList.size()) {
                    //选择品牌
                    Bundle bd = getParams();
                    bd.putInt("type", mSpList.get(mCurrOperatorIndex).type);
                    bd.putInt("operater", mSpList.get(mCurrOperatorIndex).spId);
                    bd.putInt("area_id", mAreaId);
                    bd.putString("brand_name", mSpList.get(mCurrOperatorIndex).spName);
                    setParams(bd);
                    // The operator type, id, area id and name are stored with setParams before
                    // nextFragment is called, so they are already in the params when the step
                    // changes.
                    mFragmentCallback.nextFragment(StbInfoSelectFragment.this);
                } else {
                    ToastUtils.showShortToast(mActivity, "请您先选择运营商");
                }
            default:
                break;
        }
    }

    /** 显示运营商弹窗 */
    private void showOperatorPop(View touchView) {
        // The popup is built once and then reused for every later click.
        if (mOperatorPopupWindow == null) {
            initOperatorPop();
        }
        // Refreshing the state before showing makes a popup opened while a request is pending show
        // the loading view, and one opened after a failed load show the retry view.
        showOperatorViewBySpList();
        mOperatorPopupWindow.showAtLocation(touchView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 根据获取数据的状况显示view */
    private void showOperatorViewBySpList() {
        // All three views are hidden first so that exactly one of them is made visible below.
        mLoadError.setVisibility(View.GONE);
        mLvOperator.setVisibility(View.GONE);
        mLoadData.setVisibility(View.GONE);
        // An empty list with mHasLoadComplete set means the last request ended without operators
        // (showOperator sets the flag for success and failure alike), so the retry view shows; an
        // empty list without the flag means a load is still pending.
        if (mSpList.size() <= 0) {
            if (mHasLoadComplete) {
                mLoadError.setVisibility(View.VISIBLE);
            } else {
                mLoadData.setVisibility(View.VISIBLE);
            }
        } else {
            // The adapter reads mSpList directly, so after the callbacks refill the list it only
            // needs a redraw.
            mOperatorAdapter.notifyDataSetChanged();
            mLvOperator.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化运营商弹窗 */
    private void initOperatorPop() {
        mOperatorPopupView = mInflater.inflate(R.layout.pop_listview, null);
        mLvOperator = mOperatorPopupView.findViewById(R.id.list_view);
        mLoadData = mOperatorPopupView.findViewById(R.id.load_data);
        mLoadError = mOperatorPopupView.findViewById(R.id.load_error);
        // The adapter gets the same list instance as mSpList, so clear and addAll in getKKData's
        // callbacks change what it shows.
        mOperatorAdapter = new OperatorAdapter(mSpList);
        mLvOperator.setAdapter(mOperatorAdapter);

        mLvOperator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tap goes through mMainHandler as MSG_UPDATE_OPERATOR_SHOW, whose handler
                // reads the position from arg1, so a selection takes the same path as a finished
                // load.
                HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_OPERATOR_SHOW, position);
                mOperatorPopupWindow.dismiss();
            }
        });

        mLoadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before refreshing swaps the retry view for the loading view
                // while the new request runs; the request is rebuilt from the stored address in
                // the "province-city-district" form that getKKData splits.
                mHasLoadComplete = false;
                showOperatorViewBySpList();
                getKKData(mProvince + "-" + mCity + "-" + mDistrict);
            }
        });

        // The height is two fifths of the screen with integer division first: a 1920 px screen
        // gives 1920 / 5 = 384, times 2 = 768.
        mOperatorPopupWindow = PopupWindowUtils.makePopupWindow(mActivity, mOperatorPopupView, -1, ScreenUtils.getScreenHeight(mActivity) / 5 * 2);
        mOperatorPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
    }

    /** 显示运营商并同时设置品牌 */
    private void showOperator(int index) {
        // Reaching here means a load finished or the user tapped an item, so the popup no longer
        // shows the loading view.
        mHasLoadComplete = true;
        // The index is kept even when out of range: after a reload to a shorter list, say index 3
        // with two entries, the label falls back to the tip text and btnClick's bounds check
        // refuses the brand step.
        mCurrOperatorIndex = index;
        boolean isExistOperator = index >= 0 && mSpList.size() > 0 && index < mSpList.size() && mSpList.get(index) != null;
        mTvStbOperator.setText(isExistOperator ? mSpList.get(index).spName : getResources().getString(R.string.select_operator_tip));
        // An operator of type 1 keeps the brand-selection text, any other type shows the remote
        // pairing text, and with no valid operator the brand-selection text is shown.
        mSelectBrand.setText(!isExistOperator ? R.string.select_brand : mSpList.get(index).type == 1 ? R.string.select_brand : R.string.pair_remote_control);
        // The popup may not have been built yet; its views are only refreshed if it exists.
        if (mOperatorPopupWindow != null) {
            showOperatorViewBySpList();
        }
    }

    /** 选择地址 */
    private void showWheel() {
        // The wheel opens at the current mProvince, mCity and mDistrict, so it starts at the last
        // located or picked address; the pick comes back through the listener set in initView.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")//标题
                .titleTextSize(18)//标题文字大小
                .titleTextColor("#FFFFFF")//标题文字颜色
                .titleBackgroundColor("#FF5555")//标题栏背景色
                .confirTextColor("#B4B4B4")//确定按钮文字颜色
                .confirmText("确定")//确定按钮文字
                .confirmTextSize(16)//确定按钮文字大小
                .cancelTextColor("#B4B4B4")//取消按钮文字颜色
                .cancelText("取消")//取消按钮文字
                .cancelTextSize(16)//取消按钮文字大小
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)//显示级别
                .showBackground(false)//是否显示半透明背景
                .visibleItemsCount(5)//显示item的数量
                .province(mProvince)//默认显示的省份
                .city(mCity)//默认显示省份下面的城市
                .district(mDistrict)//默认显示省市下面的地区数据
                .provinceCyclic(true)//省份滚轮是否可以循环滚动
                .cityCyclic(true)//城市滚轮是否可以循环滚动
                .districtCyclic(true)//地区（县）滚轮是否可以循环滚动
                .drawShadows(true)//滚轮显示模糊效果
                .setLineColor("#FF5555")//中间横线的颜色
                .setLineHeigh(2)//中间横线的高度
                .setShowGAT(true)//是否显示港澳台数据，默认不显示
                .build();

        mCityPickerView.setConfig(cityConfig);
        mCityPickerView.showCityPicker();
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_LOCATION_SUCCESS:
                // The location listener posts a three-element array of province, city and
                // district; the length check guards the indexing.
                String[] address = (String[]) msg.obj;
                if (address.length >= 3)
                    locationShow(address[0], address[1], address[2]);
                break;
            case MSG_REQUEST_PERMISSION_FAILED:
                // On denied permission a dialog is offered whose confirm button opens this app's
                // settings page.
                AlertDialog.Builder permissionBuilder = DialogUtils.enterPermissionSetting(mActivity, enterPermission, "定位权限", "为了定位功能能正常使用，请您获取定位权限");
                showDialog(permissionBuilder);
                break;
            case MSG_LOCATION_FAILED:
                // The failure text is passed alone, so locationShow only displays it, and
                // getKKData, finding fewer than three parts, starts no request.
                locationShow((String) msg.obj);
                break;
            case MSG_GPS_DISABLE:
                AlertDialog.Builder gpsBuilder = DialogUtils.makeOpenGPSDialog(mActivity, enterGPS);
                showDialog(gpsBuilder);
                break;
            case MSG_UPDATE_OPERATOR_SHOW:
                showOperator(msg.arg1);
                break;
            default:
                break;
        }
    }

    /** 显示对话框 */
    private void showDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            // A dialog still showing is dismissed before the field is replaced, so only one
            // settings dialog is on screen and the old one is not left without a reference.
            if (enterSettingDialog != null && enterSettingDialog.isShowing())
                enterSettingDialog.dismiss();
            enterSettingDialog = builder.create();
            enterSettingDialog.show();
        }
    }

    /** 进入设置界面的确定 */
    DialogInterface.OnClickListener enterGPS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 转到手机设置界面，用户设置GPS
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_LOCATION); // 设置完成后返回到原来的界面
        }
    };

    /** 进入权限的设置界面 */
    DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 打开权限设置界面
            Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivityForResult(intent, REQUEST_CODE_LOCATION);
        }
    };

    /** 正在使用的dialog */
    private Dialog enterSettingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContentView(R.layout.fragment_stb_info_select);
        initView();
        // initData creates mSpList, which the popup, the button handler and the SDK callbacks all
        // use, and which stays non-null until onDestroy.
        initData();
        return mRootView;
    }

    private void initView() {
        mTvStbAddress = mRootView.findViewById(R.id.tv_stb_address);
        mTvStbOperator = mRootView.findViewById(R.id.tv_stb_operator);
        mSelectBrand = mRootView.findViewById(R.id.select_brand);
        // A wheel pick feeds the same locationShow as a location fix, so both update the address
        // label and reload the operators.
        mCityPickerView = new CityPickerView();
        mCityPickerView.init(mActivity);
        mCityPickerView.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                //返回结果
                locationShow(province.getName(), city.getName(), district.getName());
            }

            @Override
            public void onCancel() {
                ToastUtils.showLongToast(mActivity, "已取消");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initData() {
        mSpList = new ArrayList<>();
        // Request code 3 ties this request to the @PermissionSuccess and @PermissionFail methods
        // below, which PermissionUtil reaches from onRequestPermissionsResult.
        PermissionUtil.needPermission(this, 3, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting mSpList to null is the signal the SDK callbacks check to drop answers that
        // arrive after destruction.
        mSpList = null;
        mOperatorPopupWindow = null;
        mHasLoadComplete = false;
        mCityPickerView = null;
        mCurrOperatorIndex = -1;
        enterSettingDialog = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each result is only logged here; acting on it is left to PermissionUtil.
        for (int i = 0; i < grantResults.length; i++) {
            Log.i("INFINEON_Fragment", TAG + ": onRequestPermissionsResult: is authorization " + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /** 权限获取成功 */
    @PermissionSuccess(requestCode = 3)
    private void grantPermissionSuccess() {
        Log.i("INFINEON_Fragment", TAG + ": grantPermissionSuccess: location permissions get success");
        loadLocation();
    }

    private void loadLocation() {
        // sdk注册监听定位信息
        mLocationService.registerListener(mListener);
        mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
        mLocationService.start();
    }

    /** 权限获取失败 */
    @PermissionFail(requestCode = 3)
    private void grantPermissionFail() {
        Log.i("INFINEON_Fragment", TAG + ": grantPermissionFail: location permissions get failed");
        // The dialog itself is created in handleMsg, after the message passes through
        // mMainHandler.
        HandlerUtils.sendMessage(mMainHandler, MSG_REQUEST_PERMISSION_FAILED);
    }

    /** 显示地址，并且根据地址获取孔氏的运营商列表信息 */
    private void locationShow(String... address) {
        // With three or more parts the address is remembered for the wheel and for retries and
        // joined with "-"; a single part, as from a location failure, is shown as it is and not
        // stored.
        String addr = null;
        if (address.length >= 3) {
            mProvince = address[0];
            mCity = address[1];
            mDistrict = address[2];
            addr = address[0] + "-" + address[1] + "-" + address[2];
        } else
            addr = address[0];
        mTvStbAddress.setText(addr);
        getKKData(addr);
    }

    /** 获取孔氏的数据 */
    private void getKKData(String cityInfo) {
        // The lookup needs at least three parts: "广东省-深圳市-南山区" splits into three and each goes to
        // the SDK in order, while a one-part text makes this method do nothing.
        String[] contents = cityInfo.split("-");
        if (contents.length >= 3) {
            // The two requests are chained: getOperaters starts only after getAreaId returns an
            // id.
            KookongSDK.getAreaId(contents[0], contents[1], contents[2], new IRequestResult<Integer>() {
                @Override
                public void onSuccess(String msg, Integer areaId) {
                    // Answers that arrive after onDestroy are dropped.
                    if (mSpList == null) {
                        return;
                    }
                    // Kept because btnClick later passes it on as area_id.
                    mAreaId = areaId;
                    KookongSDK.getOperaters(mAreaId, new IRequestResult<SpList>() {
                        @Override
                        public void onSuccess(String s, SpList spList) {
                            if (mSpList == null) {
                                return;
                            }
                            // Clearing before adding replaces the previous area's operators
                            // instead of appending to them.
                            mSpList.clear();
                            mSpList.addAll(spList.spList);
                            Log.i("INFINEON_Fragment", TAG + ": onSuccess: result = " + mSpList.size());
                            // The earlier chosen index is reapplied to the new list, or 0 on the
                            // first load so the first operator is preselected; showOperator copes
                            // with an index beyond the new list's end.
                            HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_OPERATOR_SHOW, mCurrOperatorIndex == -1 ? 0 : mCurrOperatorIndex);
                        }

                        @Override
                        public void onFail(Integer errorCode, String msg) {
                            if (mSpList == null) {
                                return;
                            }
                            mSpList.clear();
                            Log.e("INFINEON_Fragment", TAG + ": onFail: msg = " + msg);
                            // Failure empties the list and posts -1, so showOperator resets the
                            // operator label and the popup, if built, shows the retry view.
                            HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_OPERATOR_SHOW, -1);
                            ToastUtils.showShortToast(mActivity, "运营商列表获取失败！");
                        }
                    });
                }

                @Override
                public void onFail(Integer errorCode, String msg) {
                    if (mSpList == null) {
                        return;
                    }
                    // The area-id failure is handled the same way as an operator-list failure.
                    mSpList.clear();
                    Log.e("INFINEON_Fragment", TAG + ": onFail: msg = " + msg);
                    HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_OPERATOR_SHOW, -1);
                    ToastUtils.showShortToast(mActivity, "运营商列表获取失败！");
                }
            });

        }
    }

    /**
     * 运营商的适配器
     */
    private class OperatorAdapter extends BaseAdapter {

        /**
         * Holds the fragment's mSpList instance, so the callbacks changing that list change this
         * adapter's data.
         */
        private List<SpList.Sp> datas;

        public OperatorAdapter(List<SpList.Sp> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public SpList.Sp getItem(int position) {
            // Out-of-range positions give null instead of throwing; getView indexes directly
            // because the ListView asks only for positions below getCount.
            return position >= 0 && position < getCount() ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then recycled; the holder stored as the tag saves a
            // findViewById on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_operator, null);
                holder.tv_operator_name = convertView.findViewById(R.id.tv_operator_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_operator_name.setText(datas.get(position).spName);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_operator_name;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 成功或者失败后，需要停止定位 */
    private void stopLocation() {
        // Unregistering before stopping keeps further fixes from reaching the listener, and
        // resetting the counter gives a later loadLocation a fresh five tries.
        mLocationService.unregisterListener(mListener);// 注销掉监听
        mLocationNumber = 0;
        mLocationService.stop(); // 停止定位服务
    }

    /** 已收到的定位回调次数 */
    private int mLocationNumber = 0;
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every callback counts, including server errors and fixes with a partial address.
            mLocationNumber++;
            // 错误码167表示服务端定位失败，此时不处理本次定位结果
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                Log.i("INFINEON_Fragment", TAG + ": onReceiveLocation: mLocationNumber = " + mLocationNumber);
                if (null != location.getProvince()) {// 每次定位返回的数据都需要进行非空判断
                    if (null != location.getCity() && null != location.getDistrict()) {
                        // Only a fix with province, city and district all present is posted;
                        // otherwise the listener waits for the next callback.
                        HandlerUtils.sendMessage(mMainHandler, MSG_LOCATION_SUCCESS, new String[]{location.getProvince(), location.getCity(), location.getDistrict()});
                        stopLocation();// 成功或者失败后，需要停止定位
                    }
                }
            }
            // After a success stopLocation has already reset the counter to 0, so this check
            // cannot add a failure on the same callback: four partial fixes followed by a full
            // fifth post only the success.
            if (mLocationNumber >= 5) {// 定位次数达到5次时，返回定位失败
                HandlerUtils.sendMessage(mMainHandler, MSG_LOCATION_FAILED, "定位失败");
                stopLocation();// 成功或者失败后，需要停止定位
            }
        }
    };
}
