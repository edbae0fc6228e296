// Stand-in for the Kookong IR SDK's com.kookong.app.data.IrData (IR data of one remote: carrier frequency,
// named keys with their pulses, and for air conditioners the protocol extras in exts).
package com.kookong.app.data;

import java.util.HashMap;
import java.util.List;

public class IrData {
    public int rid;
    public int fre;
    public HashMap<String, String> exts;
    public List<IrKey> keys;

    public static class IrKey {
        public String fname;
        public String pulse;

        public IrKey(String fname, String pulse) {
            this.fname = fname;
            this.pulse = pulse;
        }
    }
}
