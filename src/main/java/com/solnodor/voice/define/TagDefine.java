/*
 * Holds the log tag strings for the app's components; every tag is the shared prefix followed by
 * one component word, so changing the prefix renames all of them together.
 */
package com.solnodor.voice.define;

/**
 * Log的tag定义
 */

public class TagDefine {
    /**
     * These are compile-time constant concatenations, so each tag is fixed when the code is
     * compiled.
     */
    public static final String TAG_PREFIX = "INFINEON_";

    public static final String APPLICATION_TAG = TAG_PREFIX + "Application";

    public static final String ACTIVITY_TAG = TAG_PREFIX + "Activity";

    public static final String FRAGMENT_TAG = TAG_PREFIX + "Fragment";

    public static final String RECEIVER_TAG = TAG_PREFIX + "Receiver";

    public static final String ADAPTER_TAG = TAG_PREFIX + "Adapter";

    public static final String PAGER_TAG = TAG_PREFIX + "Pager";

    public static final String UTILS_TAG = TAG_PREFIX + "Util";

    public static final String DATA_TAG = TAG_PREFIX + "Data";

}
