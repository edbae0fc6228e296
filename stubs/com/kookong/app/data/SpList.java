// Stand-in for the Kookong IR SDK's com.kookong.app.data.SpList (TV operators of an area; type 1 = IPTV).
package com.kookong.app.data;

import java.util.List;

public class SpList {
    public List<Sp> spList;

    public static class Sp {
        public int spId;
        public String spName;
        public int type;
    }
}
