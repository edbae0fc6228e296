/*
 * Wraps an OSS client for one bucket, with blocking upload and download plus an asynchronous
 * download whose results go to callbacks registered by tag. Credentials are temporary STS tokens;
 * the SDK asks for them through the provider built in initToken, which fetches JSON from the app
 * server with OkHttp. Registering, unregistering and result notifications are all posted as
 * messages to a private HandlerThread, where handleMsg applies them to OSSCallbackManager, so that
 * manager's map is used from that one thread. A tagged download goes to whichever callback holds
 * the tag when its result is handled, or to every callback if the tag is null.
 */
package com.solnodor.voice.task;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.solnodor.voice.manager.CallbackManager;
import com.solnodor.voice.utils.HandlerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OSSTask {

    private static final String ENDPOINT = "http://oss-cn-shenzhen.aliyuncs.com";
    private static final String TOKEN_MESSAGE_URL = "http://www.app-server.example:8080/zhongkong/appToken";
    /**
     * A new instance always starts with false, so the constructor body runs once per instance.
     */
    private boolean isInit = false;

    private Context mContext;
    private HandlerThread mWorkThread;
    private WorkHandler mWorkHandler;
    private static final int MSG_REGISTER_CALLBACK = 101;
    private static final int MSG_UNREGISTER_CALLBACK = 102;
    private static final int MSG_SUCCESS_NOTIFY = 103;
    private static final int MSG_FAILED_NOTIFY = 104;

    private OSS mOss;
    private OSSCredentialProvider credentialProvider;
    private OSSCallbackManager mOSSCallbackManager;

    // 每个实例只初始化一次
    public OSSTask(Context context) {
        if (!isInit) {
            mContext = context;
            // The thread is started before its looper is read; HandlerThread.getLooper returns
            // null on a thread that has not started.
            mWorkThread =  new  HandlerThread("OSS-Thread");
            mWorkThread.start();
            mWorkHandler = new WorkHandler(mWorkThread.getLooper(),this);
            // initToken must run before the OSSClient is built, because the client receives
            // credentialProvider, which stays null until initToken assigns it.
            initToken();
            mOss = new OSSClient(mContext, ENDPOINT, credentialProvider);
            mOSSCallbackManager = new OSSCallbackManager();
            isInit = true;
        }
    }


    /**
     * Only builds the provider and makes no request. The SDK calls getFederationToken when it
     * needs credentials, and that call blocks on the HTTP request.
     */
    private void initToken() {
        OSSLog.enableLog();
        credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // 从应用服务器获取stsToken
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(TOKEN_MESSAGE_URL)
                        .build();
                String stsJson = "";

                try {
                    Response response = client.newCall(request).execute();
                    // A non-2xx reply is closed and turned into an IOException, so it takes the
                    // same null-token path as a network error.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    stsJson = response.body().string();
                } catch (IOException e) {
                    Log.e("INFINEON_Data", "OSSTask: getFederationToken: GetSTSTokenFail");
                    e.printStackTrace();
                    return null;
                }

                OSSFederationToken ossFederationToken = null;
                try {
                    // The reply must be a JSON object with AccessKeyId, AccessKeySecret,
                    // SecurityToken and Expiration strings. Any missing key raises JSONException,
                    // and the method returns null.
                    JSONObject jsonObjs = new JSONObject(stsJson);
                    String ACCESSKEY_ID = jsonObjs.getString("AccessKeyId");
                    String ACCESSKEY_SECRET = jsonObjs.getString("AccessKeySecret");
                    String SECURITY_TOKEN = jsonObjs.getString("SecurityToken");
                    String EXPIRATION = jsonObjs.getString("Expiration");

                    Log.i("INFINEON_Data", "OSSTask: getFederationToken: ACCESSKEY_ID = " + ACCESSKEY_ID);

                    return new OSSFederationToken(ACCESSKEY_ID, ACCESSKEY_SECRET, SECURITY_TOKEN, EXPIRATION);
                } catch (JSONException e) {
                    Log.e("INFINEON_Data", "OSSTask: getFederationToken: GetSTSTokenFail");
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /**
     * Blocks the calling thread until the upload finishes and returns the object's ETag; the SDK's
     * ClientException and ServiceException reach the caller.
     */
    public String syncUpload(@NonNull String path, @NonNull  byte[] bytes) throws ClientException, ServiceException {
        PutObjectRequest putObjectRequest = getPutObjectRequest(path, bytes);
        PutObjectResult objectResult = mOss.putObject(putObjectRequest);
        return objectResult.getETag();
    }

    /**
     * The SDK result is posted again through notifySuccess or notifyFailed, so the callback
     * registered under TAG is invoked from handleMsg on the worker thread.
     */
    public void aSyncDownload(String TAG, @NonNull String key) {
        GetObjectRequest request = getGetObjectRequest(key);
        mOss.asyncGetObject(request, createOSSCompletedCallback(TAG, key));
    }

    /**
     * Bypasses the tag registry; the SDK invokes the given callback directly.
     */
    public void aSyncDownload(String key, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        GetObjectRequest request = getGetObjectRequest(key);
        mOss.asyncGetObject(request, callback);
    }

    // 同步下载
    public InputStream syncDownload(String key) throws ClientException, ServiceException {
        GetObjectRequest request = getGetObjectRequest(key);
        GetObjectResult result = mOss.getObject(request);
        // The returned stream is still open, and the caller reads and closes it.
        return result.getObjectContent();
    }


    /**
     * Captures TAG and key, so the result can be matched to its registration and the receiver
     * knows which object arrived.
     */
    private OSSCompletedCallback<GetObjectRequest, GetObjectResult> createOSSCompletedCallback(String TAG, String key) {
        return new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                notifySuccess(TAG, key, result.getObjectContent());
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                notifyFailed(TAG, key, clientException, serviceException);
            }
        };
    }

    // 注册回调
    public void registerCallback(String TAG, OSSCallback ossCallback) {
        // Posting the registration instead of applying it directly orders it with the
        // notifications already queued on the worker thread.
        OSSCallManagerBean bean = new OSSCallManagerBean(TAG, ossCallback);
        HandlerUtils.sendMessage(mWorkHandler, MSG_REGISTER_CALLBACK, bean);
    }

    // 注销回调
    public void unRegisterCallback(String TAG) {
        OSSCallManagerBean bean = new OSSCallManagerBean(TAG);
        HandlerUtils.sendMessage(mWorkHandler, MSG_UNREGISTER_CALLBACK, bean);
    }

    // 通知回调
    public void notifySuccess(String TAG, String key, InputStream inputStream) {
        // The stream is handed over unread. It goes to the callback under TAG, or to every
        // callback when TAG is null; with a tag that has no callback it is closed.
        OSSCallManagerBean bean = new OSSCallManagerBean(TAG, key, inputStream);
        HandlerUtils.sendMessage(mWorkHandler, MSG_SUCCESS_NOTIFY, bean);
    }

    public void notifyFailed(String TAG, String key, Exception clientException, Exception serviceException) {
        OSSCallManagerBean bean = new OSSCallManagerBean(TAG, key, clientException, serviceException);
        HandlerUtils.sendMessage(mWorkHandler, MSG_FAILED_NOTIFY, bean);
    }

    // 将GetObjectReqeust封装好
    private GetObjectRequest getGetObjectRequest(String key) {
        // A null or empty key yields a null request instead of an exception.
        GetObjectRequest get = null;
        if (key != null && !key.equals("")) {
            get = new GetObjectRequest("infineon-air-purifier",key);
            // 设置下载进度回调
            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    // Float math: 512 of 2048 bytes gives 100.0F * 512 / 2048 = 25.0.
                    Log.e("INFINEON_Data", "OSSTask: onProgress: download progress... " + (100.0F * currentSize / totalSize) + "%");
                }
            });
        }
        return get;
    }

    private PutObjectRequest getPutObjectRequest(String key, byte[] bytes){
        PutObjectRequest put = null;
        if (key != null && !key.equals("")) {
              put = new PutObjectRequest("infineon-air-purifier",key,bytes);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.e("INFINEON_Data", "OSSTask: onProgress: upload progress... " + (100.0F * currentSize / totalSize) + "%");
                }
            });
        }
        return put;
    }

    private void handleMsg(Message msg){
        // Each what code pairs with the bean constructor that posted it, so only the fields set by
        // that constructor are read; unknown codes are ignored.
        OSSCallManagerBean bean = (OSSCallManagerBean) msg.obj;
        switch (msg.what){
            case MSG_REGISTER_CALLBACK:{
                mOSSCallbackManager.registerCallback(bean.getTag(),bean.getCallback());
            }
            break;
            case MSG_UNREGISTER_CALLBACK:{
                mOSSCallbackManager.unRegisterCallback(bean.getTag());
            }
            break;
            case MSG_SUCCESS_NOTIFY:{
                mOSSCallbackManager.notifySuccess(bean.getTag(),bean.getKey(),bean.getInputStream());
            }
            break;
            case MSG_FAILED_NOTIFY:{
                mOSSCallbackManager.notifyFailed(bean.getTag(),bean.getKey(),bean.getClientException(),bean.getServiceException());
            }
            break;
        }
    }

    /**
     * Every entry must be an OSSCallback because each lookup casts to it; registration through
     * OSSTask.registerCallback stores only OSSCallback instances.
     */
    public static class OSSCallbackManager extends CallbackManager{

        public void notifySuccess(String TAG,String key,InputStream inputStream){
            Log.i("INFINEON_Data", "OSSCallbackManager: notifySuccess: tag = " + TAG + " callbackMap = " + getCallbackMap().size());
            // With a tag, only that callback is told. If none is registered, the stream is closed
            // here so the download is not left open.
            if(TAG != null){
                OSSCallback callback = (OSSCallback) getCallbackMap().get(TAG);
               Log.i("INFINEON_Data", "OSSCallbackManager: notifySuccess: " + callback);
                if(callback != null){
                    callback.onSuccess(key,inputStream);
                }else if(inputStream != null){// 没有回调接收时关闭下载的数据流
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else {// 通知所有已注册的回调
                // With a null tag, every registered callback receives the same InputStream object,
                // so bytes one callback reads are gone for the others.
                for(Map.Entry<String,CustomCallback> entry : getCallbackMap().entrySet()){
                    Log.i("INFINEON_Data", "OSSCallbackManager: notifySuccess:" + entry.getKey());
                    OSSCallback callback = (OSSCallback) entry.getValue();
                    if(callback != null){
                        callback.onSuccess(key,inputStream);
                    }
                }
            }
            Log.i("INFINEON_Data", "OSSCallbackManager: notifySuccess: notify success");
        }

        /**
         * Mirrors notifySuccess without any stream cleanup; a tag with no registered callback
         * drops the failure without telling anyone.
         */
        public void notifyFailed(String TAG,String key,Exception clientException,Exception serviceException){
            if(TAG != null){
                OSSCallback callback = (OSSCallback) getCallbackMap().get(TAG);
                if(callback != null){
                    callback.onFailed(key,clientException,serviceException);
                }
            }else {// 通知所有已注册的回调
                for(Map.Entry<String,CustomCallback> entry : getCallbackMap().entrySet()){
                    OSSCallback callback = (OSSCallback) entry.getValue();
                    if(callback != null){
                        callback.onFailed(key,clientException,serviceException);
                    }
                }
            }
            Log.i("INFINEON_Data", "OSSCallbackManager: notifyFailed: nitify success");
        }
    }
    /**
     * One bean class serves all four messages, and each constructor sets only the fields that its
     * message reads in handleMsg.
     */
    static class OSSCallManagerBean extends CallbackManager.CustomCallBean {
        InputStream inputStream;
        Exception clientException;
        Exception serviceException;
        public OSSCallManagerBean(String TAG){
            super.setTag(TAG);
        }

        public OSSCallManagerBean(String TAG,OSSCallback callback){
            super.setTag(TAG);
            super.setCallback(callback);
        }

        public OSSCallManagerBean(String TAG,String key,InputStream inputStream){
            super.setTag(TAG);
            super.setKey(key);
            setInputStream(inputStream);
        }

        public OSSCallManagerBean(String TAG,String key,Exception clientException,Exception serviceException){
            super.setTag(TAG);
            super.setKey(key);
            setClientException(clientException);
            setServiceException(serviceException);
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public Exception getClientException() {
            return clientException;
        }

        protected void setClientException(Exception clientException) {
            this.clientException = clientException;
        }

        public Exception getServiceException() {
            return serviceException;
        }

        protected void setServiceException(Exception serviceException) {
            this.serviceException = serviceException;
        }
    }

    /**
     * The stream given to onSuccess is not closed after it returns. onFailed gets the SDK's client
     * and service exceptions as passed to onFailure.
     */
    public interface OSSCallback extends CallbackManager.CustomCallback {
        void onSuccess(String key,InputStream inputStream);

        void onFailed(String key,Exception clientException, Exception serviceException);
    }

   /**
    * Binds handleMsg to the looper given at construction, which is the worker thread's looper, so
    * posted messages are handled there one at a time.
    */
   private static class WorkHandler extends HandlerUtils.CustomHandler<OSSTask>{

       public WorkHandler(Looper looper,OSSTask ossTask) {
           super(looper,ossTask);
       }

       @Override
       public void customHandleMsg(Message msg, OSSTask ossTask) {
           ossTask.handleMsg(msg);
       }
   }
}
