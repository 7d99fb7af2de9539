package db;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Where background work such as loading the appearance runs. */
public final class SchedulerProvider {

    public static Scheduler scheduler() {
        return Schedulers.io();
    }
}
