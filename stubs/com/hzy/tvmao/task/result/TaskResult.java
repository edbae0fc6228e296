// Stand-in for the Kookong IR SDK's com.hzy.tvmao.task.result.TaskResult (outcome of a task: success, message, data).
package com.hzy.tvmao.task.result;

import com.hzy.tvmao.model.legacy.api.ApiResponse;

public class TaskResult {
    public final boolean success;
    public final String message;
    public final Object data;

    public TaskResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /** A null response (no answer) gives a failed result without a message. */
    public TaskResult(ApiResponse response) {
        this(response != null && response.success, response == null ? null : response.message,
                response == null ? null : response.data);
    }
}
