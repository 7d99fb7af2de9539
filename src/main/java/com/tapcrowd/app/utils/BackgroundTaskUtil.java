package com.tapcrowd.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a screen's work off the main thread and hands the result back on it. */
public class BackgroundTaskUtil {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> running = new HashSet<>();
    private static final Set<String> cancelled = new HashSet<>();

    /**
     * The work of a task and what is told when it is done; each user overrides the ones it uses.
     * The work is executeTask (runInBackground or runTask for the users that name it so); its
     * result goes to onTaskResult (onTaskFinished), a failure to onTaskError (else onTaskResult
     * with no result), and then onTaskComplete.
     */
    public interface TaskCallback {
        default Context getContext() {
            return null;
        }

        default void onEventReceived(String taskId, Object data) {
        }

        default Object executeTask(String taskName, Object data) {
            return runInBackground(taskName, data);
        }

        default void onTaskComplete(String taskId) {
        }

        default void onTaskError(String taskName, Object throwable) {
            onTaskResult(taskName, null);
        }

        default void onTaskFinished(String taskName, Object result) {
        }

        default void onTaskProgress(String message) {
        }

        default void onTaskProgress(String taskName, Object param) {
        }

        default void onTaskResult(String taskId, Object result) {
            onTaskFinished(taskId, result);
        }

        default void onTaskStarted(String taskName) {
        }

        default Object runInBackground(String taskName, Object param) {
            return runTask(taskName, param);
        }

        default Object runTask(String taskId, Object data) {
            return null;
        }
    }

    /** A cancelled task still runs to its end, but its result is dropped. */
    public static void cancelTask(String taskName) {
        synchronized (running) {
            if (running.contains(taskName)) {
                cancelled.add(taskName);
            }
        }
    }

    public static boolean isRunning(String taskId) {
        return isTaskRunning(taskId);
    }

    public static boolean isTaskRunning(String taskName) {
        synchronized (running) {
            return running.contains(taskName) && !cancelled.contains(taskName);
        }
    }

    /** Runs the task's work on a thread of its own; what it gives is handed back on the main thread. */
    public static void runTask(final TaskCallback callback, final String taskName, final Object data) {
        synchronized (running) {
            running.add(taskName);
            cancelled.remove(taskName);
        }
        callback.onTaskStarted(taskName);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Throwable error = null;
                try {
                    result = callback.executeTask(taskName, data);
                } catch (Throwable e) {
                    AppConfig2.Logger.log("BackgroundTaskUtil", taskName + " failed: " + e);
                    error = e;
                }
                final Object finalResult = result;
                final Throwable finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean dropped;
                        synchronized (running) {
                            dropped = cancelled.remove(taskName);
                            running.remove(taskName);
                        }
                        if (dropped) {
                            return;
                        }
                        if (finalError != null) {
                            callback.onTaskError(taskName, finalError);
                        } else {
                            callback.onTaskResult(taskName, finalResult);
                        }
                        callback.onTaskComplete(taskName);
                    }
                });
            }
        });
    }

    public static void start(TaskCallback callback, String taskId, Object data) {
        runTask(callback, taskId, data);
    }

    public static void startTask(TaskCallback callback, String taskName, Object data) {
        runTask(callback, taskName, data);
    }
}
