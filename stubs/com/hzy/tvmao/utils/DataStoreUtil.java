// Stand-in for the Kookong IR SDK's com.hzy.tvmao.utils.DataStoreUtil (the SDK's key-value store).
package com.hzy.tvmao.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataStoreUtil {
    private static final DataStoreUtil sInstance = new DataStoreUtil();

    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    public static DataStoreUtil i() {
        return sInstance;
    }

    public String getString(String key, String def) {
        String value = mValues.get(key);
        return value == null ? def : value;
    }
}
