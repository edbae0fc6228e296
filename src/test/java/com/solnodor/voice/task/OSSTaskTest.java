/*
 * Checks that a freshly built OSSTask, made after the server reset, uploads bytes to
 * StandInServer's object store and downloads them again, with the stored object and the downloaded
 * stream giving the same UTF-8 text.
 */
package com.solnodor.voice.task;

import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** OSSTask against the stand-in's OSS bucket. */
@RunWith(RobolectricTestRunner.class)
public class OSSTaskTest {

    @Test
    public void aSecondTaskUploadsAndDownloadsToo() throws Exception {
        TestSupport.freshServer();
        // Built straight from the application context, apart from any instance the screens hold.
        OSSTask second = new OSSTask(RuntimeEnvironment.getApplication());
        second.syncUpload("infraredCode/test/second.json", "[\"电源\"]".getBytes(StandardCharsets.UTF_8));
        assertEquals("[\"电源\"]", new String(StandInServer.getOssObject("infraredCode/test/second.json"), StandardCharsets.UTF_8));
        assertEquals("[\"电源\"]", FileUtils.streamToText(second.syncDownload("infraredCode/test/second.json")));
    }
}
