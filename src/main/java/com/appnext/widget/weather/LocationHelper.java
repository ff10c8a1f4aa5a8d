/*
 * Wraps location access for the weather feature. It reads the newest cached fix from the platform
 * LocationManager, and it registers or cancels a location request whose results are delivered as
 * broadcasts to WeatherBroadcast. Registration and cancellation build the same PendingIntent, with
 * the same component, action and request code, which is how a later remove() refers to what init()
 * registered. init() and getLastKnownLocation return without acting when neither fine nor coarse
 * location permission is granted. remove() has no such check.
 */
package com.appnext.widget.weather;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.appnext.widget.R;
import com.appnext.widget.core.Wrapper;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.j;
import com.google.android.gms.location.l;
import com.google.android.gms.location.n;
import com.google.android.gms.location.o;

import java.util.List;

public class LocationHelper {
    private j client;
    private LocationManager mLocationManager;
    private Context mContext;

    /**
     * The given Context is kept as is, but the PendingIntents below are built from its application
     * context.
     */
    public LocationHelper(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        client = n.b(mContext);
    }


    public void init() {
        // Either permission is enough to continue; the method stops only when both are missing.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Cancels the earlier registration first, so calling init() again starts from a cleared
        // state.
        remove();
        Wrapper.log("LocationHelper init ");
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);

        Intent intent = new Intent(mContext.getApplicationContext(), WeatherBroadcast.class);
        intent.setAction(mContext.getString(R.string.LOCATION_INTENT));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code LocationHelper.class.hashCode() and the action must match those used in
        // remove(). FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and replaces its
        // extras.
        PendingIntent pi = PendingIntent.getBroadcast(mContext.getApplicationContext(), LocationHelper.class.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.a(10000L);
        mLocationRequest.b(2000L);
        mLocationRequest.b(1);

        o.a_2 builder = new o.a_2();
        builder.a(mLocationRequest);
        o mLocationSettingsRequest = builder.a();
        n.a(mContext).a(mLocationSettingsRequest);

        client.a(mLocationRequest, pi);
    }

    public void remove() {
        Wrapper.log("LocationHelper remove ");
        Intent mIntent = new Intent(mContext.getApplicationContext(), WeatherBroadcast.class);
        mIntent.setAction(mContext.getString(R.string.LOCATION_INTENT));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent, which includes the one init()
        // registered, and then creates a fresh one that is handed to client.
        PendingIntent mRemoveIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), LocationHelper.class.hashCode(), mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        client.a(mRemoveIntent);
    }

    public void remove(l callback) {
        client.a(callback);
    }


    public Location getLastKnownLocation(Context context) {

        // Without either location permission this returns null, the same result as when no
        // provider has a cached fix.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Picks the most recent fix across all providers
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        // Every provider in getAllProviders() is asked, and providers without a cached fix are
        // skipped. Example: a GPS fix at time 1000 and a network fix at time 1500 give the network
        // fix. On equal times the provider later in the list wins because the comparison uses >=.
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // The first non-null fix seeds the comparison, and the check below then keeps it.
            if (bestLocation == null) {
                bestLocation = l;
            }
            if (l.getTime() >= bestLocation.getTime()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
}
