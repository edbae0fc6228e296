/*
 * Fetches program data for a category and channel through RemoteApi.queryCategoryData, converts
 * the returned ProgramData into UIProgramData, and reports it in a TaskResult with the response's
 * success flag and message.
 */
package com.hzy.tvmao.task;

import com.hzy.tvmao.model.legacy.api.ApiResponse;
import com.hzy.tvmao.model.legacy.api.ProgramDataConverter;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.hzy.tvmao.task.result.TaskResult;
import com.hzy.tvmao.model.legacy.api.data.UIProgramData;
import com.kookong.app.data.ProgramData;

class ProgramDataJob extends BaseTask.SimpleTask {
    final ProgramDataTask owner;
    final int categoryId;
    final String channelId;

    ProgramDataJob(ProgramDataTask parent, BaseTask.TaskCallback callback, String name, int categoryId,
                   String channel) {
        parent.super(callback, name);
        owner = parent;
        this.categoryId = categoryId;
        channelId = channel;
    }

    @Override
    protected TaskResult run() {
        ApiResponse response = null;
        UIProgramData uidata = null;
        // The category id is sent as a string, the channel fills the second argument and the third
        // is null; any exception from the query or the conversion propagates out of run.
        response = RemoteApi
                .queryCategoryData(String.valueOf(categoryId), channelId, null);
        uidata = ProgramDataConverter
                .toUIProgramData((ProgramData) response.data);
        return new TaskResult(response.success, response.message, uidata);
    }
}
