/*
 * Groups two checked exception types as static nested classes: one for missing values and one for
 * network request failures. Both extend Exception, so callers must declare or catch them. Each
 * no-argument constructor uses its own class name as the message.
 */
package com.solnodor.voice.define;

/**
 * 自定义异常
 */

public class ExceptionDefine {

    /**
     * 自定义空指针异常
     */
    public static class CustomNullPointException extends Exception{

        private static final String MSG = "CustomNullPointException";

        /**
         * With no detail message, the MSG constant becomes the exception message, so a stack trace
         * still shows which of the two kinds was thrown.
         */
        public CustomNullPointException() {
            super(MSG);
        }

        public CustomNullPointException(String detailMessage) {
            super(detailMessage);
        }

        public CustomNullPointException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CustomNullPointException(Throwable throwable) {
            super(throwable);
        }
    }
    /**
     * 自定义网络请求异常
     */
    public static class CustomNetWorkException extends Exception{

        private static final String MSG = "CustomNetWorkException";

        public CustomNetWorkException() {
            super(MSG);
        }

        public CustomNetWorkException(String detailMessage) {
            super(detailMessage);
        }

        public CustomNetWorkException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public CustomNetWorkException(Throwable throwable) {
            super(throwable);
        }
    }

}
