/*
 * Favourites screen: shows the activity_collect layout and sets the inherited title view to the
 * collect string.
 */
package com.solnodor.voice.activity;

import android.os.Bundle;

import com.solnodor.voice.R;

/**
 * 收藏
 */

public class CollectActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        mTitleName.setText(R.string.collect);
    }
}
