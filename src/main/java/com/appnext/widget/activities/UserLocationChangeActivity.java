/*
 * Untitled activity that checks the device's location settings and finishes once it has an answer.
 * onCreate builds mGoogleApiClient, calls its b() and configures locationRequest. When the
 * connection arrives, onConnected passes mGoogleApiClient and a request built from locationRequest
 * to n.d.a and registers this activity for the result. onResult then either finishes or starts a
 * resolution whose outcome returns in onActivityResult, and an accepted resolution broadcasts
 * "com.appnext.weather" to TasksReceiver.
 */
package com.appnext.widget.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Window;

import com.appnext.widget.broadcasts.TasksReceiver;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.b_2;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.n;
import com.google.android.gms.location.o;
import com.google.android.gms.location.q;

public class UserLocationChangeActivity extends Activity
        implements f.b,
        f.c,
        l<q> {

    protected f mGoogleApiClient;
    /**
     * Request code sent with the resolution started in onResult; onActivityResult acts only on
     * results carrying this code.
     */
    int REQUEST_CHECK_SETTINGS = 100;
    protected LocationRequest locationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new f.a_2(this).a((a_2) n.a).a((f.b) UserLocationChangeActivity.this).a((f.c) UserLocationChangeActivity.this).b();
        // The settings check continues only in onConnected; nothing else in this activity starts
        // it.
        mGoogleApiClient.b();
        locationRequest = LocationRequest.a();
        locationRequest.a(100);
        locationRequest.a(30000L);
        locationRequest.b(5000L);
    }

    @Override
    public void onConnected(Bundle bundle) {
        o.a_2 builder = new o.a_2().a(locationRequest);
        builder.a(true);

        // The answer arrives in onResult, because this activity is registered as the result
        // callback.
        n.d.a(mGoogleApiClient, builder.a()).a(UserLocationChangeActivity.this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(b_2 connectionResult) {

    }

    @Override
    public void onResult(q locationSettingsResult) {

        final Status status = locationSettingsResult.a();
        // Codes 0 and 8502 finish at once. Code 6 starts a resolution that returns through
        // onActivityResult, and finishes here only if the resolution cannot be sent. Any other
        // code leaves the activity open.
        switch (status.e()) {
            case 0:
                overridePendingTransition(0, 0);
                finish();
                break;
            case 6:
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.a(UserLocationChangeActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
            case 8502:
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Only an accepted resolution triggers the weather broadcast; a declined one just
            // finishes without animation.
            if (resultCode == RESULT_OK) {
                Intent locationIntent = new Intent(UserLocationChangeActivity.this, TasksReceiver.class);
                locationIntent.setAction("com.appnext.weather");
                sendBroadcast(locationIntent);
            }
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
