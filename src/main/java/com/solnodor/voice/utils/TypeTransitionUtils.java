package com.solnodor.voice.utils;

/**
 * 类型转换工具
 */
public class TypeTransitionUtils {

    /**
     * 字节数组转成 "AA:BB:CC:DD:EE:FF" 形式的字符串，null 或空数组返回 null
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
