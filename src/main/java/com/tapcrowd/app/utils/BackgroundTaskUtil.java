package com.tapcrowd.app.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a screen's work off the main thread and hands the result back on it. */
public class BackgroundTaskUtil {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Set<String> running = new HashSet<>();
    private static final Set<String> cancelled = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The work of a named task and what hears of it. Screens name the same steps differently; each
     * runner below says which names it calls; each user overrides the ones it uses.
     */
    public interface TaskCallback {
        default Context getContext() {
            return null;
        }

        default void onEventReceived(String taskId, Object data) {
        }

        default Object runTask(String taskId, Object data) {
            return null;
        }

        /** The work (runTask with a callback and a name): runInBackground, runTask for the others. */
        default Object executeTask(String taskName, Object data) {
            return runInBackground(taskName, data);
        }

        default Object runInBackground(String taskName, Object param) {
            return runTask(taskName, param);
        }

        /** The work threw: by default it counts as a result of nothing. */
        default void onTaskError(String taskName, Object throwable) {
            onTaskResult(taskName, null);
        }

        default void onTaskProgress(String message) {
        }

        /** What a screen that names them so hears along the way, and of a failure; no runner calls them. */
        default void onNotify(String taskId, Object data) {
        }

        default void onTaskFailed(String taskId, Object error) {
        }

        default void onTaskProgress(String taskName, Object param) {
        }

        default void onTaskComplete(String taskId) {
        }

        default void onTaskResult(String taskId, Object result) {
        }

        /** The work (execute): resolveSetting for the screens that name it so. */
        default Object doInBackground(String tag, Object input) {
            return resolveSetting(tag, input);
        }

        /** The work (runTask). */
        default Object getSetting(String key, Object value) {
            return null;
        }

        default void onPostExecute(String tag, Object output) {
        }

        default void onSettingChanged(String key, Object result) {
        }

        default void onSettingCleared(String key) {
        }

        /** The work gave no true result: the setting asked for was not made. */
        default void onSettingRejected(String key, Object input) {
        }

        default void onSettingSaved(String key, Object result) {
        }

        /** The screen went away before the work ended. */
        default void onTaskCancelled(String tag, Object input) {
        }

        default void onTaskError(String tag) {
        }

        default void onTaskFinished(String tag, Object output) {
        }

        default void onTaskStarted(String tag) {
        }

        default Object resolveSetting(String key, Object input) {
            return null;
        }
    }

    private interface Work {
        Object run() throws Exception;
    }

    private interface Result {
        void deliver(Object output, Exception error);
    }

    private static void run(final Work work, final Result result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object output = null;
                Exception error = null;
                try {
                    output = work.run();
                } catch (Exception e) {
                    AppConfig2.Logger.log("BackgroundTaskUtil", "task failed: " + e);
                    error = e;
                }
                final Object finalOutput = output;
                final Exception finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        result.deliver(finalOutput, finalError);
                    }
                });
            }
        });
    }

    /**
     * onTaskStarted, then doInBackground off the main thread, then on it: onTaskCancelled when the
     * fragment is gone, onTaskError when the work threw, else onPostExecute and onTaskFinished,
     * and onSettingRejected unless the result is true.
     */
    public static void execute(final Fragment fragment, final TaskCallback callback, final String tag, final Object input) {
        callback.onTaskStarted(tag);
        run(new Work() {
            @Override
            public Object run() {
                return callback.doInBackground(tag, input);
            }
        }, new Result() {
            @Override
            public void deliver(Object output, Exception error) {
                if (!fragment.isAdded()) {
                    callback.onTaskCancelled(tag, input);
                } else if (error != null) {
                    callback.onTaskError(tag);
                } else {
                    callback.onPostExecute(tag, output);
                    callback.onTaskFinished(tag, output);
                    if (!Boolean.TRUE.equals(output)) {
                        callback.onSettingRejected(tag, input);
                    }
                }
            }
        });
    }

    /** getSetting off the main thread, then its result to onSettingChanged while the fragment is there. */
    public static void runTask(final Fragment fragment, final TaskCallback callback, final String key, final Object value) {
        run(new Work() {
            @Override
            public Object run() {
                return callback.getSetting(key, value);
            }
        }, new Result() {
            @Override
            public void deliver(Object output, Exception error) {
                if (fragment.isAdded()) {
                    callback.onSettingChanged(key, output);
                }
            }
        });
    }

    public static boolean isRunning(String taskId) {
        synchronized (running) {
            return running.contains(taskId);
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

    public static boolean isTaskRunning(String taskName) {
        synchronized (running) {
            return running.contains(taskName) && !cancelled.contains(taskName);
        }
    }

    /**
     * onTaskStarted, then executeTask off the main thread, then on it (unless cancelled):
     * onTaskResult, or onTaskError when the work threw, and onTaskComplete.
     */
    public static void runTask(final TaskCallback callback, final String taskName, final Object data) {
        runTask(callback, taskName, data, null);
    }

    /** runTask, with the message shown in a progress dialog until the task ends. */
    public static void runTask(Fragment fragment, TaskCallback callback, String taskName, Object data, String message) {
        runTask(callback, taskName, data, ProgressDialog.show(fragment.getActivity(), null, message));
    }

    private static void runTask(final TaskCallback callback, final String taskName, final Object data, final Dialog dialog) {
        synchronized (running) {
            running.add(taskName);
            cancelled.remove(taskName);
        }
        callback.onTaskStarted(taskName);
        run(new Work() {
            @Override
            public Object run() {
                return callback.executeTask(taskName, data);
            }
        }, new Result() {
            @Override
            public void deliver(Object output, Exception error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                boolean dropped;
                synchronized (running) {
                    dropped = cancelled.remove(taskName);
                    running.remove(taskName);
                }
                if (dropped) {
                    return;
                }
                if (error != null) {
                    callback.onTaskError(taskName, error);
                } else {
                    callback.onTaskResult(taskName, output);
                }
                callback.onTaskComplete(taskName);
            }
        });
    }

    public static void startTask(TaskCallback callback, String taskName, Object data) {
        runTask(callback, taskName, data);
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
                } catch (RuntimeException e) {
                    AppConfig2.Logger.log("BackgroundTaskUtil", "task failed: " + e);
                } finally {
                    final boolean dropped;
                    synchronized (running) {
                        running.remove(taskId);
                        dropped = cancelled.remove(taskId);
                    }
                    final Object taskResult = result;
                    if (!dropped) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTaskResult(taskId, taskResult);
                                callback.onTaskComplete(taskId);
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
