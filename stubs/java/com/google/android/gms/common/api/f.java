// Stand-in for Play services' GoogleApiClient (shortened name f): connecting succeeds at once and
// tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class f {

    public interface b {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface c {
        void onConnectionFailed(com.google.android.gms.common.b_2 result);
    }

    private final Context context;
    private final List<b> connectionCallbacks;

    private f(Context context, List<b> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Calls each registered callback's onConnected with a null hint at once, on the caller's
     * thread, where Play services connects asynchronously and reports later.
     */
    public void b() {
        for (b callback : new ArrayList<>(connectionCallbacks)) {
            callback.onConnected(null);
        }
    }

    public static class a_2 {

        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<>();

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(com.google.android.gms.common.api.a_2 api) {
            return this;
        }

        public a_2 a(b callbacks) {
            if (callbacks != null) {
                connectionCallbacks.add(callbacks);
            }
            return this;
        }

        public a_2 a(c listener) {
            return this;
        }

        public f b() {
            return new f(context, new ArrayList<>(connectionCallbacks));
        }
    }
}
