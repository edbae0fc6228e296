/*
 * Job that queries category data for a brand and key through RemoteApi.queryCategoryData and
 * returns the response's success flag, message and raw data unchanged in a TaskResult.
 */
package com.hzy.tvmao.task;

import com.hzy.tvmao.model.legacy.api.ApiResponse;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.hzy.tvmao.task.result.TaskResult;

class RemoteQueryJob extends BaseTask.SimpleTask {
    final RemoteQueryTask owner;
    final int categoryId;
    final String brandId;
    final String keyId;

    RemoteQueryJob(RemoteQueryTask parent, BaseTask.TaskCallback callback, String name,
                   int categoryId, String brandId, String keyId) {
        parent.super(callback, name);
        owner = parent;
        this.categoryId = categoryId;
        this.brandId = brandId;
        this.keyId = keyId;
    }

    @Override
    protected TaskResult run() {
        ApiResponse response = null;

        // The int category id is turned into text with String.valueOf, so 3 is sent as "3",
        // alongside the brand and key strings.
        response = RemoteApi
                .queryCategoryData(String.valueOf(categoryId), brandId, keyId);

        return new TaskResult(response.success, response.message, response.data);
    }
}
