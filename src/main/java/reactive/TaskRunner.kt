package reactive

import io.reactivex.Single

/** Runs tasks as RxJava work. */
class TaskRunner<T : Any> private constructor(private val single: Single<T>) {

    fun task(): Single<T> = single

    companion object {
        /** Runs both tasks; the result is the second's value, once the first has also run. */
        @JvmStatic
        fun <T : Any> zip(first: Task<T>, second: Task<T>): TaskRunner<T> =
            TaskRunner(Single.zip(first.single(), second.single()) { _, fresh -> fresh })
    }
}
