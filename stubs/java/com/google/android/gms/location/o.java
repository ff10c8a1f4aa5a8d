// Stand-in for Play services' LocationSettingsRequest (shortened name o) and its Builder (shortened name a).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class o {

    private final List<LocationRequest> requests;
    private final boolean alwaysShow;

    private o(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = Collections.unmodifiableList(requests);
        this.alwaysShow = alwaysShow;
    }

    public static final class a_2 {

        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        public a_2() {
        }

        public a_2 a(LocationRequest request) {
            if (request != null) {
                requests.add(request);
            }
            return this;
        }

        public a_2 a(boolean show) {
            alwaysShow = show;
            return this;
        }

        public o a() {
            return new o(new ArrayList<>(requests), alwaysShow);
        }
    }
}
