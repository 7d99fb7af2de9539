package reactive

import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.Callable

/** Work that yields one value, with listeners told of the value once it has run (see TaskRunner). */
class Task<T : Any>(private val work: () -> T) {

    private val listeners = mutableListOf<(T) -> Unit>()

    fun onSuccess(listener: (T) -> Unit): Task<T> {
        listeners.add(listener)
        return this
    }

    fun single(): Single<T> = Single.fromCallable { work() }
        .doOnSuccess { value -> listeners.forEach { it(value) } }

    companion object {
        /** The work as RxJava work that yields its one value. */
        @JvmStatic
        fun <T : Any> fromCallable(work: Callable<T>): Observable<T> = Observable.fromCallable(work)
    }
}
