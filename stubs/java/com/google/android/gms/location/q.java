// Stand-in for Play services' LocationSettingsResult (shortened name q).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class q {

    private final Status status;

    q(Status status) {
        this.status = status;
    }

    public Status a() {
        return status;
    }
}
