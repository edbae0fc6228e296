/*
 * Background job that queries legacy data for a brand, model and key through RemoteApi and wraps
 * the response's success flag, message and data into a TaskResult.
 */
package com.hzy.tvmao.task;

import com.hzy.tvmao.model.legacy.api.ApiResponse;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.hzy.tvmao.task.result.TaskResult;

class LegacyQueryJob extends BaseTask.SimpleTask {
    final LegacyQueryTask owner;
    final String brandId;
    final String modelId;
    final String keyId;

    LegacyQueryJob(LegacyQueryTask parent, BaseTask.TaskCallback callback, String name, String brandId, String modelId,
                   String keyId) {
        // SimpleTask is an inner class of BaseTask, so the owning task supplies the enclosing
        // instance for the superclass constructor.
        parent.super(callback, name);
        owner = parent;
        this.brandId = brandId;
        this.modelId = modelId;
        this.keyId = keyId;
    }

    @Override
    protected TaskResult run() {
        ApiResponse response = null;
        try {
            response = RemoteApi.queryLegacyData(brandId,
                    modelId, keyId);

            return new TaskResult(response.success, response.message, response.data);
        } catch (Exception e) {
            // failures yield a null result
        }
        return null;
    }
}
