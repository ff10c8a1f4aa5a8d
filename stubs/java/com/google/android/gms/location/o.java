// Stand-in for Play services' LocationSettingsRequest (shortened name o) and its Builder (shortened
// name a). The settings check looks only at the device's providers, so the request holds nothing.
package com.google.android.gms.location;

public final class o {

    private o() {
    }

    public static final class a_2 {

        public a_2 a(LocationRequest request) {
            return this;
        }

        public a_2 a(boolean show) {
            return this;
        }

        public o a() {
            return new o();
        }
    }
}
