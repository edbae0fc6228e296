// Stand-in for the Kookong IR SDK's com.hzy.tvmao.BackgroundExecutor (runs the SDK's work off the main thread).
package com.hzy.tvmao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackgroundExecutor {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "kookong-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
