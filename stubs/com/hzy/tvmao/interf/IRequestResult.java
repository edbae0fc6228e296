// Stand-in for the Kookong IR SDK's com.hzy.tvmao.interf.IRequestResult (answer of a KookongSDK call, given on the
// main thread; onFail code -2 = nothing found, -3 = the request failed).
package com.hzy.tvmao.interf;

public interface IRequestResult<T> {

    void onSuccess(String msg, T result);

    void onFail(Integer code, String msg);
}
