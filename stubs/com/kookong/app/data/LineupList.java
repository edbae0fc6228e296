// Stand-in for the Kookong IR SDK's com.kookong.app.data.LineupList (channel line-ups of an area and operator).
package com.kookong.app.data;

import java.util.List;

public class LineupList {
    public List<Lineup> lineupList;

    public static class Lineup {
        public int lid;
        public String lname;
    }
}
