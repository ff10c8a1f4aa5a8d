// Stand-in for Play services' LocationRequest: the request parameters the location client reads.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long intervalMillis = 3_600_000L;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** LocationManager serves every request alike, so the priority changes nothing here. */
    public LocationRequest a(int requestPriority) {
        return this;
    }

    public LocationRequest a(long millis) {
        intervalMillis = millis;
        return this;
    }

    /** Nor does the fastest interval. */
    public LocationRequest b(long millis) {
        return this;
    }

    public LocationRequest b(int updates) {
        numUpdates = updates;
        return this;
    }

    long intervalMillis() {
        return intervalMillis;
    }

    int numUpdates() {
        return numUpdates;
    }
}
