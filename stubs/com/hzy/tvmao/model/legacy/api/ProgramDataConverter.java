// Stand-in for the Kookong IR SDK's com.hzy.tvmao.model.legacy.api.ProgramDataConverter (program data to display data).
package com.hzy.tvmao.model.legacy.api;

import com.hzy.tvmao.model.legacy.api.data.UIProgramData;
import com.kookong.app.data.ProgramData;

public class ProgramDataConverter {

    public static UIProgramData toUIProgramData(ProgramData data) {
        return data == null ? null : new UIProgramData();
    }
}
