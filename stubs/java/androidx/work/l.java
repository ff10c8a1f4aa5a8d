// Stand-in for WorkManager's PeriodicWorkRequest (shortened name l) and its Builder (shortened name a).
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class l extends WorkRequest {

    private l(a_2 builder) {
        super(builder, builder.repeatIntervalMillis);
    }

    public static final class a_2 extends WorkRequest.Builder<a_2, l> {

        private final long repeatIntervalMillis;

        public a_2(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            super(workerClass);
            repeatIntervalMillis = unit.toMillis(repeatInterval);
        }

        @Override
        public l e() {
            return new l(this);
        }
    }
}
