// Stand-in for Play services' LocationServices (shortened name n): the location client and a
// settings check that passes when the GPS or network provider is enabled.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public final class n {

    public static final com.google.android.gms.common.api.a_2 a = new com.google.android.gms.common.api.a_2();

    public static final SettingsApi d = new SettingsApi();

    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    private n() {
    }

    public static j b(Context context) {
        return new j(context);
    }

    public static SettingsClient a(Context context) {
        return new SettingsClient(context);
    }

    /**
     * Gives status 0 when the GPS or network provider is enabled and 6 otherwise, whatever the
     * request asks for; Play services instead weighs what the request needs.
     */
    private static q checkSettings(Context context) {
        boolean enabled = false;
        LocationManager lm = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            enabled = providerEnabled(lm, LocationManager.GPS_PROVIDER)
                    || providerEnabled(lm, LocationManager.NETWORK_PROVIDER);
        }
        return new q(new Status(enabled ? SUCCESS : RESOLUTION_REQUIRED));
    }

    private static boolean providerEnabled(LocationManager lm, String provider) {
        try {
            return lm.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static final class SettingsClient {

        private final Context context;

        private SettingsClient(Context context) {
            this.context = context;
        }

        public q a(o request) {
            return checkSettings(context);
        }
    }

    public static final class SettingsApi {

        private SettingsApi() {
        }

        public PendingResult a(f client, o request) {
            return new PendingResult(checkSettings(client == null ? null : client.getContext()));
        }
    }

    public static final class PendingResult {

        private final q result;

        private PendingResult(q result) {
            this.result = result;
        }

        /**
         * Calls the callback at once on the caller's thread, where Play services delivers the
         * result later.
         */
        public void a(com.google.android.gms.common.api.l<q> callback) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
