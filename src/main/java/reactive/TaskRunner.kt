package reactive

import io.reactivex.Single
import java.util.concurrent.Callable

/** Runs tasks as RxJava work. */
class TaskRunner<T : Any> private constructor(private val single: Single<T>, private val work: Callable<T?>) {

    private constructor(single: Single<T>) : this(single, Callable<T?> { single.blockingGet() })

    fun task(): Single<T> = single

    /** The task as RxJava 1 work, run on the scheduler; a task's null result is handed on as null. */
    fun subscribeOn(scheduler: rx.Scheduler): rx.Observable<T?> = rx.Observable.fromCallable(work).subscribeOn(scheduler)

    companion object {
        /** Runs one task. */
        @JvmStatic
        fun <T : Any> execute(work: Callable<T?>): TaskRunner<T> =
            TaskRunner(Single.fromCallable { work.call()!! }, work)

        /** Runs both tasks; the result is the second's value, once the first has also run. */
        @JvmStatic
        fun <T : Any> zip(first: Task<T>, second: Task<T>): TaskRunner<T> =
            TaskRunner(Single.zip(first.single(), second.single()) { _, fresh -> fresh })
    }
}
