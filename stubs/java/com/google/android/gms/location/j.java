// Stand-in for Play services' FusedLocationProviderClient (shortened name j): requests updates
// from every enabled LocationManager provider, delivered to a PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class j {

    /** The PendingIntents with updates requested; like the real service, one for the whole process. */
    private static final List<PendingIntent> requested = new ArrayList<>();

    private final Context context;

    public j(Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void a(LocationRequest request, PendingIntent callbackIntent) {
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        synchronized (requested) {
            requested.add(callbackIntent);
        }
        for (String provider : lm.getProviders(true)) {
            // Other counts are not kept: 2 or more gives endless updates, where Play services
            // stops after that many.
            if (request.numUpdates() == 1) {
                lm.requestSingleUpdate(provider, callbackIntent);
            } else {
                lm.requestLocationUpdates(provider, request.intervalMillis(), 0f, callbackIntent);
            }
        }
    }

    /** Ends the updates of every request made with an equal PendingIntent (same intent and code). */
    public void a(PendingIntent callbackIntent) {
        LocationManager lm = locationManager();
        synchronized (requested) {
            for (PendingIntent request : new ArrayList<>(requested)) {
                if (request.equals(callbackIntent)) {
                    requested.remove(request);
                    if (lm != null) {
                        lm.removeUpdates(request);
                    }
                }
            }
        }
    }

    public void a(l callback) {
    }
}
