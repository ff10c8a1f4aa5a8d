/*
 * Static helpers that read the advertising id into SharedPref, work out which actions from the
 * JSON in R.string.action_strings_params the user switched off, list recently used apps that can
 * be launched, turn drawables into bitmaps and open the usage access settings. The two action
 * helpers share one rule: each action's param is a SharedPref boolean key that defaults to true,
 * and each call parses the JSON again. getForegroundApp and openSecuritySettings both rely on
 * UserEnableTaskssUtils.hasUsageAccess. openSecuritySettings starts watching the op before it
 * opens the settings, so a grant made there brings the chosen activity back.
 */
package com.appnext.widget;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.provider.Settings;

import com.appnext.widget.core.ActionDetails;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers shared by the widget, its screens and its receivers.
 */
public class WidgetUtils {

    /**
     * Reads the advertising id on a new thread, since the client must not run on the main thread,
     * and stores it under "aid"; a user who limits ad tracking is stored as "limited".
     */
    public static void getAid(final Context context) {
        // The thread is never joined, so code that reads "aid" soon after may find it unset;
        // EventUtils then falls back to "limited".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    SharedPref.getInstance(context).putString("aid", info.isLimitAdTrackingEnabled() ? "limited" : info.getId());
                } catch (Throwable th) {
                    // Any failure, including one raised by the client itself, is only logged and
                    // leaves any earlier "aid" value in place.
                    Wrapper.logException(th);
                }
            }
        }).start();
    }

    /**
     * The params of R.string.action_strings_params that the user switched off; an action never
     * toggled counts as on.
     */
    public static ArrayList<String> getUserExcludedActions(Context context) {
        ArrayList<String> excluded = new ArrayList<>();
        for (ActionDetails item : getActionDetails(context)) {
            // With true as the default, a param that has no stored value counts as on, and only an
            // explicit false excludes it. A switched-off param listed twice in the JSON is added
            // twice.
            if (!SharedPref.getInstance(context).getBoolean(item.getParam(), true)) {
                excluded.add(item.getParam());
            }
        }
        return excluded;
    }

    public static int countActionItems(Context context) {
        // The result is the number of actions still on. For example, 16 entries with 13 switched
        // off give 3.
        return getActionDetails(context).size() - getUserExcludedActions(context).size();
    }

    private static List<ActionDetails> getActionDetails(Context context) {
        // The anonymous subclass keeps the generic type ArrayList<ActionDetails> at runtime, so
        // Gson builds ActionDetails objects rather than maps.
        Type type = new TypeToken<ArrayList<ActionDetails>>() {
        }.getType();
        List<ActionDetails> list = new Gson().fromJson(context.getString(R.string.action_strings_params), type);
        // Gson returns null for empty JSON input, and callers get an empty list in its place.
        return list == null ? new ArrayList<ActionDetails>() : list;
    }

    public static Intent getClockIntent(Context context) {
        // The context is unused. FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that
        // is not an activity.
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as off; either the GPS provider or the network
        // provider being on is enough.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Rounds to the nearest degree, e.g. 21 becomes 70.
     */
    public static int fromCToF(int celsius) {
        // celsius * 9 is an int product taken before the float division. For example, -40 gives
        // -360 / 5f = -72, plus 32 = -40.
        return Math.round(celsius * 9 / 5f + 32);
    }

    /**
     * Packages of the apps used in the last day that can be launched, most recently used first,
     * without this app; empty without usage access.
     */
    public static List<String> getForegroundApp(Context context) {
        List<String> packages = new ArrayList<>();
        // No usage access returns the same empty list as a null query result, so callers only need
        // to check for emptiness.
        if (!UserEnableTaskssUtils.hasUsageAccess(context)) {
            return packages;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is the last 24 hours, 86,400,000 ms. Daily buckets can list a package more
        // than once, which is why repeats are skipped below.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000, now);
        if (stats == null) {
            return packages;
        }
        // The sort runs on a copy this method owns rather than on the list the service returned.
        stats = new ArrayList<>(stats);
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats lhs, UsageStats rhs) {
                // The arguments are reversed for descending order, so the larger last-used time
                // comes first.
                return Long.compare(rhs.getLastTimeUsed(), lhs.getLastTimeUsed());
            }
        });
        for (UsageStats usageStats : stats) {
            String packageName = usageStats.getPackageName();
            // This skips this app and any repeat, keeping the first and most recent entry. It also
            // skips packages with no launch intent.
            if (!packageName.equals(context.getPackageName()) && !packages.contains(packageName)
                    && context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                packages.add(packageName);
            }
        }
        return packages;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as it is, so the caller shares it with the
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size of their own, such as a colour, get one pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        // ARGB_8888 keeps the alpha channel of the drawable.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable draws into whatever bounds it already
        // had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Opens the usage access settings and, once the user grants access there, brings back the
     * given activity with FROM_OPEN_SECURITY_SETTINGS set; returns the AppOpsManager that watches.
     */
    public static AppOpsManager openSecuritySettings(final Context context, final Class activity) {
        // The same manager is returned, so a caller can call stopWatchingMode itself if access is
        // never granted.
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                // The callback runs on any change of the op, a denial included, so access is
                // checked again. Only a grant stops watching and reopens the activity.
                if (UserEnableTaskssUtils.hasUsageAccess(context)) {
                    appOps.stopWatchingMode(this);
                    Intent intent = new Intent(context, activity);
                    intent.putExtra(UserEnableTaskssUtils.FROM_OPEN_SECURITY_SETTINGS, true);
                    // CLEAR_TOP together with SINGLE_TOP reuses a running instance of the activity
                    // instead of stacking a new one. NEW_TASK is needed because the context need
                    // not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            }
        });
        // Watching has already started before the settings open, so a grant made there is not
        // missed.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return appOps;
    }

    public static void openSecuritySettingsFromWidget(Activity activity) {
        // Unlike openSecuritySettings, nothing here watches for the grant, so the user is not
        // brought back afterwards.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
