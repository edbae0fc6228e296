/*
 * Holds a tag-to-callback map that subclasses read through getCallbackMap to dispatch events to a
 * single tag or to every tag. CustomCallBean carries a tag, an optional key and a callback for
 * such dispatches.
 */
package com.solnodor.voice.manager;

import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class CallbackManager {

    /**
     * WeakHashMap is not synchronized, so callers must keep their own access to this map ordered.
     */
    private  Map<String,CustomCallback> callbackMap = new WeakHashMap<String, CustomCallback>();

    public Map<String, CustomCallback> getCallbackMap() {
        return callbackMap;
    }

    /**
     * A null callback is rejected with only a log. Re-registering the same instance under a tag
     * leaves the map unchanged, while a different instance replaces the old one.
     */
    public void registerCallback(String tag, CustomCallback callback){
        if(callback == null){
            Log.e("INFINEON_Util", "CallbackManager: registerCallback: callback is null Illegal registration");
            return ;
        }
        Log.i("INFINEON_Util", "CallbackManager: registerCallback: TAG = " + tag);

        if(!callbackMap.containsKey(tag)){
            callbackMap.put(tag,callback);
        } else if(callback != callbackMap.get(tag)){
            callbackMap.remove(tag);
            callbackMap.put(tag,callback);
        }

        Log.i("INFINEON_Util", "CallbackManager: registerCallback: register success");
    }

    /**
     * An unknown tag is a no-op, but the success log is written either way.
     */
    public void unRegisterCallback(String tag){
        Log.i("INFINEON_Util", "CallbackManager: unRegisterCallback: TAG = " + tag);
        if(callbackMap.containsKey(tag)){
            callbackMap.remove(tag);
        }
        Log.i("INFINEON_Util", "CallbackManager: unRegisterCallback: unregister success");
    }

    /**
     * Marker type with no methods; subclasses cast map entries back to their own callback
     * interface.
     */
    public interface CustomCallback{
    }

   /**
    * The setters are protected, so only subclasses and same-package code fill the fields, while
    * the getters are public.
    */
   public static class CustomCallBean {
        String tag;
        String key;  // 可选的
        CustomCallback callback;

        public String getTag() {
            return tag;
        }

        protected void setTag(String tag) {
            this.tag = tag;
        }

        public String getKey() {
            return key;
        }

        protected void setKey(String key) {
            this.key = key;
        }

        public CustomCallback getCallback() {
            return callback;
        }

        protected void setCallback(CustomCallback callback) {
            this.callback = callback;
        }
    }
}
