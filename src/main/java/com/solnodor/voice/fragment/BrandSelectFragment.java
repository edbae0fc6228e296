/*
 * Lists the brands for an IR device type chosen by the "index" param and lets the user pick one.
 * Data comes from KookongSDK: IPTV brands for an operator when index is 0, otherwise the brand
 * list for type index+1. Results are copied into CommonBean items, and the screen switches among
 * loading, failure, empty and list views through handler messages. A 10-second timeout message
 * shows failure if no answer comes. Search text filters the list, the side bar jumps to a letter,
 * and tapping a brand writes its id and name into params before asking the host for the next
 * fragment.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.CommonBean;
import com.solnodor.voice.custom.HintSideBar;
import com.solnodor.voice.custom.SideBar;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SmartHomeDevice;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.StbList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BrandSelectFragment extends BaseFragment{

    /**
     * Hides BaseFragment.TAG; the getTAG override below returns this value so the base logs use
     * it.
     */
    protected static final String TAG = "BrandSelectFragment";
    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        // Fills the brand_select string with the device name for "index"; params must be set
        // before the view is created, or getParams returns null and getInt throws.
        return String.format(getResources().getString(R.string.brand_select), SmartHomeDevice.getIrDeviceNameById(getParams().getInt("index")));
    }

    private ListView mLvBrand;
    /**
     * Guards initData so it builds the list and starts a fetch only once; onDestroy clears it.
     */
    private boolean mIsInit = false;
    private List<CommonBean> mBrands;
    private BrandAdapter mBrandAdapter;
    private View mLoadingData;
    private View mLoadDataFail;
    private View mNotData;
    private EditText mBrandSearch;

    /**
     * State keys that switchView compares; each one shows exactly one of the four views.
     */
    private static final String LOAD_FAIL = "load_fail";
    private static final String LOAD_SUCCESS = "success";
    private static final String NOT_DATA = "not_data";
    private static final String LOADING = "loading";
    private HintSideBar mHintSideBar;

    /**
     * COMPLETE is sent when data arrives; FAILED is sent on error or, after a delay, as a timeout.
     */
    private static final int MSG_DATA_LOAD_COMPLETE = 100;
    private static final int MSG_DATA_LOAD_FAILED = 101;
    private List<CommonBean> mSearchBrands;
    private int mIndex;
    private int mStbOperator;

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            case MSG_DATA_LOAD_COMPLETE:
                // Cancels the pending timeout so it cannot replace the list with the failure view
                // later.
                mMainHandler.removeMessages(MSG_DATA_LOAD_FAILED);
                // If the failure view is already up (for example, the timeout fired first), a late
                // result is kept in mBrands but not shown until the user taps retry.
                if(mLoadDataFail.getVisibility() != View.VISIBLE){
                    // A successful result with zero brands shows the not_data view instead of an
                    // empty list.
                    switchView(mBrands.size() > 0 ? LOAD_SUCCESS : NOT_DATA);
                    mBrandAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_DATA_LOAD_FAILED:
                switchView(LOAD_FAIL);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()){
            case R.id.load_data_fail:
                // If data already arrived after a timeout, retry just shows it by sending COMPLETE
                // rather than fetching again.
                if(mBrands.size() > 0){
                    switchView(LOADING);
                    HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_COMPLETE);
                    return;
                }
                switchView(LOADING);
                getData();
                break;
        }
    }

    /**
     * Called from both onCreateView and onStart; mIsInit makes the second call do nothing.
     */
    private void initData(){
        if(!mIsInit) {
            mBrands = new ArrayList<>();
            mBrandAdapter = new BrandAdapter(mBrands);
            mLvBrand.setAdapter(mBrandAdapter);
            // Schedules the failure message 10000 ms (10 s) ahead; a COMPLETE before then removes
            // it.
            HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_DATA_LOAD_FAILED, 10000L);
            switchView(LOADING);
            getData();

            mIsInit = true;
        }
    }

    private void getData(){
        Bundle bd = getParams();
        mIndex = bd.getInt("index");
        // 类型1为机顶盒，按运营商获取品牌
        if(mIndex+1 == 1){
            mStbOperator = bd.getInt("operater");
            Log.i(TagDefine.FRAGMENT_TAG, "BrandSelectFragment: initData: mStbType = " + mStbOperator);
            getIPTV(mStbOperator);
        }else{
            // Other device types pass index+1 as the SDK type; for example, index 2 requests type
            // 3.
            getBrand(mIndex+1);
        }
    }

    // 根据运营商id获取 iptv品牌列表
    private void getIPTV(int spId) {
        KookongSDK.getIPTV(spId, new IRequestResult<StbList>() {
            @Override
            public void onSuccess(String s, StbList result) {
                // Refills the list in place; the adapter holds this same list, so the COMPLETE
                // message only has to trigger a refresh.
                mBrands.clear();
                Log.i(TagDefine.FRAGMENT_TAG, "BrandSelectFragment: onSuccess: result.stbList = " + result.stbList.size());
                for (StbList.Stb stb : result.stbList) {
                    CommonBean common = new CommonBean();
                    common.setId(stb.bid);
                    common.setName(stb.bname);
                    mBrands.add(common);
                }
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_COMPLETE);
            }

            @Override
            public void onFail(Integer errorCode, String error) {
                // A failure shows the failure view at once instead of waiting for the timeout, and
                // the toast shows the SDK's error text.
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_FAILED);
                Toast.makeText(mActivity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取品牌列表
    private void getBrand(int type) {
        KookongSDK.getBrandListFromNet(type, new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String s, BrandList result) {
                mBrands.clear();
                for (BrandList.Brand brand : result.brandList) {
                    CommonBean common = new CommonBean();
                    common.setId(brand.brandId);
                    common.setName(brand.cname);
                    mBrands.add(common);
                }
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_COMPLETE);
            }

            @Override
            public void onFail(Integer errorCode, String error) {
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_FAILED);
                Toast.makeText(mActivity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData sets the adapter on mLvBrand.
        mRootView = setContentView(R.layout.fragment_brand_select);
        initView();
        initData();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets initData build again if this instance gets a new view after being destroyed.
        mIsInit = false;
    }

    private void initView() {
        mLvBrand = mRootView.findViewById(R.id.lv_brand);
        mLoadingData = mRootView.findViewById(R.id.loading_data);
        mLoadDataFail = mRootView.findViewById(R.id.load_data_fail);
        mNotData = mRootView.findViewById(R.id.not_data);
        mHintSideBar = mRootView.findViewById(R.id.hint_side_bar);
        mBrandSearch = mRootView.findViewById(R.id.brand_search);

        mHintSideBar.setOnChooseLetterChangedListener(mSlideListener);

        mLvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bd = getParams();
                // getItem reads the adapter's current list, which is the filtered one while
                // searching, so the position matches the row that was tapped.
                bd.putInt("brand_id", mBrandAdapter.getItem(position).getId());
                bd.putString("brand_name", mBrandAdapter.getItem(position).getName());
                // Tells the next screen whether this brand came from the set-top box (IPTV) path,
                // which is index 0.
                bd.putBoolean("is_iptv", mIndex + 1 == 1);
                setParams(bd);
                mFragmentCallback.nextFragment(BrandSelectFragment.this);
            }
        });

        mBrandSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering waits until initData has created mBrands and the adapter.
                if(mIsInit) {
                    if (editable.length() <= 0) {
                        // An empty query points the adapter back at the full list.
                        mBrandAdapter.setDatas(mBrands);
                    } else {
                        if(mSearchBrands == null){
                            mSearchBrands = new ArrayList<>();
                        }
                        mSearchBrands.clear();
                        for (CommonBean brand : mBrands){
                            // A brand matches when its letter or its name contains the query as a
                            // substring; String.contains is case-sensitive.
                            if(brand.getLetter().contains(editable) || brand.getName().contains(editable)){
                                mSearchBrands.add(brand);
                            }
                        }
                        mBrandAdapter.setDatas(mSearchBrands);
                    }
                }
            }
        });
    }

    private SideBar.OnChooseLetterChangedListener mSlideListener = new SideBar.OnChooseLetterChangedListener() {

        @Override
        public void onChooseLetter(String s) {
            // Only the first character of the chosen letter is used; -1 means no brand starts with
            // it, and the list stays where it is.
            int position = mBrandAdapter.getFirstPositionByChar(s.charAt(0));
            if (position != -1) {
                mLvBrand.setSelection(position);
            }
        }

        @Override
        public void onNoChooseLetter() {

        }
    };

    /**
     * Hides all four views and then shows one; a type that matches none of the keys leaves all
     * four hidden.
     */
    private void switchView(String type){
        mLvBrand.setVisibility(View.GONE);
        mLoadingData.setVisibility(View.GONE);
        mLoadDataFail.setVisibility(View.GONE);
        mNotData.setVisibility(View.GONE);

        switch (type){
            case LOAD_SUCCESS:
                mLvBrand.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mLoadingData.setVisibility(View.VISIBLE);
                break;
            case LOAD_FAIL:
                mLoadDataFail.setVisibility(View.VISIBLE);
                break;
            case NOT_DATA:
                mNotData.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The adapter's list is swapped by setDatas and sorted on every refresh, so rows always appear
     * in CommonBean's natural order.
     */
    class BrandAdapter extends BaseAdapter{
        private List<CommonBean> datas;

        public BrandAdapter(List<CommonBean> datas) {
            this.datas = datas;
        }

        public void setDatas(List<CommonBean> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorts the backing list in place, so when it is mBrands the fragment's own list is
            // reordered too; CommonBean must be Comparable.
            Collections.sort(datas);
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public CommonBean getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        public int getFirstPositionByChar(char sign) {
            // '#' always jumps to the top of the list.
            if (sign == '#') {
                return 0;
            }
            for(int i=0;i<datas.size();i++){
                // Because the list is sorted, the first row whose head letter matches is the start
                // of that letter's group.
                if (datas.get(i).getHeadLetter() == sign) {
                    return i;
                }
            }
            return -1;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view; otherwise it reuses the holder
            // stored in the view's tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_brand, null);
                holder.tv_brand_name = convertView.findViewById(R.id.tv_brand_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            String name = datas.get(i).getName();
            holder.tv_brand_name.setText(name);
            return convertView;
        }

        class ViewHolder{
            private TextView tv_brand_name;
        }
    }
}
