// Stand-in for WorkManager's OneTimeWorkRequest (shortened name j) and its Builder (shortened name a).
package androidx.work;

public final class j extends WorkRequest {

    private j(a_2 builder) {
        super(builder, 0L);
    }

    public static final class a_2 extends WorkRequest.Builder<a_2, j> {

        public a_2(Class<? extends ListenableWorker> workerClass) {
            super(workerClass);
        }

        @Override
        public j e() {
            return new j(this);
        }
    }
}
