// Stand-in for the Kookong IR SDK's com.kookong.config.SDKConfig (whether usage statistics are kept).
package com.kookong.config;

public class SDKConfig {

    public static boolean isST() {
        return true;
    }
}
