package reactive

import io.reactivex.Single
import java.util.concurrent.Callable

/** Runs tasks as RxJava work. */
class TaskRunner<T : Any> private constructor(private val single: Single<T>, private val work: Callable<T?>) {

    private constructor(single: Single<T>) : this(single, Callable<T?> { single.blockingGet() })

    private var worker: rx.Scheduler = rx.schedulers.Schedulers.immediate()
    private var receiver: rx.Scheduler = rx.schedulers.Schedulers.immediate()

    fun task(): Single<T> = single

    fun runOn(scheduler: rx.Scheduler): TaskRunner<T> {
        worker = scheduler
        return this
    }

    fun deliverOn(scheduler: rx.Scheduler): TaskRunner<T> {
        receiver = scheduler
        return this
    }

    /** Runs the task on its scheduler; the result goes to the consumer on the other. */
    fun onResult(consumer: io.reactivex.functions.Consumer<T?>): rx.Subscription =
        rx.Observable.fromCallable(work).subscribeOn(worker).observeOn(receiver).subscribe({ consumer.accept(it) }, { })

    /** The task as RxJava 1 work, run on the scheduler; a task's null result is handed on as null. */
    fun subscribeOn(scheduler: rx.Scheduler): rx.Observable<T?> = rx.Observable.fromCallable(work).subscribeOn(scheduler)

    companion object {
        @JvmStatic
        fun <T : Any> create(work: Callable<T?>): TaskRunner<T> = execute(work)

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
