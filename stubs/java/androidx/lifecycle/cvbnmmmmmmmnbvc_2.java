/*
 * Stand-in for a hidden-name type of the androidx lifecycle library that the networking code
 * holds its results in (no served androidx release has it): a LiveData whose value the code sets
 * with nqwpnvnnwpnvwvq, from any thread.
 */
package androidx.lifecycle;

import android.os.Looper;

public class cvbnmmmmmmmnbvc_2<T> extends MutableLiveData<T> {

    public void nqwpnvnnwpnvwvq(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
