// Stand-in for the Kookong IR SDK's com.hzy.tvmao.model.legacy.api.ApiResponse (answer of a RemoteApi query).
package com.hzy.tvmao.model.legacy.api;

public class ApiResponse<T> {
    public boolean success;
    public String message;
    public T data;

    public ApiResponse(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }
}
