/*
 * Tests of the widget's weather: each way a fetch starts (the recurring job, the TasksReceiver
 * task, init, a locale change, a location update), when a fetch is held back, and the prompts
 * shown when permission, location or a reading is missing. Fetches are counted as requests to the
 * GetWeather endpoint, and a good reading shows on the widget as 21° with "Lisbon, Clear sky".
 * Weather work runs on ExecutesManager's worker thread, so finishWeatherWork drains that thread
 * and the main looper before a test asserts that something did not happen; waitFor covers what
 * must happen.
 */
package com.appnext.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.appnext.widget.activities.UserEnableTasksActivity;
import com.appnext.widget.activities.UserLocationChangeActivity;
import com.appnext.widget.broadcasts.TasksReceiver;
import com.appnext.widget.core.ExecutesManager;
import com.appnext.widget.weather.WeatherProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The weather on the widget, from each of its starts, its prompts and the rules it rests on. */
public class WeatherTest extends WidgetTestBase {

    /**
     * Request line of the weather call; the query parameters checked below are matched on these
     * same requests.
     */
    private static final String WEATHER = "POST /AdminService.asmx/GetWeather";

    private void placeWidgetWithAFix() {
        // Permission and fix come first, so the widget's first draw already has both.
        grantLocation();
        giveFix(38.72, -9.14, 20, Duration.ZERO);
        placeWidget();
    }

    private void waitForTheReading() throws InterruptedException {
        waitFor("the weather on the widget", () -> text(widget(), R.id.temperature).equals("21°"));
    }

    /** Lets the weather's worker thread finish what it was given, and what that queued. */
    private static void finishWeatherWork() throws InterruptedException {
        // Each round queues a marker behind what the worker holds and waits up to 10 seconds for
        // it. The second round covers work that the first round's tasks queued, and the final idle
        // runs anything they posted to the main looper.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            ExecutesManager.getInstance().postWorkerAction(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastBroadcastAction() {
        // An empty broadcast list makes the get fail with an index exception.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void theWeatherJobShowsTheReadingForTheFix() throws Exception {
        placeWidgetWithAFix();
        WeatherProvider.getInstance(app).startRecurringTask();
        waitForTheReading();
        // The stubbed reading supplies the city, the description and the _01d icon, and the single
        // request carries the fix's coordinates and the language.
        assertEquals("Lisbon, Clear sky", text(widget(), R.id.status));
        assertTrue(shown(widget(), R.id.weather_icon));
        assertEquals(R.drawable._01d, shadowOf(((android.widget.ImageView) widget().findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, requests(WEATHER));
        // Each parameter is matched exactly once, so no second request went out for the same fix.
        assertEquals(1, requests("lat=38.72"));
        assertEquals(1, requests("lon=-9.14"));
        assertEquals(1, requests("lang=en"));
    }

    @Test
    public void theWeatherTaskFetchesAndALocaleChangeFetchesAgainWhileAnotherRefreshWaits() throws Exception {
        placeWidgetWithAFix();
        // The WEATHER_TASK broadcast fetches once.
        app.sendBroadcast(new Intent(TasksReceiver.WEATHER_TASK).setClass(app, TasksReceiver.class));
        waitForTheReading();
        assertEquals(1, requests(WEATHER));

        // An init right after, within the interval, must not fetch, so the count is still 1 once
        // the worker drains.
        WeatherProvider.getInstance(app).init("Worker");
        finishWeatherWork();
        assertEquals(1, requests(WEATHER));

        // A locale change fetches regardless of the interval, giving the second request.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        waitFor("a second reading", () -> requests(WEATHER) == 2);
    }

    @Test
    public void withoutAReadingASecondWeatherTaskWithin30SecondsFetchesNothing() throws Exception {
        // stubData with no arguments leaves no weather data to return, so no reading results.
        stubData();
        placeWidgetWithAFix();
        Intent weatherTask = new Intent(TasksReceiver.WEATHER_TASK).setClass(app, TasksReceiver.class);
        app.sendBroadcast(weatherTask);
        // The task's own fetch and the first run of the job that it schedules.
        waitFor("the requests", () -> requests(WEATHER) == 2);
        finishWeatherWork();

        // A second task right after the first, well within 30 seconds, fetches nothing: the count
        // stays at 2 after both the main looper and the worker drain.
        app.sendBroadcast(weatherTask);
        shadowOf(Looper.getMainLooper()).idle();
        finishWeatherWork();
        assertEquals(2, requests(WEATHER));
    }

    @Test
    public void afterARestartTheStoredReadingIsShown() throws Exception {
        placeWidgetWithAFix();
        WeatherProvider.getInstance(app).init("Worker");
        waitForTheReading();
        // Clearing the static instance makes the next use build a new WeatherProvider, as after a
        // process restart, and the redraw must then show the stored reading.
        ReflectionHelpers.setStaticField(WeatherProvider.class, "mInstance", null);
        placeWidget();
        assertEquals("21°", text(widget(), R.id.temperature));
        assertEquals("Lisbon, Clear sky", text(widget(), R.id.status));
    }

    @Test
    public void withoutAFixTheWeatherWaitsForOneAtWeatherBroadcastAndThenEndsTheRequest() throws Exception {
        grantLocation();
        // Only the network provider is enabled and there is no fix, so init registers for location
        // updates and fetches nothing.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        placeWidget();
        WeatherProvider.getInstance(app).init("Worker");
        waitFor("a location request", () -> !shadowOf(locationManager()).getLocationUpdatePendingIntents().isEmpty());
        assertEquals(0, requests(WEATHER));

        // A fix arriving through the update leads to the fetch, and the update registration is
        // removed afterwards.
        giveFix(38.72, -9.14, 20, Duration.ZERO);
        waitForTheReading();
        assertEquals(1, requests(WEATHER));
        assertTrue(shadowOf(locationManager()).getLocationUpdatePendingIntents().isEmpty());
    }

    @Test
    public void anExpiredOrInaccurateFixIsReplacedByAFreshOne() throws Exception {
        grantLocation();
        // The fixes pair up by index: 20 m accuracy but 4 hours old, fresh with accuracy 0, and
        // fresh with 30000 m. Each must lead to a location request instead of a fetch.
        float[] accuracies = {20, 0, 30000};
        Duration[] ages = {Duration.ofHours(4), Duration.ZERO, Duration.ZERO};
        for (int i = 0; i < accuracies.length; i++) {
            giveFix(38.72, -9.14, accuracies[i], ages[i]);
            WeatherProvider.getInstance(app).init("Worker");
            finishWeatherWork();
            assertFalse(shadowOf(locationManager()).getLocationUpdatePendingIntents().isEmpty());
            // Removing the request between rounds makes each round's non-empty check prove a new
            // request.
            new com.appnext.widget.weather.LocationHelper(app).remove();
        }
        // Zero fetches across all three rounds.
        assertEquals(0, requests(WEATHER));
    }

    @Test
    public void aGoodFixFetchesAgainOnlyOnceTheDeviceMovedOrTheReadingExpired() throws Exception {
        placeWidgetWithAFix();
        WeatherProvider.getInstance(app).init("Worker");
        waitForTheReading();
        // The interval has passed, the reading is fresh and the device is 1 km away.
        prefs().putLong(WeatherProvider.WEATHER_LAST_RUNNING, System.currentTimeMillis() - 20 * 60000);
        giveFix(38.73, -9.14, 20, Duration.ZERO);
        WeatherProvider.getInstance(app).init("Worker");
        finishWeatherWork();
        assertEquals(1, requests(WEATHER));

        // 0.1° from the start, about 11 km, does fetch, giving the second request.
        giveFix(38.82, -9.14, 20, Duration.ZERO);
        WeatherProvider.getInstance(app).init("Worker");
        waitFor("the reading 11 km away", () -> requests(WEATHER) == 2);
        finishWeatherWork();

        // 4 × 3600000 ms puts the last run 4 hours back, so at the same spot the reading counts as
        // expired and a third fetch follows.
        prefs().putLong(WeatherProvider.WEATHER_LAST_RUNNING, System.currentTimeMillis() - 4 * 3600000);
        WeatherProvider.getInstance(app).init("Worker");
        waitFor("the reading after it expired", () -> requests(WEATHER) == 3);
    }

    @Test
    public void aReadingMissingAFieldLeavesTheWidgetAskingToRetry() throws Exception {
        // The stubbed reading lacks a field the widget needs: the request goes out, but nothing is
        // shown or stored.
        stubData("weather.json", "{\"main\": {\"temp\": 21}, \"name\": \"Lisbon\", \"weather\": [{\"description\": \"rain\", \"icon\": \"10d\"}]}");
        placeWidgetWithAFix();
        WeatherProvider.getInstance(app).init("Worker");
        waitFor("the request", () -> requests(WEATHER) == 1);
        finishWeatherWork();
        // The widget shows the location-unavailable message with the temperature hidden.
        // WEATHER_LAST_RUNNING stays 0, so no run time was recorded for the failed reading.
        assertEquals(app.getString(R.string.location_unavailable), text(widget(), R.id.weather_messages));
        assertFalse(shown(widget(), R.id.temperature));
        assertEquals(0, prefs().getLong(WeatherProvider.WEATHER_LAST_RUNNING, 0));
    }

    @Test
    public void withoutPermissionTheWidgetAsksAndAGrantFetchesTheWeather() throws Exception {
        placeWidget();
        // Without location permission the widget asks for it. The tap's intent opens
        // UserEnableTasksActivity, which requests both location permissions.
        assertEquals(app.getString(R.string.tap_to_grant_location), text(widget(), R.id.weather_messages));
        Intent ask = tap(widget(), R.id.weather_messages);
        UserEnableTasksActivity activity = Robolectric.buildActivity(UserEnableTasksActivity.class, ask).setup().get();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantLocation();
        giveFix(38.72, -9.14, 20, Duration.ZERO);
        // Request code 100 with both permissions granted ({0, 0}) hands over to
        // UserLocationChangeActivity, closes this screen and leads to the reading.
        activity.onRequestPermissionsResult(100, location, new int[] {0, 0});
        assertEquals(UserLocationChangeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        waitForTheReading();
    }

    @Test
    public void withLocationOffOrNoReadingTheWidgetTapLeadsToTheCure() throws Exception {
        grantLocation();
        // Permission is granted but GPS is off, so the widget shows the enable prompt. Its
        // activity opens location settings for a result and waits.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        placeWidget();
        assertEquals(app.getString(R.string.tap_to_enable_location), text(widget(), R.id.weather_messages));
        Intent enable = tap(widget(), R.id.weather_messages);
        UserEnableTasksActivity activity = Robolectric.buildActivity(UserEnableTasksActivity.class, enable).setup().get();
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertFalse(activity.isFinishing());
        // With GPS turned on before the result arrives, the screen closes even on RESULT_CANCELED.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // No fix was given, so the redraw shows the location-unavailable message, and its tap
        // sends WEATHER_TASK to try again.
        redraw();
        assertEquals(app.getString(R.string.location_unavailable), text(widget(), R.id.weather_messages));
        widget().findViewById(R.id.weather_messages).performClick();
        assertEquals(TasksReceiver.WEATHER_TASK, lastBroadcastAction());
    }

    @Test
    public void theLocationScreenClosesWhenLocationIsOnAndOtherwiseAsksForIt() {
        // With location in its default state, the screen finishes during setup without asking.
        assertTrue(Robolectric.buildActivity(UserLocationChangeActivity.class).setup().get().isFinishing());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<UserLocationChangeActivity> off = Robolectric.buildActivity(UserLocationChangeActivity.class).setup();
        IntentForResult settings = shadowOf(off.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertFalse(off.get().isFinishing());
        // RESULT_OK closes the screen and sends WEATHER_TASK, even though GPS was not turned back
        // on here.
        shadowOf(off.get()).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(off.get().isFinishing());
        assertEquals(TasksReceiver.WEATHER_TASK, lastBroadcastAction());
    }
}
