// Stand-in for Play services' ResultCallback (shortened name l).
package com.google.android.gms.common.api;

public interface l<R> {
    void onResult(R result);
}
