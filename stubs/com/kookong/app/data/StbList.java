// Stand-in for the Kookong IR SDK's com.kookong.app.data.StbList (IPTV boxes of an operator, with their remotes).
package com.kookong.app.data;

import java.util.List;

public class StbList {
    public List<Stb> stbList;

    public static class Stb {
        public int bid;
        public String bname;
        public List<Remote> remotes;
    }

    public static class Remote {
        public int rid;
    }
}
