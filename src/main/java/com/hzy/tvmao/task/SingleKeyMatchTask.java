/*
 * Starts a single-key match by creating a SingleKeyMatchJob bound to this task under
 * MATCH_TASK_NAME and executing it with the caller's callback.
 */
package com.hzy.tvmao.task;

public class SingleKeyMatchTask extends BaseTask {
    public static String MATCH_TASK_NAME = "MATCH_TASK_SINGLEKEYV3";

    public void startMatch(String brandId, String modelID, String keyId,
                           TaskCallback taskCallback) {

        new SingleKeyMatchJob(this, taskCallback, MATCH_TASK_NAME, brandId,
                modelID, keyId

        ).execute();
    }
}
