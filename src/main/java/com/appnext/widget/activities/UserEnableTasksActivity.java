/*
 * Blank, untitled activity that performs one permission or location task, named by the
 * USER_ENABLE_TASKS_ACTION extra, and then finishes. REQUEST_LOCATION_PERMISSION asks for
 * permissions through UserEnableTaskssUtils, and the answer returns in onRequestPermissionsResult.
 * ENABLE_LOCATION_SCREEN opens the location screen, and its result returns in onActivityResult.
 * When both location permissions are granted, weather updates start and UserLocationChangeActivity
 * is launched to check location settings. A missing, empty or unknown action finishes the activity
 * immediately.
 */
package com.appnext.widget.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;

import com.appnext.widget.R;
import com.appnext.widget.core.Event;
import com.appnext.widget.core.EventManager;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;
import com.appnext.widget.weather.WeatherProvider;

public class UserEnableTasksActivity extends Activity {

    /**
     * Key of the extra whose string value names the task; the two constants below are its accepted
     * values.
     */
    public static final String USER_ENABLE_TASKS_ACTION = "con.appnext.user_enable_tasks_action"; //$NON-NLS-1$
    public static final String ENABLE_LOCATION_SCREEN = "com.appnext.enable_location_screen"; //$NON-NLS-1$
    public static final String REQUEST_LOCATION_PERMISSION = "com.appnext.request_location_permisson"; //$NON-NLS-1$

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_perrmisons);
        Bundle extras = getIntent().getExtras();
        // The null default makes a missing key and an empty value behave the same: the activity
        // ends before any task starts.
        if (extras == null || TextUtils.isEmpty(extras.getString(USER_ENABLE_TASKS_ACTION, null))) {
            finish();
            return;
        }
        String action = extras.getString(USER_ENABLE_TASKS_ACTION, null);
        switch (action) {
            case REQUEST_LOCATION_PERMISSION:
                UserEnableTaskssUtils.requestPermissions(this);
                break;
            case ENABLE_LOCATION_SCREEN:
                UserEnableTaskssUtils.goToEnableLocationScreen(this);
                break;
            default:
                finish();
                break;
        }

    }

    /**
     * Weather starts, and UserLocationChangeActivity opens, only when coarse and fine location are
     * both granted. The event is sent in every case, but it carries only the coarse result.
     */
    private void backFromPermissionsScreen() {
        boolean hasCoarseLocationPermission = ContextCompat.checkSelfPermission(UserEnableTasksActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasFineLocationPermission = ContextCompat.checkSelfPermission(UserEnableTasksActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasCoarseLocationPermission && hasFineLocationPermission) {
            //both location permissions granted: start weather updates and ask to enable location
            WeatherProvider.getInstance(UserEnableTasksActivity.this).init("locationPermission");
            // Zero transitions on both sides of the launch keep the hand-off between these blank
            // screens from animating.
            overridePendingTransition(0, 0);
            startActivity(new Intent(UserEnableTasksActivity.this, UserLocationChangeActivity.class));
            overridePendingTransition(0, 0);
        }
        EventManager.getInstance(getApplicationContext()).sendEvent(new Event("location permission", hasCoarseLocationPermission, "widget", "click"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location screen's request code ends the activity here; results with other codes
        // are ignored.
        if (requestCode == UserEnableTaskssUtils.ENABLE_LOCATION_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only PERMISSIONS_REQUEST_CODE is handled; the screen finishes after any permission result.
            if (requestCode == UserEnableTaskssUtils.PERMISSIONS_REQUEST_CODE) {
                backFromPermissionsScreen();
            }
            finish();
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }
}
