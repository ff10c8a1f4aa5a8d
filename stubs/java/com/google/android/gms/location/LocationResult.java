// Stand-in for Play services' LocationResult: the fixes carried by a location broadcast.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    /**
     * Builds the result from LocationManager's location extras, where Play services reads its own
     * result extra; an intent with no fix, or whose extras fail to read, gives null.
     */
    public static LocationResult b(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Location> found = new ArrayList<>();
        try {
            Parcelable[] many = intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS);
            if (many != null) {
                for (Parcelable p : many) {
                    if (p instanceof Location) {
                        found.add((Location) p);
                    }
                }
            }
            if (found.isEmpty()) {
                Parcelable one = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                if (one instanceof Location) {
                    found.add((Location) one);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return found.isEmpty() ? null : new LocationResult(found);
    }

    public List<Location> a() {
        return locations;
    }
}
