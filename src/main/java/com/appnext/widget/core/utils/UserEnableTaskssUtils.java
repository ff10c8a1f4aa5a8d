/*
 * Static helpers that ask the user for location access, open the location settings screen and
 * check usage-stats access. The two request codes let the calling activity tell the answers apart:
 * the permission dialog answers in onRequestPermissionsResult with PERMISSIONS_REQUEST_CODE, and
 * returning from the settings screen arrives in onActivityResult with
 * ENABLE_LOCATION_REQUEST_CODE.
 */
package com.appnext.widget.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.appnext.widget.core.Wrapper;

public class UserEnableTaskssUtils {
    public static final int PERMISSIONS_REQUEST_CODE = 100;
    public static final int ENABLE_LOCATION_REQUEST_CODE = 200;

    public static String FROM_OPEN_SECURITY_SETTINGS = "fromOpenSecuritySettings";

    public static void requestPermissions(Activity activity) {
        // Runtime permission prompts exist only from Android 6.0 (API 23). Below that, location
        // permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(activity, perms, PERMISSIONS_REQUEST_CODE);
            } catch (Throwable throwable) {
                Wrapper.logException(throwable);
            }
        }
    }

    public static void goToEnableLocationScreen(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // onActivityResult only reports that the user left the settings screen, so whether
        // location was actually turned on must be checked separately.
        activity.startActivityForResult(intent, ENABLE_LOCATION_REQUEST_CODE);
    }

    public static boolean hasUsageAccess(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            // In default mode the decision falls back to the manifest permission
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
            } else {
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        } catch (Throwable throwable) {
            // Any failure while looking up the app-op counts as no access.
            return false;
        }
    }
}
