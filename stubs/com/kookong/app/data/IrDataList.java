// Stand-in for the Kookong IR SDK's com.kookong.app.data.IrDataList (IR data of one or more remotes).
package com.kookong.app.data;

import java.util.List;

public class IrDataList {
    private List<IrData> irDataList;

    public IrDataList(List<IrData> irDataList) {
        this.irDataList = irDataList;
    }

    public List<IrData> getIrDataList() {
        return irDataList;
    }
}
