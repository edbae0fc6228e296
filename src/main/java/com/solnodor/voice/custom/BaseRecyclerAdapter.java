/*
 * Lays out a RecyclerView as at most one header row, the body rows and at most one footer row, and
 * maps adapter positions to view types and body indexes. onCreateViewHolder builds a holder for
 * each type, onBindViewHolder binds it through the subclass hooks, and whether a row gets a click
 * listener depends on what the hook returns. The body list is held by reference: a caller that
 * changes its contents must call notify… itself, while setBodyData swaps the list and refreshes
 * everything.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 适配器基类: 一个可选的头部(header), 数据体(body), 可选的底部(footer)。
 * B 为数据体的数据类型, H 为头部数据, F 为底部数据。
 * Adapter positions are header + body + footer. The convert methods return true when the row's
 * item view should send its clicks to onItemClickListener with the adapter position; a subclass
 * that wires its own clicks returns false.
 */
public abstract class BaseRecyclerAdapter<B, H, F> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType; onCreateViewHolder treats any type it does not know as
     * body.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BODY = 1;
    private static final int TYPE_FOOTER = 2;

    protected Context mContext;
    private LayoutInflater mLayoutInflater;

    //数据体
    protected List<B> mBodyDatas;
    private int mBodyLayoutId;

    //头部, 布局id为0时没有头部
    private H mHeaderData;
    private int mHeaderLayoutId;
    /**
     * 1 when a header layout id was given, else 0; every conversion between an adapter position
     * and a body index subtracts it.
     */
    private int mHeaderCount;

    //底部, mBottomCount为底部的个数(0或1)
    private F mFooterData;
    private int mFooterLayoutId;
    /**
     * Set only at construction from footerLayoutId; protected so that subclasses can read whether
     * a footer row exists.
     */
    protected int mBottomCount;

    protected OnItemClickListener onItemClickListener;
    protected OnChildViewClickListener onChildViewClickListener;

    public BaseRecyclerAdapter(Context context, List<B> bodyDatas, int bodyLayoutId) {
        // No header or footer: both layout ids are 0, so mHeaderCount and mBottomCount are 0.
        this(context, bodyLayoutId, bodyDatas, 0, null, 0, null);
    }

    public BaseRecyclerAdapter(Context context, int bodyLayoutId, List<B> bodyDatas, int headerLayoutId, H headerData, int footerLayoutId, F footerData) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mBodyDatas = bodyDatas;
        mBodyLayoutId = bodyLayoutId;
        mHeaderLayoutId = headerLayoutId;
        mHeaderData = headerData;
        // A header layout id of 0 means no header, even if headerData is given.
        mHeaderCount = headerLayoutId != 0 ? 1 : 0;
        mFooterLayoutId = footerLayoutId;
        mFooterData = footerData;
        mBottomCount = footerLayoutId != 0 ? 1 : 0;
    }

    /**
     * 创建数据体的ViewHolder
     */
    public abstract RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int layoutId, ViewGroup parent);

    /**
     * 绑定数据体, position为数据体中的位置
     *
     * @return true 由基类把整项的点击交给 onItemClickListener
     */
    public abstract boolean convertBody(RecyclerView.ViewHolder holder, B data, int position);

    /**
     * 创建底部的ViewHolder, 默认直接填充底部布局
     */
    public RecyclerView.ViewHolder createFooterVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return new RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {
        };
    }

    /**
     * 绑定底部, 默认不处理点击
     */
    public boolean convertFooter(RecyclerView.ViewHolder holder, F data, int position) {
        return false;
    }

    /**
     * 设置数据体并刷新
     */
    public void setBodyData(List<B> bodyDatas) {
        mBodyDatas = bodyDatas;
        notifyDataSetChanged();
    }

    /**
     * 获取数据体的数据
     *
     * @param position 列表中的位置
     */
    public B getItem(int position) {
        // Only valid for body positions. With a header, adapter position 1 maps to body index 0.
        return mBodyDatas.get(position - mHeaderCount);
    }

    /**
     * 数据体的个数
     */
    public int getContentItemCount() {
        // A null body list counts as empty, so the header and footer still show.
        return mBodyDatas == null ? 0 : mBodyDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClickListener) {
        this.onChildViewClickListener = onChildViewClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 items and a footer give 5 rows.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header, 3 items and a footer: position 0 is the header, 1 to 3 are body
        // rows and 4 is the footer.
        if (position < mHeaderCount) {
            return TYPE_HEADER;
        }
        if (position < mHeaderCount + getContentItemCount()) {
            return TYPE_BODY;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // Header rows are a plain inflated layout with no binding hook, so their content
                // comes only from the layout.
                return new RecyclerView.ViewHolder(mLayoutInflater.inflate(mHeaderLayoutId, parent, false)) {
                };
            case TYPE_FOOTER:
                return createFooterVH(mLayoutInflater, mFooterLayoutId, parent);
            default:
                return createBodyVH(mLayoutInflater, mBodyLayoutId, parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        boolean isItemClick;
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                isItemClick = false;
                break;
            case TYPE_FOOTER:
                isItemClick = convertFooter(holder, mFooterData, position);
                break;
            default:
                // Subtracting the header gives the subclass 0-based body indexes.
                int bodyPosition = position - mHeaderCount;
                isItemClick = convertBody(holder, mBodyDatas.get(bodyPosition), bodyPosition);
                break;
        }
        // Holders are bound again when they are recycled, so each bind that returns true replaces
        // the previous listener.
        if (isItemClick) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after items are inserted or removed above the row.
                    // NO_POSITION means the row is being removed or the layout is pending, and the
                    // click is dropped. The listener gets the adapter position, not a body index,
                    // so it should call getItem to reach the data.
                    int adapterPosition = holder.getAdapterPosition();
                    if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }
}
