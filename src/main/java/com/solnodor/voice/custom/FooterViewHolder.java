/*
 * Caches the progress bar and the text of the load-more footer row, looking both up once when the
 * holder is created; the fields are public so they can be changed directly when the row is bound.
 */
package com.solnodor.voice.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnodor.voice.R;

/**
 * 加载更多的底部 ViewHolder, 布局为 R.layout.footer_progressbar
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar mLoadProgressBar;
    public TextView mLoadText;

    public FooterViewHolder(View itemView) {
        super(itemView);
        mLoadProgressBar = itemView.findViewById(R.id.load_progress_bar);
        mLoadText = itemView.findViewById(R.id.load_text);
    }
}
