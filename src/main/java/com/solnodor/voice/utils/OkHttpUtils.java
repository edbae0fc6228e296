/*
 * Sends HTTP requests through OkHttp in three shapes: GET with a query string, POST with a form
 * body, and POST with a raw JSON body. Each shape is available as a blocking call that returns the
 * Response, or as an enqueued call that reports to a Callback. Every public method builds a fresh
 * client via getClient and turns the parameter map, URL and header map into a Request via
 * getRequest using one of the style constants. Exceptions from building, or from blocking
 * execution, are rethrown as CustomNetWorkException. The map is read per style: query pairs for
 * GET, form fields for form POST, and a single JSON_PARAM entry for JSON POST.
 */
package com.solnodor.voice.utils;

import android.text.TextUtils;
import android.util.Log;

import com.solnodor.voice.define.ExceptionDefine;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/***
 * OkHttp请求工具类
 */

public class OkHttpUtils {
    //超时时间
    private static final long TIME_OUT = 8;

    /***
     * JSON格式Header头的Value
     */
    public static final String REQUEST_HEADER_VALUE_JSON = "application/json";

    /***
     * 请求方式
     */
    public static final String GET_REQUEST = "get_request";
    /**
     * Only GET_REQUEST, JSON_REQUEST_POST and FORMBODY_REQUEST_POST have cases in getRequest's
     * switch; any other value, this one included, makes getRequest return null.
     */
    public static final String POST_REQUEST = "post_request";
    public static final String JSON_REQUEST_POST = "post_request.json";
    public static final String FORMBODY_REQUEST_POST = "post_request.formbody";

    /***
     * 当post_request/json发送值的时候，map中的key对应的值
     */
    public static final String JSON_PARAM = "json_param";

    /***
     * 返回一个OkHttp客户端对象
     */
    private static OkHttpClient getClient() {
        // A new client per request means no connection pool or dispatcher is shared between calls.
        // Connect, read and write each time out after TIME_OUT seconds, which is 8.
        return new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 封装Request信息
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @param requestStyle  请求方式 get_request、post_request
     * @return              Request对象
     */
    private static Request getRequest(Map<String, String> map, String requestUrl, Map<String, String> headerMap, String requestStyle)
            throws ExceptionDefine.CustomNetWorkException {

        Request.Builder builder = new Request.Builder();
        // Stays null when requestStyle matches no case.
        Request request = null;

        //设置请求头
        if (headerMap != null) {
            // A null headerMap sends no custom headers; each entry becomes one header.
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            // A switch on a String compares with equals; a null style throws NullPointerException
            // here, which the catch turns into CustomNetWorkException.
            switch (requestStyle) {
                case GET_REQUEST:
                    StringBuilder sb = new StringBuilder();
                    if (map != null) {
                        //处理请求路径
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            // Keys and values are URL-encoded, values explicitly as UTF-8. An
                            // encoding failure is caught below and rethrown as
                            // CustomNetWorkException.
                            sb.append(String.format("&%s=%s",
                                    URLEncoder.encode(entry.getKey()),
                                    URLEncoder.encode(entry.getValue(), "utf-8")));
                        }
                    }
                    if (!TextUtils.isEmpty(sb)) {
                        // The query is appended only when at least one pair was built. For
                        // example, requestUrl "base" with {a=1, b=x y} becomes "base?&a=1&b=x+y",
                        // with pair order following the map's iteration. A null or empty map
                        // leaves the URL unchanged.
                        requestUrl = String.format("%s?%s", requestUrl, sb.toString());
                    }
                    Log.i("INFINEON_Util","OkHttpUtils: getRequest: "  + requestUrl);
                    // No method is set, so the builder's default GET is used.
                    request = builder.url(requestUrl)
                            .build();

                    break;
                case FORMBODY_REQUEST_POST:
                    // Requires a non-null map; a null map throws inside the try and surfaces as
                    // CustomNetWorkException. Each entry becomes one url-encoded form field.
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // 遍历map中所有参数到builder
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                    //创建request对象
                    RequestBody formBody = formBuilder.build();
                    //通过request的接口创建
                    request = builder.post(formBody)
                            .url(requestUrl)
                            .build();
                    break;
                case JSON_REQUEST_POST:
                    // Only the JSON_PARAM entry is sent, as the raw body with media type
                    // application/json. Other map entries are ignored, and a null map throws and
                    // is rethrown wrapped.
                    MediaType JSON = MediaType.parse(REQUEST_HEADER_VALUE_JSON);
                    RequestBody jsonBody = RequestBody.create(JSON, map.get(JSON_PARAM));
                    Log.i("INFINEON_Util","OkHttpUtils: getRequest: " + map.get(JSON_PARAM));
                    request = builder.post(jsonBody)
                            .url(requestUrl)
                            .build();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is passed on to CustomNetWorkException.
            throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
        }
        return request;
    }

    /**
     * Post同步方式提交表单
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @return              请求response对象
     */
    public static Response syncPostRequestByFormBody (Map<String, String> map, String requestUrl, Map<String, String> headerMap) throws ExceptionDefine.CustomNetWorkException {
        OkHttpClient client = getClient();
        // A null URL is only logged and null is returned instead of a Response, so callers must
        // check for null as well as catch CustomNetWorkException.
        if (requestUrl != null) {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByFormBody: " +
                    (map == null ? "null" : map.toString())
                    + " url " + requestUrl);
            try {
                // execute blocks the calling thread until the response headers arrive or a timeout
                // elapses, so on Android it cannot run on the main thread. The caller must close
                // the returned Response to release its connection.
                return client.newCall(getRequest(map, requestUrl, headerMap, FORMBODY_REQUEST_POST)).execute();
            } catch (Exception e) {
                e.printStackTrace();
                //封装异常抛给上游
                throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
            }
        } else {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByFormBody: parameter is null error");
        }
        return null;
    }

    /**
     * 同步的get请求方式
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @return              请求response对象
     */
    public static Response syncGetRequest(Map<String, String> map, String requestUrl, Map<String, String> headerMap) throws ExceptionDefine.CustomNetWorkException {
        OkHttpClient client = getClient();
        // Unlike the POST variants there is no null check on requestUrl. A null URL fails while
        // the Request is built and arrives as CustomNetWorkException.
        Log.e("INFINEON_Util", "OkHttpUtils: syncGetRequest: " + (map == null ? "null" : map.toString()) + " url " + requestUrl);
        try {
            // Blocking; the caller owns and must close the returned Response.
            return client.newCall(getRequest(map, requestUrl, headerMap, GET_REQUEST)).execute();
        } catch (Exception e) {
            e.printStackTrace();
            //封装异常抛给上游
            throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
        }
    }

    /**
     * 提交JSON格式数据
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @return              请求response对象
     */
    public static Response syncPostRequestByJson(Map<String, String> map, String requestUrl, Map<String, String> headerMap) throws ExceptionDefine.CustomNetWorkException {

        OkHttpClient client = getClient();
        // Same null-URL rule as the form variant: the problem is logged, then null is returned.
        if (requestUrl != null) {
            Log.e("INFINEON_Util", "OkHttpUtils: syncPostRequestByJson: " + (map == null ? "null" : map.toString()) + " url " + requestUrl);
            try {
                // The JSON text must be in the map under JSON_PARAM.
                return client.newCall(getRequest(map, requestUrl, headerMap, JSON_REQUEST_POST)).execute();
            } catch (Exception e) {
                e.printStackTrace();
                //封装异常抛给上游
                throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
            }
        } else {
            Log.e("INFINEON_Util", "OkHttpUtils: syncPostRequestByJson: parameter is null error");
        }
        return null;
    }


    /**
     * 异步方式提交表单
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @param callback      异步提交的回调
     */
    public static void aSyncPostRequestByFormBody (Map<String, String> map, String requestUrl, Map<String, String> headerMap, Callback callback) throws ExceptionDefine.CustomNetWorkException {

        OkHttpClient client = getClient();
        // A null URL is only logged, and the callback is never invoked.
        if (requestUrl != null) {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByFormBody: " +
                    (map == null ? "null" : map.toString())
                    + " url " + requestUrl);

            try {
                // enqueue returns at once; the response and network failures go to the callback on
                // an OkHttp worker thread, not the main thread. Only errors while building the
                // Request are thrown from here.
                client.newCall(getRequest(map, requestUrl, headerMap, FORMBODY_REQUEST_POST)).enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
                //封装异常抛给上游
                throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
            }
        } else {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByFormBody: parameter is null error");
        }
    }

    /**
     * 异步get请求方式
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @param callback      异步提交的回调
     */
    public static void aSyncGetRequest(Map<String, String> map, String requestUrl, Map<String, String> headerMap, Callback callback) throws ExceptionDefine.CustomNetWorkException{

        OkHttpClient client = getClient();
        // A null URL is only logged, and the callback is never invoked.
        if (requestUrl != null) {
            Log.e("INFINEON_Util", "OkHttpUtils: syncGetRequest: " + (map == null ? "null" : map.toString()) + " url " + requestUrl);
            try {
                client.newCall(getRequest(map, requestUrl, headerMap, GET_REQUEST)).enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
                //封装异常抛给上游
                throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
            }
        } else {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByJson: parameter is null error");
        }
    }

    /**
     * 异步第三方异步提交JSON格式入参
     *
     * @param map           发送的参数的HashMap
     * @param requestUrl    请求的URL
     * @param headerMap     请求头HashMap
     * @param callback      异步提交的回调
     */
    public static void aSyncPostRequestByJson(Map<String, String> map, String requestUrl, Map<String, String> headerMap, Callback callback) throws ExceptionDefine.CustomNetWorkException {
        OkHttpClient client = getClient();
        if (requestUrl != null) {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByJson: " + (map == null ? "null" : map.toString()) + " url " + requestUrl);
            try {
                // Same threading as the form variant, and the callback must close the Response it
                // receives.
                client.newCall(getRequest(map, requestUrl, headerMap, JSON_REQUEST_POST)).enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
                //封装异常抛给上游
                throw new ExceptionDefine.CustomNetWorkException(e.getMessage());
            }
        } else {
            Log.e("INFINEON_Util", "OkHttpUtils: aSyncPostRequestByJson: parameter is null error");
        }
    }
}
