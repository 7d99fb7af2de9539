package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.android.schedulers.AndroidSchedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/** The RxJava scheduler of the main thread, where views are touched. */
public final class MainThreadScheduler {

    private static final Scheduler main = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    });

    public static Scheduler get() {
        return main;
    }

    /** The same, for RxJava 2 work. */
    public static io.reactivex.Scheduler main() {
        return AndroidSchedulers.mainThread();
    }
}
