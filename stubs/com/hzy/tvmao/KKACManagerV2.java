// Stand-in for the Kookong IR SDK's com.hzy.tvmao.KKACManagerV2 (air-conditioner remote: keeps the AC state and makes
// the IR pattern of that state from the remote's data).
package com.hzy.tvmao;

import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.kookong.app.data.IrData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class KKACManagerV2 {
    private HashMap<String, String> mExts;
    private List<IrData.IrKey> mKeys;

    /** Power 0/1, mode 0 制冷 1 制热 2 自动 3 送风 4 除湿, temperature 16-30, speed 0 自动 1 低 2 中 3 高. */
    private int mPower = 0;
    private int mMode = 0;
    private int mTemp = 26;
    private int mSpeed = 0;

    /**
     * exts holds the remote's protocol (head, bit = "mark,zero space,one space", end, prefix bytes); a remote
     * without exts has fixed keys ("电源开"/"电源关") instead.
     */
    public void initIRData(int rid, HashMap<String, String> exts, List<IrData.IrKey> keys) {
        mExts = exts;
        mKeys = keys;
    }

    /** The state as JSON {"power","mode","temp","speed"}; missing values keep the current ones. */
    public void setACStateV2FromString(String state) {
        if (state == null || state.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(state);
            mPower = json.optInt("power", mPower);
            mMode = json.optInt("mode", mMode);
            mTemp = json.optInt("temp", mTemp);
            mSpeed = json.optInt("speed", mSpeed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void changePowerState() {
        mPower = mPower == 1 ? 0 : 1;
    }

    /** Prefix bytes, then power/mode/speed, temperature - 16 and the byte sum; null if the remote has no such key. */
    public String getACIRPattern() {
        if (mExts != null) {
            String[] prefix = mExts.get("prefix").split(" ");
            int[] bytes = new int[prefix.length + 3];
            int sum = 0;
            for (int i = 0; i < prefix.length; i++) {
                bytes[i] = Integer.parseInt(prefix[i], 16);
                sum += bytes[i];
            }
            bytes[prefix.length] = (mPower << 7) | (mMode << 4) | mSpeed;
            bytes[prefix.length + 1] = mTemp - 16;
            sum += bytes[prefix.length] + bytes[prefix.length + 1];
            bytes[prefix.length + 2] = sum & 0xFF;
            return RemoteApi.encodePulses(mExts.get("head"), mExts.get("bit"), mExts.get("end"), bytes);
        }
        if (mKeys != null) {
            String name = mPower == 1 ? "电源开" : "电源关";
            for (IrData.IrKey key : mKeys) {
                if (name.equals(key.fname)) {
                    return key.pulse;
                }
            }
        }
        return null;
    }
}
