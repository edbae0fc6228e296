/*
 * Lets the user pick a city for a weather command. A pooled task reads city names from an asset
 * text file into a list that starts with a current-location entry, then messages the handler,
 * which gives the list to the adapter and starts location. Location results come back as handler
 * messages that rename the first row. Tapping a city, or a located entry, writes its name into the
 * "weather" param of the bean in the fragment params and goes back. A letter side bar scrolls to
 * the first matching city, and a search box filters rows by letter or name.
 */
package com.solnodor.voice.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.bean.CommonBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.HintSideBar;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.custom.SideBar;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryWeatherFragment extends BaseFragment {

    /**
     * The LOCATION_* values are the states of mLocationState and decide what a tap on the location
     * row does; the MSG_* values are the what codes handled in handleMsg.
     */
    private static final int LOCATION_NORMAL = 0;
    private static final int LOCATION_SUCCESS = 1;
    private static final int LOCATION_FAILED = 2;
    private static final int MSG_REFRESH_DATA = 100;
    private static final int MSG_LOCATION_SUCCESS = 101;
    private static final int MSG_LOCATION_FAILED = 102;
    /**
     * Only handleMsg changes this, so until a location result arrives a tap on the location row
     * just shows the "locating" toast.
     */
    private int mLocationState = LOCATION_NORMAL;
    private boolean mPermissionState = false;
    protected static final String TAG = "QueryWeatherFragment";
    private RecyclerView mRecyclerView;
    private HintSideBar mHintSideBar;
    private LinearLayoutManager mLayoutManager;
    /**
     * mDatas is the full list with the location entry (id -100) at index 0; mSearchDatas is reused
     * for each search result.
     */
    private List<CommonBean> mDatas;
    private List<CommonBean> mSearchDatas;
    private CityAdapter mAdapter;
    private EditText mCitySearch;
    /**
     * Set by the loading task once mDatas is filled; search filtering and location text updates do
     * nothing until then.
     */
    private boolean mIsLoadDataComplete = false;

    public QueryWeatherFragment() {
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.select_city);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // MSG_REFRESH_DATA starts location only after the list reaches the adapter, so a later
        // result has a location row to rename.
        switch (msg.what) {
            case MSG_REFRESH_DATA:
                mAdapter.setBodyData(mDatas);
                startLocation();
                break;
            case MSG_LOCATION_SUCCESS:
                mLocationState = LOCATION_SUCCESS;
                // The listener packs {province, city, district}, so index 1 is the city:
                // {"Guangdong", "Shenzhen", "Nanshan"} shows "Shenzhen".
                String[] address = (String[]) msg.obj;
                if (mIsLoadDataComplete && mAdapter != null) {
                    mAdapter.setLocationViewText(address[1]);
                }
                break;
            case MSG_LOCATION_FAILED:
                mLocationState = LOCATION_FAILED;
                // A failure shows the fail text in the location row; a later tap on it then calls
                // startLocation again.
                if (mIsLoadDataComplete && mAdapter != null) {
                    mAdapter.setLocationViewText(getResources().getString(R.string.location_fail));
                }
            default:
                break;
        }
    }

    /**
     * Runs on mCachedThreadPool. mDatas is still null when initData builds the adapter, so the
     * list reaches the adapter only through the MSG_REFRESH_DATA message sent at the end.
     */
    private Runnable mLoadData = new Runnable() {
        @Override
        public void run() {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            // Clearing first means a second run rebuilds the list instead of appending duplicate
            // cities.
            mDatas.clear();
            //首项为当前位置，先加上
            CommonBean itemBean = new CommonBean();
            // The id -100 marks the location entry; the click handler, the search filter, the
            // adapter binding and getFirstPositionByChar all test for it.
            itemBean.setId(-100);
            itemBean.setName(getResources().getString(R.string.get_location_info));
            mDatas.add(itemBean);
            String cityStr = FileUtils.readAssetsTxt(mActivity, "city.txt");
            // One city per line, each trimmed, so lines ending in "\r\n" leave no stray carriage
            // return in the names.
            String[] cityArr = cityStr.split("\n");
            for (String str : cityArr) {
                CommonBean tempBean = new CommonBean();
                tempBean.setName(str.trim());
                mDatas.add(tempBean);
            }
            mIsLoadDataComplete = true;
            HandlerUtils.sendMessage(mMainHandler, MSG_REFRESH_DATA);
        }
    };

    /**
     * Counts callbacks since the last success or failure report, across restarts.
     */
    private int mLocationNumber = 0;
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Every callback counts, including ones with no usable address. Four fixes without a
            // district and a fifth without one make 5 and report failure; a complete address
            // resets the count to 0 first, so the check below does not fire on that callback.
            mLocationNumber++;
            // Server-error results are skipped, but they still count toward the five.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                Log.i("INFINEON_Fragment", "StbInfoSelectFragment: onReceiveLocation: mLocationNumber = " + mLocationNumber);
                if (bdLocation.getProvince() != null && bdLocation.getCity() != null && bdLocation.getDistrict() != null) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_LOCATION_SUCCESS, new String[]{bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict()});
                    mLocationNumber = 0;
                    mLocationService.stop();
                }
            }
            //定位多次未成功则视为失败
            if (mLocationNumber >= 5) {
                HandlerUtils.sendMessage(mMainHandler, MSG_LOCATION_FAILED);
                mLocationNumber = 0;
                mLocationService.stop();
            }
        }
    };

    /**
     * Registers mListener, applies the default client options and starts the service; the first
     * run comes from MSG_REFRESH_DATA and a retry from a tap on a failed location row.
     */
    private void startLocation() {
        mLocationService.registerListener(mListener);
        mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
        mLocationService.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView and initData read mRootView, so it must be inflated before either runs.
        mRootView = mInflater.inflate(R.layout.fragment_query_weather, null);
        initView();
        // Request code 3 ties this request to the @PermissionSuccess and @PermissionFail methods,
        // which PermissionUtil calls from onRequestPermissionsResult. Location start does not wait
        // for the answer.
        PermissionUtil.needPermission(this, 3, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        initData();
        return mRootView;
    }

    private void initView() {
        mCitySearch = mRootView.findViewById(R.id.city_search);
        mRecyclerView = mRootView.findViewById(R.id.recyclerview_public);
        mHintSideBar = mRootView.findViewById(R.id.hint_side_bar);
    }

    private void initData() {
        mAdapter = new CityAdapter(mActivity, mDatas, R.layout.item_city_layout);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is set before the task is submitted, so the refresh message always finds
        // mAdapter.
        mCachedThreadPool.submit(mLoadData);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //根据pos获取对应city
                CommonBean cityBean = mAdapter.getItem(position);
                // A null item is only logged; nothing is saved.
                if (cityBean == null) {
                    Log.e("INFINEON_Fragment", "QueryWeatherFragment: onItemClick: city get error !!!!");
                } else if (cityBean.getId() == -100) {
                    //点击了Location Info
                    if (mLocationState == LOCATION_FAILED) {
                        //重新定位
                        startLocation();
                    } else if (mLocationState == LOCATION_SUCCESS) {
                        //保存定位
                        saveLocation(cityBean.getName());
                    } else {
                        //正在定位
                        Toast.makeText(mActivity, getResources().getString(R.string.locationing), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //点击其他city(保存位置信息并退出)
                    saveLocation(cityBean.getName());
                }
            }
        });
        mHintSideBar.setOnChooseLetterChangedListener(new SideBar.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                // The side bar passes a string and only its first character is used; '#' jumps to
                // row 0, and -1 (no city with that head letter) leaves the scroll position
                // unchanged.
                int position = mAdapter.getFirstPositionByChar(s.charAt(0));
                if (position != -1) {
                    mLayoutManager.scrollToPosition(position);
                }
            }

            @Override
            public void onNoChooseLetter() {

            }
        });
        mCitySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is filtered while the city list is still loading.
                if (!mIsLoadDataComplete) {
                    return;
                }
                // Clearing the text shows the full list again, location entry included.
                if (s.length() <= 0) {
                    mAdapter.setBodyData(mDatas);
                } else {
                    if (mSearchDatas == null) {
                        mSearchDatas = new ArrayList<>();
                    }
                    mSearchDatas.clear();
                    for (CommonBean cityBean : mDatas) {
                        // The location entry is matched by its name only, since its letter is not
                        // consulted. Matching uses contains, so "Sh" keeps every row whose letter
                        // or name has that substring.
                        if ((cityBean.getId() != -100 && cityBean.getLetter().contains(s)) ||
                                cityBean.getName().contains(s)) {
                            mSearchDatas.add(cityBean);
                        }
                    }
                    mAdapter.setBodyData(mSearchDatas);
                }
            }
        });
    }


    /**
     * The order matters: get_data runs before the bean is read from the params, the edited bean is
     * stored back, set_data runs, and only then the page goes back.
     */
    private void saveLocation(final String cityName) {
        mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
            {
                put("exec_cmd", "get_data");
            }
        });
        // Expects a bean under "bean" in the params; a missing params map is replaced with a new
        // one.
        AICmdBean oldCmdBean = getParams().getParcelable("bean");
        Map<String, AICmdBean.Param> oldParamsMap = oldCmdBean.getParams();
        if (oldParamsMap == null) {
            oldParamsMap = new HashMap<>();
        }
        // An existing "weather" param is reused; its type, city string, cleared map param and used
        // flag are all overwritten.
        AICmdBean.Param param = oldParamsMap.get("weather");
        if (param == null) {
            param = new AICmdBean.Param();
        }
        param.setAiType("weather");
        param.setStrParam(cityName);
        param.setMapParam(null);
        param.setHasUsed(true);
        oldParamsMap.put("weather", param);
        oldCmdBean.setParams(oldParamsMap);
        getParams().putParcelable("bean", oldCmdBean);
        mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
            {
                put("exec_cmd", "set_data");
            }
        });
        mActivity.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs whether each permission was granted before PermissionUtil dispatches by request
        // code.
        for (int i = 0; i < grantResults.length; i++) {
            Log.i("INFINEON_Fragment", TAG + ": onRequestPermissionsResult: is authorization " +
                    permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 3)
    private void grantPermissionSuccess() {
        Log.i("INFINEON_Fragment", TAG + ": grantPermissionSuccess: call phone permissions get success");
        // Records the granted location permission.
        mPermissionState = true;
    }

    //拒绝定位权限
    @PermissionFail(requestCode = 3)
    private void grantPermissionFail() {
        Log.i("INFINEON_Fragment", TAG + ": grantPermissionFail: call phone permissions get failed");
        mPermissionState = false;
        // Sets the state to refused and tells the user that location permission is needed.
        Toast.makeText(mActivity, getResources().getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The location service is shared by the whole app and outlives this page, so its listener
        // is removed; later fixes then reach only live pages.
        mLocationService.unregisterListener(mListener);
    }

    /**
     * Builds each row's views in convertBody. It keeps the location row's TextView in locationView
     * for later renames, and isShowLocation records whether row 0 was the location entry so row 1
     * gets the "all cities" header.
     */
    class CityAdapter extends BaseRecyclerAdapter<CommonBean, String, String> {

        private TextView locationView;
        private int selectIndex = -1;//选中项下标
        private boolean isShowLocation = false;//是否有当前位置

        private String selectItem = "";

        public CityAdapter(Context mContext, List<CommonBean> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater mInflater, int layoutId, ViewGroup parent) {
            return new CtiyViewHolder(mInflater.inflate(layoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, CommonBean data, int position) {
            CtiyViewHolder itemViewHolder = (CtiyViewHolder) holder;
            TextView itemCity;
            // Rows are recycled, so the header is hidden and old child views are removed before
            // each rebind.
            itemViewHolder.itemTitle.setVisibility(View.GONE);
            itemViewHolder.itemGroup.removeAllViews();
            // The location layout is used only when the entry is at position 0. Because it is
            // first in mDatas, a search that keeps it also keeps it first.
            if (position == 0 && data.getId() == -100) {
                //显示当前位置
                isShowLocation = true;
                itemViewHolder.itemTitle.setVisibility(View.VISIBLE);
                itemViewHolder.itemTitle.setText(R.string.current_location);
                itemCity = new TextView(mContext);
                itemCity.setPadding(20, 20, 20, 20);
                LinearLayout.LayoutParams locationLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                locationLayoutParams.setMargins(50, 30, 0, 30);
                itemCity.setLayoutParams(locationLayoutParams);
                itemCity.setBackgroundResource(R.drawable.text_bg);
                itemCity.setText(data.getName());
                if (TextUtils.equals(selectItem, data.getName())) {
                    itemCity.setSelected(true);
                } else {
                    itemCity.setSelected(false);
                }
                locationView = itemCity;
                itemViewHolder.itemGroup.addView(itemCity);
            } else {
                // A plain city at position 0 clears the flag, so a filtered list without the
                // location entry shows no "all cities" header.
                if (position == 0) {
                    isShowLocation = false;
                }
                // This relies on row 0 having been bound before row 1, which sets isShowLocation.
                if (position == 1 && isShowLocation) {
                    itemViewHolder.itemTitle.setVisibility(View.VISIBLE);
                    itemViewHolder.itemTitle.setText(R.string.all_city);
                }
                itemCity = new TextView(mContext);
                itemCity.setPadding(50, 40, 0, 40);
                itemCity.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemCity.setBackgroundResource(R.drawable.recycler_item_selector);
                itemCity.setText(data.getName());
                View line = new View(mContext);
                line.setBackgroundResource(R.color.gray2);
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(lineLayoutParams);
                itemViewHolder.itemGroup.addView(itemCity);
                itemViewHolder.itemGroup.addView(line);
            }
            // Each click passes the position captured at bind time to the fragment's item
            // listener, which looks the item up with getItem.
            itemCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            return false;
        }

        /**
         * Does nothing until the location row has been bound once, since locationView is only set
         * then.
         */
        public void setLocationViewText(String newText) {
            if (locationView != null) {
                // The full list's location entry is renamed too, even while a search hides its
                // row, so rebinding and a later click save the located city's name instead of the
                // placeholder text.
                mDatas.get(0).setName(newText);
                // Changes the shown text directly without rebinding the row.
                locationView.setText(newText);
            }
        }

        /**
         * Returns the first row index for the letter: '#' maps to 0, and otherwise the position of
         * the first non-location row whose head letter equals sign.
         */
        public int getFirstPositionByChar(char sign) {
            if (sign == '#') {
                return 0;
            }
            // Looks in the rows shown, which a search may have filtered, skipping the location
            // placeholder.
            for (int i = 0; i < mBodyDatas.size(); i++) {
                if (mBodyDatas.get(i).getId() != -100 && mBodyDatas.get(i).getHeadLetter() == sign) {
                    return i;
                }
            }
            // -1 means no shown row starts with that letter.
            return -1;
        }
    }

    //城市列表项ViewHolder
    private class CtiyViewHolder extends RecyclerView.ViewHolder {
        /**
         * itemTitle is the optional section header; itemGroup receives the TextViews and divider
         * built in convertBody.
         */
        private TextView itemTitle;
        private LinearLayout itemGroup;

        public CtiyViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every rebind.
            itemTitle = itemView.findViewById(R.id.item_title);
            itemGroup = itemView.findViewById(R.id.item_group);
        }
    }
}
