/*
 * Checks that FileUtils keeps multi-byte text whole across read boundaries, both when writing and
 * reading the file cache and when turning a stream into text.
 */
package com.solnodor.voice.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void textLongerThanOneReadKeepsCharactersThatStraddleTwoReads() {
        // 3 bytes a character: the 4 KB reads end inside one
        String text = String.join("", Collections.nCopies(3000, "闹钟"));
        // 3000 copies of a two-character word give 6000 characters, or 18000 UTF-8 bytes; 4096 = 3
        // × 1365 + 1, so the first 4 KB read ends one byte into a character.
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.writeFileCache(context, "alarm/long.txt", text);
        assertEquals(text, FileUtils.readFileCache(context, "alarm/long.txt"));
        assertEquals(text, FileUtils.streamToText(new ByteArrayInputStream(text.getBytes())));
    }
}
