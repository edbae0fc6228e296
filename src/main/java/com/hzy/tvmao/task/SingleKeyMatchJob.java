/*
 * Worker that runs a single-key remote test for a brand, model and key through
 * RemoteApi.querySingleKeyTest and hands the typed response to a TaskResult.
 */
package com.hzy.tvmao.task;

import com.hzy.tvmao.model.legacy.api.ApiResponse;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.hzy.tvmao.task.result.TaskResult;
import com.kookong.app.data.RcTestRemoteKeyListV3;

class SingleKeyMatchJob extends BaseTask.TaskWorker {
    final SingleKeyMatchTask owner;
    final String brandId;
    final String modelId;
    final String keyId;

    SingleKeyMatchJob(SingleKeyMatchTask parent, BaseTask.TaskCallback callback, String name, String brandId,
                      String modelId, String keyId) {
        parent.super(callback, name);
        owner = parent;
        this.brandId = brandId;
        this.modelId = modelId;
        this.keyId = keyId;
    }

    @Override
    protected TaskResult run() {
        ApiResponse<RcTestRemoteKeyListV3> response = null;
        try {
            response = RemoteApi.querySingleKeyTest(brandId, modelId,
                    keyId);

        } catch (Exception e) {
            // If the query throws, the trace is printed and response stays null, so the TaskResult
            // is still built, from a null response, instead of run returning null.
            e.printStackTrace();
        }

        return new TaskResult(response);
    }
}
