/*
 * Opens CollectActivity on a fresh server through create, start and resume, and checks only that
 * its title bar reads 我的收藏.
 */
package com.solnodor.voice.activity;

import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    @Test
    public void opensWithItsTitle() {
        TestSupport.freshServer();
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.title_name)).getText().toString());
    }
}
