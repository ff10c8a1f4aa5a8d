package com.appnext.widget;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.appnext.widget.activities.OnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import stubs.StubServer;

/**
 * The start: runs the app in its host, Robolectric, doing the host's part only, and prints what
 * the widget and the onboarding screen show. Not part of the default test run; README says how to
 * start it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Started before the app sees any grant or widget, and stopped in finally even when a step
        // throws, so a failed run does not leave the stub server running.
        StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // What a user grants: location and usage access; what the device gives: a location fix.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(app.getSystemService(AppOpsManager.class))
                    .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            LocationManager locationManager = app.getSystemService(LocationManager.class);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(38.72);
            fix.setLongitude(-9.14);
            fix.setAccuracy(20);
            // Stamped with the current time so the fix counts as fresh; the weather tests show a
            // fix four hours old is replaced, not used.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);

            // The launcher places the widget.
            ComponentName widget = new ComponentName(app, AssistantWidget.class);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            // Id 1 must match the id in the update broadcast's extra and the one read back by
            // getViewFor(1).
            widgets.bindAppWidgetId(1, widget);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(widget));
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));

            // Two minutes of the device's clock, so the scheduled jobs run, with time for their
            // network calls.
            for (int second = 0; second < 120; second++) {
                // Each pass moves the main looper's clock on by one second and runs what falls
                // due; 120 passes give the two simulated minutes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Real time for work on other threads, such as network calls, which the looper's
                // clock does not drive: about 6 s in all.
                Thread.sleep(50);
            }
            System.out.println("== Widget");
            print(widgets.getViewFor(1), "");

            System.out.println("== " + OnBoardingActivity.class.getSimpleName());
            // setup() takes the screen through create, start and resume, so its views are laid out
            // before they are printed.
            print(Robolectric.buildActivity(OnBoardingActivity.class).setup().get().getWindow().getDecorView(), "");
        } finally {
            StubServer.stop();
        }
    }

    private static void print(View view, String indent) {
        // On a screen, what lies outside it (the pager's next page, kept ready) is not shown.
        if (view == null || view.getVisibility() != View.VISIBLE
                || view.isAttachedToWindow() && !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without an id print with an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextClock) {
            // A clock shows the time only once it is on screen.
            System.out.println(indent + name + ": " + DateFormat.format(((TextClock) view).getFormat24Hour(), System.currentTimeMillis()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // 0 or less when the drawable was not created from a resource id.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + name + ": " + (image > 0 ? view.getResources().getResourceEntryName(image) : "[bitmap]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
