package com.tapcrowd.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/** Runs a screen's work off the main thread and hands the result back on it. */
public class BackgroundTaskUtil {

    private static final Set<String> running = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** The work of a task and what is told when it is done; each user overrides the ones it uses. */
    public interface TaskCallback {
        default Context getContext() {
            return null;
        }

        default void onEventReceived(String taskId, Object data) {
        }

        default Object runTask(String taskId, Object data) {
            return null;
        }

        default void onTaskComplete(String taskId) {
        }

        default void onTaskResult(String taskId, Object result) {
        }
    }

    public static boolean isRunning(String taskId) {
        synchronized (running) {
            return running.contains(taskId);
        }
    }

    /** Runs the task's work on its own thread; its result is handed back on the main thread. */
    public static void start(final TaskCallback callback, final String taskId, final Object data) {
        synchronized (running) {
            running.add(taskId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = callback.runTask(taskId, data);
                } finally {
                    synchronized (running) {
                        running.remove(taskId);
                    }
                    final Object taskResult = result;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTaskResult(taskId, taskResult);
                            callback.onTaskComplete(taskId);
                        }
                    });
                }
            }
        }).start();
    }
}
