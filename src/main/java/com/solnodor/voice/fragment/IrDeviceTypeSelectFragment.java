/*
 * Shows a two-column grid of IR device types taken from TYPE_FILTER and moves on once the user
 * picks one. A click maps the chosen label to a type id with SmartHomeDevice.getIrDeviceTypeId. It
 * then stores that id as index in the shared params bundle and asks the host for the next
 * fragment, where later steps read it.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.custom.CustomGridItemDecoration;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.SmartHomeDevice;

//选择ir设备类型
public class IrDeviceTypeSelectFragment extends BaseFragment{

    protected static final String TAG = "DeviceTypeSelectFragment";
    private RecyclerView mRecyclerView;
    /**
     * These labels are both the text shown on screen and the keys passed to SmartHomeDevice to
     * look up the icon and the type id.
     */
    private static final String[] TYPE_FILTER = {"机顶盒","空调"};
    private Adapter mAdapter;
    private GridLayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;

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
        mRootView = setContentView(R.layout.fragment_ir_device_type_select);
        initView();
        return mRootView;
    }

    private void initView() {
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        // The span count of 2 gives the two-column grid; with the two labels in TYPE_FILTER, both
        // sit in a single row.
        mLayoutManager = new GridLayoutManager(mActivity, 2);
        mAdapter = new Adapter(TYPE_FILTER);
        mItemDecoration = new CustomGridItemDecoration(mActivity, 5, 0);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bd = getParams();
                // index is put into the fragment's params bundle, which is written back before
                // navigating so that the next fragment can read it.
                bd.putInt("index", SmartHomeDevice.getIrDeviceTypeId(mAdapter.getItem(position)));
                setParams(bd);
                mFragmentCallback.nextFragment(IrDeviceTypeSelectFragment.this);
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

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public Adapter(String[] datas) {
            this.datas = datas;
        }

        private String[] datas;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // mInflater belongs to the enclosing fragment, which is why Adapter is an inner class
            // rather than a static one.
            return new Holder(mInflater.inflate(R.layout.adapter_smart_home_device_item, parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((Holder)holder).mIvRemove.setVisibility(View.GONE);
            ((Holder)holder).mIvHomeDeviceIcon.setImageResource(SmartHomeDevice.getIrDeviceTypeImgId(datas[position]));
            ((Holder)holder).mTvHomeDeviceName.setText(datas[position]);
            // position is captured at bind time, and a new listener is set on each bind so that it
            // stays in step with the recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener has been set are ignored.
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        private OnItemClickListener mOnItemClickListener;
        public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // The grid has exactly as many cells as there are labels in the array given to the
            // constructor.
            return datas.length;
        }

        public String getItem(int position){
            return datas[position];
        }

        class Holder extends RecyclerView.ViewHolder{
            ImageView mIvRemove;
            ImageView mIvHomeDeviceIcon;
            TextView mTvHomeDeviceName;
            public Holder(View itemView) {
                super(itemView);
                mIvRemove = itemView.findViewById(R.id.iv_remove);
                mIvHomeDeviceIcon = itemView.findViewById(R.id.iv_home_device_icon);
                mTvHomeDeviceName = itemView.findViewById(R.id.tv_home_device_name);
            }
        }
    }
}
