// Stand-in for the Kookong IR SDK's com.hzy.tvmao.task.BaseTask (a task runs its jobs on the BackgroundExecutor and
// hands each job's TaskResult to the job's callback on the main thread).
package com.hzy.tvmao.task;

import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.BackgroundExecutor;
import com.hzy.tvmao.task.result.TaskResult;

public class BaseTask {

    public interface TaskCallback {
        /** Called on the main thread; the result is null when the job gave none. */
        void onTaskResult(String name, TaskResult result);
    }

    /** A job that its task starts with {@link #start(SimpleTask)}. */
    public abstract class SimpleTask {
        final TaskCallback mCallback;
        final String mName;

        public SimpleTask(TaskCallback callback, String name) {
            mCallback = callback;
            mName = name;
        }

        protected abstract TaskResult run();
    }

    /** A job that starts itself. */
    public abstract class TaskWorker extends SimpleTask {

        public TaskWorker(TaskCallback callback, String name) {
            super(callback, name);
        }

        public void execute() {
            start(this);
        }
    }

    protected void start(final SimpleTask job) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    result = job.run();
                } catch (RuntimeException e) {
                    result = new TaskResult(false, null, null);
                }
                final TaskResult taskResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        job.mCallback.onTaskResult(job.mName, taskResult);
                    }
                });
            }
        });
    }
}
