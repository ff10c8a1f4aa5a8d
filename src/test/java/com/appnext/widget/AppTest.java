/*
 * Tests of app start, the remote config job, placing and drawing the widget, analytics and
 * notification cancelling. Time on the main looper is moved forward with idleFor. Outgoing
 * requests are checked by counting the ones that match a request-line fragment, so exact counts
 * also prove that nothing ran twice. Where work finishes on other threads, waitFor polls a
 * condition instead of sleeping for a fixed time.
 */
package com.appnext.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.activities.SettingsActivity;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.weather.WeatherProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** App start, the remote config, placing and drawing the widget, analytics, notifications. */
public class AppTest extends WidgetTestBase {

    /**
     * Request-line prefix of the config download; requests(CONFIG) counts how many times the
     * config job reached the stub server.
     */
    private static final String CONFIG = "GET /tools/smart_assistant/partner_device.json";

    @Test
    public void startTracksTheInstallKeepsTheAdIdAndQueuesTheConfigJob() throws Exception {
        // On first start the stored ad id is "limited", and the install is tracked before any
        // looper time passes.
        assertEquals("limited", prefs().getString("aid", ""));
        assertTrue(AppnextTrack.events.contains("track"));
        // The config job is queued with a one-minute delay. After 59 seconds nothing has been
        // requested, and the 60th second brings exactly one request, so a changed delay or a
        // second enqueue breaks one of these two counts.
        idleFor(Duration.ofSeconds(59));
        assertEquals(0, requests(CONFIG));
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, requests(CONFIG));

        // A later start keeps the id it has.
        prefs().putString("aid", "stored-id");
        // Calling onCreate again stands for a later start on the same stored preferences.
        app.onCreate();
        // A fixed pause is used because the expected value equals the one already stored, so
        // waitFor would pass at once even if the start overwrote it later.
        Thread.sleep(300);
        assertEquals("stored-id", prefs().getString("aid", ""));
    }

    @Test
    public void theConfigJobAppliesWhatTheConfigHolds() {
        // One minute lets the config job run once. Each default passed to getInt differs from the
        // expected value (15 against 30, 0 against 180), so a key that was not applied fails
        // instead of passing on its default.
        idleFor(Duration.ofMinutes(1));
        assertEquals(30, prefs().getInt("weatherInterval", 15));
        assertEquals(180, prefs().getInt("weatherMinTimeToRefresh", 0));
        assertEquals(5000, prefs().getInt("weatherDistance", 0));
        assertEquals("en", prefs().getString(WeatherProvider.WEATHER_LANG, ""));
        assertEquals(60, prefs().getInt("actionInterval", 0));
        assertEquals(60, prefs().getInt("adsInterval", 0));
        assertEquals(2, prefs().getInt(Constants.NUM_OF_RECENT, 1));
        assertTrue(prefs().getBoolean("event_trk", false));
        // app_ver_update 13 shows the update row.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_item).getVisibility());
    }

    @Test
    public void aConfigChangesOnlyWhatItHoldsAndOneMissingOrUnreadableChangesNothing() throws Exception {
        // The config holds only app_ver_update. That key is applied, and the -1 defaults below
        // show that weatherInterval and the recent-apps count were never written.
        stubData("partner_device.json", "{\"app_ver_update\": 14}");
        idleFor(Duration.ofMinutes(1));
        assertEquals(14, prefs().getInt(Constants.APP_VER_UPDATE, 1));
        assertEquals(-1, prefs().getInt("weatherInterval", -1));
        assertEquals(-1, prefs().getInt(Constants.NUM_OF_RECENT, -1));

        // Two more runs follow, one with unparseable data and one with no data stubbed at all.
        // Each forces the job with a zero delay, and the stored 14 must survive both.
        for (String[] data : new String[][] {{"partner_device.json", "not json"}, {}}) {
            stubData(data);
            ScheduleJobManager.getInstance(app).setOneTimeTask(Constants.CONFIG_TAG, 0, WorkerManager.class);
            idleFor(Duration.ofSeconds(1));
            assertEquals(14, prefs().getInt(Constants.APP_VER_UPDATE, 1));
        }
        // Three requests are the scheduled run plus the two forced ones, so both failing runs did
        // reach the server.
        assertEquals(3, requests(CONFIG));
    }

    @Test
    public void placingTheWidgetStartsItsJobsAndRemovingItStopsThem() throws Exception {
        ComponentName provider = new ComponentName(app, AssistantWidget.class);
        placeWidget();
        // Enabling the provider starts the widget's jobs. Waiting for the third action icon shows
        // that the widget was drawn with its actions, and exactly one config request has gone out
        // by then.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        waitFor("the actions on the widget", () -> shown(widget(), R.id.action_icon3));
        assertEquals(1, requests(CONFIG));
        // A non-zero next task time means a job is still pending on the main looper. After
        // DISABLED and an idle, ZERO means none is left, so a job that outlives the widget's
        // removal fails here.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theWidgetLayoutFollowsUsageAccessAndItsButtonsOpenSettingsAndTheWeatherPage() {
        placeWidget();
        // Before any denial the fifth action icon exists and the prompt for recent-apps access is
        // hidden.
        assertNotNull(widget().findViewById(R.id.action_icon5));
        assertFalse(shown(widget(), R.id.textView_access_to_recent_apps));
        // tap returns the intent the tapped view would send: the settings button targets
        // SettingsActivity, and the weather area opens the weather page.
        assertEquals(SettingsActivity.class.getName(), tap(widget(), R.id.action).getComponent().getClassName());
        assertEquals("http://cdn.widgetvendor.example/tools/weather.html", tap(widget(), R.id.weather_container).getDataString());

        // Denying access and redrawing switches to the layout without the fifth icon and with the
        // access prompt, so the layout is chosen on each draw.
        denyUsageAccess();
        redraw();
        assertNull(widget().findViewById(R.id.action_icon5));
        assertTrue(shown(widget(), R.id.textView_access_to_recent_apps));
    }

    @Test
    public void screensSendTheirEventsAndPropertiesToAnalytics() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.about_click).performClick();
        settings.findViewById(R.id.actions_notifications_click).performClick();
        // The property string matches two requests, and one of them is the engage update checked
        // exactly below, so the click must both track an event and set the people property.
        waitFor("the events", () -> requests("GET /track/ {\"event\":\"settings\"") == 1
                && requests("GET /track/ {\"event\":\"About \"") == 1
                && requests("\"Action notification enabled\":false") == 2);
        assertEquals(1, requests("GET /engage/ {\"$distinct_id\":\"limited\",\"$set\":{\"Action notification enabled\":false}}"));
    }

    @Test
    public void withTrackingOffNothingIsSent() throws Exception {
        // With event_trk off, the same clicks as in the test above must produce no track or engage
        // request.
        prefs().putBoolean("event_trk", false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.about_click).performClick();
        settings.findViewById(R.id.actions_notifications_click).performClick();
        // A fixed wait, since there is no event to poll for when the expected outcome is that
        // nothing is sent.
        Thread.sleep(500);
        assertEquals(0, requests("/track/") + requests("/engage/"));
    }

    @Test
    public void cancelNotificationCancelsTheOnePostedUnderTheUidsHash() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.v_icon).build();
        // Notification ids are the hash codes of the uid strings, the ids that cancelNotification
        // is expected to cancel.
        notifications.notify("first".hashCode(), notification);
        notifications.notify("second".hashCode(), notification);
        NotificationsManager.getInstance(app).cancelNotification("first");
        // An empty uid must cancel nothing posted here: only "first" is gone and "second" remains.
        NotificationsManager.getInstance(app).cancelNotification("");
        assertNull(shadowOf(notifications).getNotification("first".hashCode()));
        assertNotNull(shadowOf(notifications).getNotification("second".hashCode()));
    }
}
