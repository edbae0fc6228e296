// Stand-in for the Kookong IR SDK's com.kookong.app.data.RcTestRemoteKeyListV3 (the test keys of remotes, answered
// by a single-key test).
package com.kookong.app.data;

import java.util.List;

public class RcTestRemoteKeyListV3 extends IrDataList {

    public RcTestRemoteKeyListV3(List<IrData> irDataList) {
        super(irDataList);
    }
}
