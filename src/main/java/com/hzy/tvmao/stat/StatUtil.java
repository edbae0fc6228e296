/*
 * Puts statistics calls behind the SDKConfig.isST() switch. When it is off, isStatEnabled and
 * recordStat log and return false without any network call; otherwise they call RemoteApi on the
 * caller's thread and return its success flag. logStat queues a StatTask on BackgroundExecutor and
 * returns at once.
 */
package com.hzy.tvmao.stat;

import android.util.Log;

import com.hzy.tvmao.BackgroundExecutor;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.kookong.config.SDKConfig;

import java.io.IOException;

public class StatUtil {

	public static boolean isStatEnabled() throws IOException {
		if (!SDKConfig.isST()){
			Log.d("StatUtil", "not do initcustomer");
			return false;

		}
		boolean ret= RemoteApi.initCustomer().isSuccess();
		return ret;
	}

	public static boolean recordStat(String brandId, String modelId, String extra,
									 String code) throws IOException {
		if (!SDKConfig.isST()){
			Log.d("StatUtil", "not do stat");
			return false;
		}
		boolean ret= RemoteApi
					.reportStat(brandId, modelId,
							code).isSuccess();
		return ret;
	}

	public static void logStat(String result, String event, String errmsg) {
		BackgroundExecutor.execute(new StatTask(result, event,
				errmsg));
	}
}
