package reactive

import io.reactivex.Single

/** Work that yields one value, with listeners told of the value once it has run (see TaskRunner). */
class Task<T : Any>(private val work: () -> T) {

    private val listeners = mutableListOf<(T) -> Unit>()

    fun onSuccess(listener: (T) -> Unit): Task<T> {
        listeners.add(listener)
        return this
    }

    fun single(): Single<T> = Single.fromCallable { work() }
        .doOnSuccess { value -> listeners.forEach { it(value) } }
}
