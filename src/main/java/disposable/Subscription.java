package disposable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** The running work of a screen, stopped together when the screen goes. */
public class Subscription {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void unsubscribe() {
        disposables.clear();
    }
}
