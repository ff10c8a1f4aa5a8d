package com.appnext.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.actions.ActionsProvider;
import com.appnext.widget.ads.AdsProvider;
import com.appnext.widget.core.EventManager;
import com.appnext.widget.core.ExecutesManager;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.weather.WeatherProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Each test is a fresh start of the app in Robolectric, with the stub server answering from the
 * stub data (or a test's own folder), and helpers for what a user or the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {

    /**
     * Each stubData call makes its folder here; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    /**
     * Taken before the test runs, so stopProcess can restore the run's folder.
     */
    private final String stubData = System.getProperty("stub.data");

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void started() throws Exception {
        // Started in the sandbox, where Robolectric's TLS provider is in place.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // WidgetApplication fetches the advertising id on a thread of its own.
        waitFor("the advertising id", () -> !prefs().getString("aid", "").isEmpty());
    }

    /** The next test is a new process: the app's singletons and what the stand-ins kept go. */
    @After
    public void stopProcess() throws Exception {
        // Stopped before the singleton goes, so none of this test's messages runs into the next.
        ExecutesManager executes = ReflectionHelpers.getStaticField(ExecutesManager.class, "mInstance");
        if (executes != null) {
            HandlerThread worker = ReflectionHelpers.getField(executes, "mWorkerHandlerThread");
            // quitSafely still runs messages already due; the join waits up to 10 s for them.
            worker.quitSafely();
            worker.join(10000);
        }
        for (Class<?> singleton : new Class<?>[] {SharedPref.class, EventManager.class, WeatherProvider.class,
                ActionsProvider.class, AdsProvider.class, ScheduleJobManager.class, NotificationsManager.class,
                ExecutesManager.class}) {
            // With mInstance null, each getInstance builds anew, as in a new process.
            ReflectionHelpers.setStaticField(singleton, "mInstance", null);
        }
        // A static list, not an mInstance, so it gets an empty one.
        ReflectionHelpers.setStaticField(ActionsProvider.class, "mActionData", new ArrayList<>());
        // Drops WorkManager's instance, so the next test sets up its own.
        WorkManagerImpl.setDelegate(null);
        StubServer.requests.clear();
        AppnextTrack.events.clear();
        AppnextAPI.impressions.clear();
        System.setProperty("stub.data", stubData);
    }

    /** Runs the main looper and waits for the app's background threads until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Lets work posted to the main looper run; the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void idleFor(Duration duration) {
        // Moves the paused looper's clock ahead, running messages that fall due within the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected SharedPref prefs() {
        return SharedPref.getInstance(app);
    }

    /** The stub server's requests that contain the text. */
    protected static long requests(String text) {
        // Held for the whole stream, since the server may add requests while they are counted.
        synchronized (StubServer.requests) {
            return StubServer.requests.stream().filter(r -> r.contains(text)).count();
        }
    }

    /** Serves the outside services from a folder of this test's own, holding these name, content pairs. */
    protected void stubData(String... namesAndContents) throws Exception {
        File data = folder.newFolder();
        // Pairs: ("ads.json", "[]") writes one file; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            Files.write(new File(data, namesAndContents[i]).toPath(), namesAndContents[i + 1].getBytes("UTF-8"));
        }
        System.setProperty("stub.data", data.getPath());
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Robolectric allows every app op; this takes usage access away. */
    protected void denyUsageAccess() {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** A launchable app that the user had in front this many minutes ago. */
    protected void recentlyUsed(String packageName, int minutesAgo) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The L keeps it a long: 90 minutes is 5,400,000 ms; as int it overflows past 35,791
        // minutes.
        long used = System.currentTimeMillis() - minutesAgo * 60000L;
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(used).setLastTimeStamp(used)
                        .setLastTimeUsed(used).build());
    }

    protected LocationManager locationManager() {
        return app.getSystemService(LocationManager.class);
    }

    /** The device gets a GPS fix of this accuracy, taken this long ago. */
    protected Location giveFix(double latitude, double longitude, float accuracy, Duration age) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // Fix time is now minus the age: an age of 5 minutes puts it 300,000 ms back.
        fix.setTime(System.currentTimeMillis() - age.toMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        return fix;
    }

    /** The launcher places the widget; it draws on the next broadcast it gets. */
    protected void placeWidget() {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, AssistantWidget.class));
        redraw();
    }

    protected void redraw() {
        // Explicit to AssistantWidget, so no other receiver gets it; the idle delivers it before
        // this returns.
        app.sendBroadcast(new Intent(app, AssistantWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1);
    }

    protected static String text(View root, int id) {
        // Throws when the id is missing or not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        // False, not a NullPointerException, when the layout lacks the id.
        return root.findViewById(id) != null && root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the view and returns the activity that the tap started, if any. */
    protected Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest untaken started activity, so an earlier start comes first; null when
        // none.
        return shadowOf(app).getNextStartedActivity();
    }
}
