// Stand-in for the Kookong IR SDK's com.hzy.tvmao.task.RemoteQueryTask (remote ids of a device type, by brand or by
// operator and area).
package com.hzy.tvmao.task;

public class RemoteQueryTask extends BaseTask {
    public static String QUERY_TASK_NAME = "QUERY_TASK_REMOTE";

    /** The brand slot of the query carries "brandId_spId_areaId"; 0 means "any". */
    public void queryRemoteIds(int deviceType, int brandId, int spId, int areaId, TaskCallback taskCallback) {
        start(new RemoteQueryJob(this, taskCallback, QUERY_TASK_NAME, deviceType,
                brandId + "_" + spId + "_" + areaId, null));
    }
}
