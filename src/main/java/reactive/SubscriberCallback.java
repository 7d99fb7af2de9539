package reactive;

import io.reactivex.Observer;

/** Hears a task's values, its end and its error. */
public interface SubscriberCallback<T> extends Observer<T> {
}
