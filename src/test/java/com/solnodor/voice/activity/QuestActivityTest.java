package com.solnodor.voice.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestActivityTest {

    private String mAccount;
    private QuestActivity mQuest;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mAccount = ids[0];
    }

    private void fillIn() {
        mQuest = Robolectric.buildActivity(QuestActivity.class).setup().get();
        final RecyclerView kinds = mQuest.findViewById(R.id.recycler_view);
        // The kind list must show all five rows before any of them is clicked.
        TestSupport.waitFor("the problem kinds", 1000, () -> kinds.getChildCount() == 5);
        kinds.getChildAt(0).performClick();
        kinds.getChildAt(2).performClick();
        Button submit = mQuest.findViewById(R.id.bt_submit);
        // Picking kinds alone does not enable submit; the question text does.
        assertFalse(submit.isEnabled());
        ((EditText) mQuest.findViewById(R.id.et_question)).setText("唤醒不灵");
        assertTrue(submit.isEnabled());
        ((EditText) mQuest.findViewById(R.id.et_contact)).setText("13900000000");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void submitSendsKindsQuestionAndContactThenShowsSuccess() throws Exception {
        fillIn();
        ((EditText) mQuest.findViewById(R.id.et_question)).setText("");
        assertFalse(mQuest.findViewById(R.id.bt_submit).isEnabled());
        ((EditText) mQuest.findViewById(R.id.et_question)).setText("唤醒不灵");
        TestSupport.tap(mQuest.findViewById(R.id.bt_submit));
        TestSupport.waitFor("the success dialog", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_feeaback_ensure) != null;
        });
        JSONArray feedbacks = new JSONArray(StandInServer.getFeedbacks(mAccount));
        assertEquals(1, feedbacks.length());
        JSONObject f = feedbacks.getJSONObject(0);
        // The picked kinds are sent as one string joined by &.
        assertEquals("语音识别不准确&音乐播放问题", f.getString("requestion"));
        assertEquals("唤醒不灵", f.getString("content"));
        assertEquals("13900000000", f.getString("contact"));
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.btn_feeaback_ensure).performClick();
        // The confirm button closes the success dialog.
        assertFalse(success.isShowing());
    }

    @Test
    public void noBoundDeviceGivesToast() {
        // An empty bound-device uuid counts as having no device.
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "bind_device_uuid", "");
        fillIn();
        TestSupport.tap(mQuest.findViewById(R.id.bt_submit));
        TestSupport.waitFor("the toast", 2000, () -> "请先绑定设备".equals(ShadowToast.getTextOfLatestToast()));
        // The check happens on the device before any add request is sent.
        assertEquals(0, StandInServer.getRequestCount("/feedback/add"));
    }
}
