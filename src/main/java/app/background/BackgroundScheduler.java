package app.background;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Where background work (network, database) runs. */
public final class BackgroundScheduler {

    public static rx.Scheduler get() {
        return rx.schedulers.Schedulers.io();
    }

    /** The same, for RxJava 2 work. */
    public static Scheduler io() {
        return Schedulers.io();
    }
}
