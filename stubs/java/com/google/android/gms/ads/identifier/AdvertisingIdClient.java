// Stand-in for Play services' AdvertisingIdClient: always answers with a zero id and ad tracking
// limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public final class AdvertisingIdClient {

    private static final Info LIMITED = new Info("00000000-0000-0000-0000-000000000000", true);

    private AdvertisingIdClient() {
    }

    /**
     * Gives the same fixed Info for any context and on any thread, where Play services throws when
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return LIMITED;
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTracking;

        private Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
