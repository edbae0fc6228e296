// Stand-in for the Kookong IR SDK's com.kookong.app.data.RemoteList (remote ids found by a query).
package com.kookong.app.data;

import java.util.List;

public class RemoteList {
    public List<Integer> rids;
}
