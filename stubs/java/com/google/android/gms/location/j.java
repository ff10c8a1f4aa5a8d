// Stand-in for Play services' FusedLocationProviderClient (shortened name j): requests updates
// from every enabled LocationManager provider, delivered to a PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

public class j {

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
        for (String provider : lm.getProviders(true)) {
            if (request.numUpdates() == 1) {
                lm.requestSingleUpdate(provider, callbackIntent);
            } else {
                lm.requestLocationUpdates(provider, request.intervalMillis(), 0f, callbackIntent);
            }
        }
    }

    public void a(PendingIntent callbackIntent) {
        LocationManager lm = locationManager();
        if (lm != null) {
            lm.removeUpdates(callbackIntent);
        }
    }

    public void a(l callback) {
    }
}
