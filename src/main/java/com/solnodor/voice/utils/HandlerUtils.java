/*
 * Every sendMessage and sendMessagePostDelay overload funnels into the seven-argument
 * sendMessagePostDelay. Missing arg1 and arg2 become 0, obj and bundle become null, and a missing
 * delay becomes 0. That method takes a message from the handler, fills it and queues it; a null
 * handler makes the whole call do nothing. CustomHandler holds its target weakly and passes
 * messages to customHandleMsg only while the target is still reachable and onDestroy has not been
 * called.
 */
package com.solnodor.voice.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtils {
    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what) {
        sendMessage(handler, what, 0);
    }

    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what, int arg1) {
        sendMessage(handler, what, arg1, 0);
    }

    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2) {
        sendMessage(handler, what, arg1, arg2, null, null);
    }

    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what, Object obj) {
        sendMessage(handler, what, 0, 0, obj, null);
    }

    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what, Bundle bundle) {
        sendMessage(handler, what, 0, 0, null, bundle);
    }

    /**
     * 发送信息
     */
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj, Bundle bundle) {
        sendMessagePostDelay(handler, what, arg1, arg2, obj, bundle, 0L);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, long delayMillis) {
        sendMessagePostDelay(handler, what, 0, delayMillis);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, int arg1, long delayMillis) {
        sendMessagePostDelay(handler, what, arg1, 0, delayMillis);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, int arg1, int arg2, long delayMillis) {
        sendMessagePostDelay(handler, what, arg1, arg2, null, null, delayMillis);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, Object obj, long delayMillis) {
        sendMessagePostDelay(handler, what, 0, 0, obj, null, delayMillis);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, Bundle bundle, long delayMillis) {
        sendMessagePostDelay(handler, what, 0, 0, null, bundle, delayMillis);
    }

    /**
     * 发送延时信息
     *
     * @param delayMillis 延时的毫秒
     */
    public static void sendMessagePostDelay(Handler handler, int what, int arg1, int arg2, Object obj, Bundle bundle, long delayMillis) {
        if (handler != null) {
            // obtainMessage draws from the global message pool and already sets this handler as
            // the target.
            Message message = handler.obtainMessage();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            message.setData(bundle);
            // With a delay of 0 the message is queued to run as soon as the handler's looper
            // reaches it.
            handler.sendMessageDelayed(message, delayMillis);
        }
    }


    /**
     * The weak reference keeps queued or delayed messages from holding the target in memory after
     * everything else has released it.
     */
    public static abstract class CustomHandler<T> extends Handler {
        private WeakReference<T> mTWeakReference;
        /**
         * Set once by onDestroy and never reset. Messages still queued are delivered afterwards
         * but dropped in handleMessage.
         */
        private boolean isDestroy = false;

        /**
         * The no-argument Handler constructor binds to the current thread's looper, so this must
         * be built on a thread that has one.
         */
        public CustomHandler(T t) {
            super();
            this.mTWeakReference = new WeakReference<T>(t);
        }

        public CustomHandler(Looper looper, T t) {
            super(looper);
            this.mTWeakReference = new WeakReference<T>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the target has been collected, or after onDestroy, are
            // dropped without notice.
            if (mTWeakReference != null) {
                T t = mTWeakReference.get();
                if (t != null && !isDestroy) {
                    customHandleMsg(msg, t);
                }
            }
        }

        public void onDestroy() {
            isDestroy = true;
        }

        /**
         * 由子类处理消息，仅在引用对象仍存在且未销毁时调用
         */
        public abstract void customHandleMsg(Message msg, T t);
    }
}
