// Stand-in for the Kookong IR SDK's com.hzy.tvmao.task.LegacyQueryTask (IR data of one remote).
package com.hzy.tvmao.task;

public class LegacyQueryTask extends BaseTask {
    public static String QUERY_TASK_NAME = "QUERY_TASK_LEGACY";

    /** A null brandId matches any brand, a null keyId gives every key. */
    public void queryIrData(String brandId, String rid, String keyId, TaskCallback taskCallback) {
        start(new LegacyQueryJob(this, taskCallback, QUERY_TASK_NAME, brandId, rid, keyId));
    }
}
