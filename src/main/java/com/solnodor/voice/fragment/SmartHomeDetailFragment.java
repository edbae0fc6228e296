/*
 * Lists the devices of one smart-home entry in a two-column grid and lets the user name a device
 * before asking the host to save it. onCreateView reads the entry, a HomeDevicesBean, from params
 * under "item". Its device beans feed the adapter, and its device type gives the title. Tapping a
 * cell opens a shared input dialog. Confirming a non-empty name writes that device's numbers,
 * address and the name into the params Bundle, then sends show_dialog and then save_device to the
 * host.
 */
package com.solnodor.voice.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.HomeDevicesBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomGridItemDecoration;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.SmartHomeDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeDetailFragment extends BaseFragment {

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Gives an empty title until onCreateView has read a non-null item bean.
     */
    @Override
    public String getNAME() {
        return mItemBean == null ? "" : SmartHomeDevice.getDeviceTypeName(mItemBean.getDeviceType());
    }

    protected static final String TAG = "SmartHomeDetailFragment";
    private RecyclerView mRecyclerView;
    private SmartDetailAdapter mAdapter;

    private GridLayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;

    private HomeDevicesBean mItemBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContentView(R.layout.fragment_smart_home_detail);
        // Read before initView and initData because initData needs it; without an "item" entry the
        // grid stays empty.
        mItemBean = getParams().getParcelable("item");
        initView();
        initData();
        return mRootView;
    }

    private void initData() {
        if (mItemBean != null) {
            mAdapter.setBodyData(mItemBean.getDeviceBeans());
        }
    }

    private void initView() {
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        // The adapter starts with no data; initData supplies the device list once the bean is
        // known.
        mAdapter = new SmartDetailAdapter(mActivity, null, R.layout.adapter_smart_home_device_item);
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mItemDecoration = new CustomGridItemDecoration(mActivity, 5, 0);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Each tap passes the tapped device bean, so the dialog saves that exact device.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //输入名字
                showInputDialog(mAdapter.getItem(position));
            }
        });
    }

    private View mInputView;
    private Dialog mInputDialog;
    private TextView mTitle;
    private EditText mInput;

    /**
     * The dialog and its views are built on the first call and reused afterwards. The confirm
     * listener is replaced on every call so it refers to the device just tapped. The text field is
     * not cleared, so it still shows the last name typed.
     */
    private void showInputDialog(HomeDeviceBean item) {
        if (mInputDialog == null) {
            mInputView = mInflater.inflate(R.layout.dialog_input, null);
            initInputView();
            mInputDialog = DialogUtils.makeCustomDialog(mActivity, mInputView).show();
        }
        mTitle.setText(String.format(getResources().getString(R.string.switch_number_index), item.getSwitchNumber()));
        mInputView.findViewById(R.id.tv_confim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInputDialog();
                // The dialog closes first in both branches, so an empty name ends with a toast and
                // nothing is saved.
                if (TextUtils.isEmpty(mInput.getText().toString())) {
                    Toast.makeText(mActivity, getResources().getString(R.string.name_is_null), Toast.LENGTH_SHORT).show();
                } else {
                    saveDevice(mInput.getText().toString(), item);
                }
            }
        });
        // Brings the reused dialog back after an earlier dismissal without showing it twice while
        // it is already up.
        if (!mInputDialog.isShowing())
            mInputDialog.show();
    }

    private void initInputView() {
        mInput = mInputView.findViewById(R.id.et_input);
        mTitle = mInputView.findViewById(R.id.tv_title);
        mTitle.setVisibility(View.VISIBLE);
        mInput.setHint(R.string.input_name);
        mInputView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInputDialog();
            }
        });
    }

    /**
     * The loading-dialog request goes out before the save request. The device fields travel in the
     * params Bundle, not in the command map, whose paths and datas entries are sent as null, so
     * they are only reachable through the fragment's params.
     */
    private void saveDevice(String name, HomeDeviceBean bean) {
        //显示加载框
        mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
            {
                put("exec_cmd", "show_dialog");
            }
        });
        Bundle bd = getParams();
        bd.putString("type_number", bean.getTypeNumber());
        bd.putString("brand_number", bean.getBrandNumber());
        bd.putString("alias", name);
        bd.putString("addrid", bean.getAddrid());
        bd.putString("switch_number", bean.getSwitchNumber());
        setParams(bd);
        Map<String, Object> map = new HashMap<>();
        map.put("exec_cmd", "save_device");
        map.put("paths", null);
        map.put("datas", null);
        mFragmentCallback.execFunction(this, map);

    }

    /**
     * Does nothing when the dialog was never built or is already closed.
     */
    private void dismissInputDialog() {
        if (mInputDialog != null && mInputDialog.isShowing())
            mInputDialog.dismiss();
    }

    /**
     * RecycleView适配器
     */
    private class SmartDetailAdapter extends BaseRecyclerAdapter<HomeDeviceBean, String, String> {

        public SmartDetailAdapter(Context mContext, List<HomeDeviceBean> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater mLayoutInflater, int layoutId, ViewGroup parent) {
            return new SmartDetailViewHolder(mLayoutInflater.inflate(layoutId, parent, false));
        }

        /**
         * Cells are display-only here: the remove icon is hidden, leaving the type image and the
         * same switch-number label that the dialog title uses.
         */
        @Override
        public boolean convertBody(RecyclerView.ViewHolder viewHolder, HomeDeviceBean data, int position) {
            SmartDetailViewHolder itemViewHolder = (SmartDetailViewHolder) viewHolder;
            itemViewHolder.mIvRemove.setVisibility(View.GONE);
            itemViewHolder.mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getDeviceTypeImg(data.getTypeNumber()));
            itemViewHolder.mTvHomeDeviceName.setText(String.format(getResources().getString(R.string.switch_number_index), data.getSwitchNumber()));
            return true;
        }
    }

    /**
     * RecycleView的ViewHolder
     */
    class SmartDetailViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvRemove;
        TextView mTvHomeDeviceName;
        ImageView mIvHomeDeviceIcon;

        public SmartDetailViewHolder(View itemView) {
            super(itemView);
            mIvRemove = itemView.findViewById(R.id.iv_remove);
            mIvHomeDeviceIcon = itemView.findViewById(R.id.iv_home_device_icon);
            mTvHomeDeviceName = itemView.findViewById(R.id.tv_home_device_name);
        }
    }


}
