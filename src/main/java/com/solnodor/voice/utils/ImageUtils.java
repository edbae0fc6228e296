/*
 * Returns the first non-empty string among the arguments, or "" when none is non-empty or none are
 * given.
 */
package com.solnodor.voice.utils;

import android.text.TextUtils;

public class ImageUtils {

    public static String getImgUrl(String... urls) {
        String url = "";
        for (String s : urls) {
            if (!TextUtils.isEmpty(s)) {
                url = s;
                break;
            }
        }
        return url;
    }

}
