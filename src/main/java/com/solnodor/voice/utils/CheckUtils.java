package com.solnodor.voice.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtils {

    /**
     * 手机号码：1 开头，第二位 3-9，共 11 位数字
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 密码：6-16 位字母或数字
     */
    private static final Pattern PWD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static boolean isRightPwd(String pwd) {
        return !TextUtils.isEmpty(pwd) && PWD_PATTERN.matcher(pwd).matches();
    }

    /**
     * 是否是数字字符 0-9
     */
    public static boolean isNumeric(char c) {
        return c >= '0' && c <= '9';
    }
}
