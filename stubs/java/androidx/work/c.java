// Stand-in for WorkManager's Constraints (shortened name c): only a required network type
// (null means none required).
package androidx.work;

public final class c {

    private final i requiredNetworkType;

    private c(i requiredNetworkType) {
        this.requiredNetworkType = requiredNetworkType;
    }

    i requiredNetworkType() {
        return requiredNetworkType;
    }

    public static class a_2 {

        private i networkType;

        public a_2 a(i type) {
            networkType = type;
            return this;
        }

        public c a() {
            return new c(networkType);
        }
    }
}
