// Stand-in for Play services' LocationRequest: the request parameters the location client reads.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long intervalMillis = 3_600_000L;
    private long fastestIntervalMillis = 600_000L;
    private int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {
    }

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int requestPriority) {
        priority = requestPriority;
        return this;
    }

    public LocationRequest a(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest b(long millis) {
        fastestIntervalMillis = millis;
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
