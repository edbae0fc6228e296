// Stand-in for the Kookong IR SDK's com.kookong.sdk.bean.ManualMatchLineupData (one step of the manual line-up
// match: result code 1 = pick the channel shown at that number, 0 = matched, with the whole line-up, 2 = no
// line-up fits).
package com.kookong.sdk.bean;

import java.util.List;

public class ManualMatchLineupData {
    private int resultCode;
    private List<Channel> list;

    public ManualMatchLineupData(int resultCode, List<Channel> list) {
        this.resultCode = resultCode;
        this.list = list;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<Channel> getList() {
        return list;
    }
}
