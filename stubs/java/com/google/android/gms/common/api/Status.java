// Stand-in for Play services' Status: a status code, and for code 6 a resolution that opens the
// system location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int e() {
        return statusCode;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (statusCode == 6) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }
}
