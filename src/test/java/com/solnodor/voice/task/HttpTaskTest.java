/*
 * Runs HttpTask against StandInServer: answers routed to callbacks registered by tag, failure
 * delivery, the command-status poll and the device-info poll. Each callback is a Recorder that
 * queues what it receives, so tests block on next with a timeout and read a null as proof that
 * nothing arrived. The server starts once for the class and is reset around every test. tearDown
 * stops both polls so no poll keeps running into the next test.
 */
package com.solnodor.voice.task;

import android.content.Context;

import com.solnodor.voice.TestSupport;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.stub.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** HttpTask against the stand-in server (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private static final String TAG_A = "TagA";
    private static final String TAG_B = "TagB";

    private HttpTask mHttpTask;
    private Recorder mA;
    private Recorder mB;
    private String mAccountUuid;

    /** What one callback received: "ok <url>" / "fail <url>", with the body of successes. */
    private static class Recorder implements HttpTask.HttpCallback {
        /**
         * Callbacks can arrive on worker threads, so events go into a blocking queue that the test
         * thread polls.
         */
        final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(String url, String result) {
            events.add(new String[]{"ok", url, result});
        }

        @Override
        public void onFailed(String url, Exception e) {
            // The exception is kept as text; String.valueOf gives "null" for a null exception.
            events.add(new String[]{"fail", url, String.valueOf(e)});
        }

        /**
         * Waits up to the given seconds for the next event and gives null on timeout; next(0) only
         * looks at what has already arrived.
         */
        String[] next(long seconds) throws InterruptedException {
            return events.poll(seconds, TimeUnit.SECONDS);
        }
    }

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        StandInServer.reset();
        String[] ids = TestSupport.signIn("13800000000", "abc12345");
        // The first id is the account uuid that the sync device-list call takes.
        mAccountUuid = ids[0];
        Context context = RuntimeEnvironment.getApplication();
        mHttpTask = new HttpTask(context);
        mA = new Recorder();
        mB = new Recorder();
        // Two tags let the tests check that an answer reaches one callback and not the other.
        mHttpTask.registerCallback(TAG_A, mA);
        mHttpTask.registerCallback(TAG_B, mB);
    }

    @After
    public void tearDown() {
        // Stops both polls even when a test failed partway, so nothing keeps polling the reset
        // server.
        mHttpTask.cancelPollCmdStatus();
        mHttpTask.stopPollDeviceInfo();
        StandInServer.reset();
    }

    @Test
    public void taggedAnswerReachesOnlyItsTag_nullTagReachesAll() throws Exception {
        // A tag sends the answer to that callback only; mB then stays empty for a full second.
        mHttpTask.aSyncGetBindDevices(TAG_A);
        String[] a = mA.next(5);
        assertNotNull(a);
        assertEquals("ok", a[0]);
        assertEquals(HttpTask.GET_DEVICE_LIST, a[1]);
        assertEquals(0, new JSONObject(a[2]).getInt("status"));
        assertNull(mB.next(1));

        // A null tag sends the answer to every registered callback.
        mHttpTask.aSyncGetBindDevices(null);
        assertEquals(HttpTask.GET_DEVICE_LIST, mA.next(5)[1]);
        assertEquals(HttpTask.GET_DEVICE_LIST, mB.next(5)[1]);
    }

    @Test
    public void failedRequestReachesOnFailed_andSyncFormGivesEmpty() throws Exception {
        // Makes the device-list path fail: the async form reports fail with the same url, and the
        // sync form gives "".
        StandInServer.failPath("/accountDevice/listDevice");
        mHttpTask.aSyncGetBindDevices(TAG_A);
        String[] a = mA.next(5);
        assertNotNull(a);
        assertEquals("fail", a[0]);
        assertEquals(HttpTask.GET_DEVICE_LIST, a[1]);
        assertEquals("", mHttpTask.syncGetBindDevices(mAccountUuid));
    }

    @Test
    public void commandPollReportsStatusUntilCancelled() throws Exception {
        // Holding commands keeps the committed command unfinished, so every status poll answers
        // with data status 1.
        StandInServer.holdCommands(true);
        String accepted = mHttpTask.syncCommitControlCmd(CmdFactory.openAC());
        assertEquals(0, new JSONObject(accepted).getInt("status"));

        // This poll answers tag A only; the first two answers both show status 1 while the command
        // is held.
        mHttpTask.startPollCmdStatus(TAG_A);
        assertTrue(mHttpTask.isPollStatus());
        for (int i = 0; i < 2; i++) {
            String[] a = mA.next(5);
            assertNotNull(a);
            assertEquals(HttpTask.QUERY_STATUS, a[1]);
            assertEquals(1, new JSONObject(a[2]).getJSONObject("data").getInt("status"));
        }
        assertNull(mB.next(0));

        // the speaker finishes the command: the next status says done
        StandInServer.holdCommands(false);
        // Answers keep arriving; loop until one reports status 0, failing if any gap is longer
        // than 5 s.
        String[] done;
        do {
            done = mA.next(5);
            assertNotNull(done);
            assertEquals(HttpTask.QUERY_STATUS, done[1]);
        } while (new JSONObject(done[2]).getJSONObject("data").getInt("status") != 0);

        // After cancelling, 300 ms lets an answer already under way land before the queue is
        // cleared; 2 s of silence after that shows the poll has stopped.
        mHttpTask.cancelPollCmdStatus();
        assertFalse(mHttpTask.isPollStatus());
        Thread.sleep(300);
        mA.events.clear();
        assertNull(mA.next(2));
    }

    @Test
    public void commandPollReportsFailWhenCommandNeverFinishes() throws Exception {
        // Shortens the poll timeout to 2.5 s so the held command runs out within the test.
        mHttpTask.mPollCmdTimeout = 2500;
        StandInServer.holdCommands(true);
        mHttpTask.syncCommitControlCmd(CmdFactory.closeAirFilter());

        mHttpTask.startPollCmdStatus(TAG_A);
        String[] last;
        // Skips status answers until an event with another url comes; that event is a success
        // under CMD_FAIL, after which the poll is off and one /control/fail request has been sent.
        do {
            last = mA.next(5);
            assertNotNull(last);
        } while (HttpTask.QUERY_STATUS.equals(last[1]));
        assertEquals("ok", last[0]);
        assertEquals(HttpTask.CMD_FAIL, last[1]);
        assertFalse(mHttpTask.isPollStatus());
        assertEquals(1, StandInServer.getRequestCount("/control/fail"));
        // Nothing follows the fail report, and tag B received nothing at any point.
        assertNull(mA.next(2));
        assertNull(mB.next(0));
    }

    @Test
    public void deviceInfoPollReachesEveryCallbackAndStops() throws Exception {
        // Started twice on purpose, to check that the second start adds no poll.
        mHttpTask.startPollDeviceInfo();
        mHttpTask.startPollDeviceInfo();
        String[] a = mA.next(5);
        String[] b = mB.next(5);
        assertEquals(HttpTask.DEVICE_INFO, a[1]);
        assertEquals(HttpTask.DEVICE_INFO, b[1]);
        // The device-info poll has no tag, so its answers reach both callbacks.
        assertEquals(0, new JSONObject(a[2]).getInt("status"));
        // a second start adds no second poll
        Thread.sleep(500);
        // Counts server requests rather than events, because one answer reaches both callbacks
        // either way.
        assertEquals(1, StandInServer.getRequestCount("/cellphone/info/device/info"));

        // After stopping, waits 300 ms, notes the request count and clears the queues; 4 s with no
        // events and an unchanged count show the poll has ended.
        mHttpTask.stopPollDeviceInfo();
        Thread.sleep(300);
        int count = StandInServer.getRequestCount("/cellphone/info/device/info");
        mA.events.clear();
        mB.events.clear();
        assertNull(mA.next(4));
        assertNull(mB.next(0));
        assertEquals(count, StandInServer.getRequestCount("/cellphone/info/device/info"));
    }
}
