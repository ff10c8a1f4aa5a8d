/*
 * Tests of the onboarding pager and the settings screen, driven through clicks, permission results
 * and activity lifecycles. Onboarding moves through welcome, location, usage access and a final
 * page. Each page is checked by the current fragment's description and by which dot carries the
 * active drawable, and toTheUsageAccessPage is the shared path to the third page. Answers from
 * screens the tests cannot show, such as the permission dialog and the settings apps, are fed back
 * through the activities' result methods or read from the intents they started.
 */
package com.appnext.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.activities.OnBoardingActivity;
import com.appnext.widget.activities.SettingsActivity;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;
import com.appnext.widget.weather.WeatherProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The onboarding tutorial and the settings screen. */
public class ScreensTest extends WidgetTestBase {

    /**
     * The two location permissions in the order onboarding requests them; assertArrayEquals checks
     * that order too.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private void assertPage(OnBoardingActivity onBoarding, int description, int dot) {
        // The pager keeps the pages next to the current one too: read the current page's fragment.
        int current = ((ViewPager) onBoarding.findViewById(R.id.container)).getCurrentItem();
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the pager id
        // and position, so this lookup returns exactly the current page's view.
        View page = onBoarding.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + current).getView();
        assertEquals(onBoarding.getString(description), text(page, R.id.description_textView));
        ImageView active = onBoarding.findViewById(dot);
        // The active dot is the one drawn from circle_1. Checking it by dot id catches a pager
        // that shows the right text with the wrong indicator.
        assertEquals(R.drawable.circle_1, shadowOf(active.getDrawable()).getCreatedFromResId());
    }

    /** Next through the welcome and location pages, answering the permission request. */
    private Button toTheUsageAccessPage(OnBoardingActivity onBoarding, int[] answer) {
        Button next = onBoarding.findViewById(R.id.next_button);
        // The first Next moves from welcome to the location page. The second Next asks for both
        // location permissions instead of moving on.
        next.performClick();
        assertPage(onBoarding, R.string.enable_location_activity_text, R.id.dot2);
        next.performClick();
        assertArrayEquals(LOCATION, shadowOf(onBoarding).getLastRequestedPermission().requestedPermissions);
        // No dialog appears in Robolectric, so the answer is delivered directly with the
        // activity's request code. {0, 0} grants both permissions and {-1, -1} denies both; in
        // either case the pager must go on to the usage access page.
        onBoarding.onRequestPermissionsResult(UserEnableTaskssUtils.PERMISSIONS_REQUEST_CODE, LOCATION, answer);
        assertPage(onBoarding, R.string.Usage_access_activity_text, R.id.dot3);
        return next;
    }

    /**
     * Clicks a row and returns the data of the intent it started, taking that intent off
     * Robolectric's record of started activities.
     */
    private String open(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void onboardingGoesThroughItsPagesAndFinishes() throws Exception {
        // Usage access starts denied, so Next on the third page has settings to open.
        denyUsageAccess();
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertPage(onBoarding, R.string.welcome_text, R.id.dot1);
        // Location and a fix are set before the permission answer, so the grant can lead to the
        // weather request awaited below.
        grantLocation();
        giveFix(38.72, -9.14, 20, Duration.ZERO);
        Button next = toTheUsageAccessPage(onBoarding, new int[] {0, 0});
        waitFor("the weather, once location is granted", () -> requests("GetWeather") == 1);

        // On the usage page, Next opens the system usage access settings and relabels itself Done.
        // The 400 ms of looper time lets the move to the last page run before it is checked.
        next.performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.done), next.getText().toString());
        idleFor(Duration.ofMillis(400));
        assertPage(onBoarding, R.string.start_experiencing_nappnext_assistant_today, R.id.dot4);
        // The tutorial-finished flag is already stored on reaching the last page, before the final
        // Done tap.
        assertTrue(prefs().getBoolean(app.getString(R.string.tutorialFinish), false));

        next.performClick();
        assertTrue(AppnextTrack.events.contains("Finish_tut"));
        assertTrue(onBoarding.isFinishing());
    }

    @Test
    public void theReturnFromUsageSettingsShowsTheLastPageAndLaterStartsGoToSettings() {
        denyUsageAccess();
        ActivityController<OnBoardingActivity> controller = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        OnBoardingActivity onBoarding = controller.get();
        // Permissions are denied here, yet the flow still reaches the usage page, whose Next opens
        // usage settings.
        toTheUsageAccessPage(onBoarding, new int[] {-1, -1}).performClick();
        // Pausing and stopping stands for the user leaving for the settings app. After five
        // seconds of looper time, usage access is granted as the user would grant it there.
        controller.pause().stop();
        idleFor(Duration.ofSeconds(5));
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The grant leads to an intent back, marked as coming from the security settings.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertTrue(back.getBooleanExtra(UserEnableTaskssUtils.FROM_OPEN_SECURITY_SETTINGS, false));

        // Single top with clear top: the host hands the intent to the waiting screen instead of re-creating it.
        int singleTop = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // The mask keeps only these two bits, so any other flags on the intent do not affect the
        // check.
        assertEquals(singleTop, back.getFlags() & singleTop);
        // The intent goes to the same activity, which must show the last page with Done rather
        // than finish or restart at welcome.
        controller.newIntent(back).restart().resume();
        assertFalse(onBoarding.isFinishing());
        assertPage(onBoarding, R.string.start_experiencing_nappnext_assistant_today, R.id.dot4);
        assertEquals(app.getString(R.string.done), ((Button) onBoarding.findViewById(R.id.next_button)).getText().toString());

        // Reaching the last page stored the tutorial-finished flag, so a fresh onboarding only
        // forwards to SettingsActivity and finishes during create.
        OnBoardingActivity later = Robolectric.buildActivity(OnBoardingActivity.class).create().get();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void settingsShowUsageAccessAndTheTemperatureUnitThatTheWidgetFollows() throws Exception {
        grantLocation();
        giveFix(38.72, -9.14, 20, Duration.ZERO);
        placeWidget();
        // init("Worker") starts a fetch directly, and the widget must show 21° before the unit is
        // switched.
        WeatherProvider.getInstance(app).init("Worker");
        waitFor("the weather", () -> text(widget(), R.id.temperature).equals("21°"));

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        // Usage access reads On while granted. After access is denied, a pause and resume must
        // re-read it as Off, so the state is refreshed on resume and not only on create.
        assertEquals(app.getString(R.string.on), text(settings.getWindow().getDecorView(), R.id.usage_access));
        settings.findViewById(R.id.usage_access_click).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        denyUsageAccess();
        controller.pause().resume();
        assertEquals(app.getString(R.string.off), text(settings.getWindow().getDecorView(), R.id.usage_access));

        assertEquals("C°", text(settings.getWindow().getDecorView(), R.id.temperature_sign));
        settings.findViewById(R.id.actions_temp_click).performClick();
        // Item 1 of the unit dialog is Fahrenheit: the sign becomes F° and "f" is stored. Once the
        // main looper runs, the widget turns 21 °C into 21 × 9 / 5 + 32 = 69.8, shown as 70°.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals("F°", text(settings.getWindow().getDecorView(), R.id.temperature_sign));
        assertEquals("f", prefs().getString(Constants.TEMP_SIGN, "c"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70°", text(widget(), R.id.temperature));
    }

    @Test
    public void theNotificationsRowAndTheSwitchItselfBothFlipAndSaveIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch notifications = settings.findViewById(R.id.actions_notifications_switch);
        // Notifications start enabled. Clicking the row flips the switch off and stores false, and
        // clicking the switch itself flips it back and stores true, so both paths toggle the same
        // setting.
        assertTrue(notifications.isChecked());
        settings.findViewById(R.id.actions_notifications_click).performClick();
        assertFalse(notifications.isChecked());
        assertFalse(prefs().getBoolean(Constants.NOTIFICATIONS_ENABLED, true));
        notifications.performClick();
        assertTrue(notifications.isChecked());
        assertTrue(prefs().getBoolean(Constants.NOTIFICATIONS_ENABLED, false));
    }

    @Test
    public void theLinksOpenTheUpdateRowShowsAboveVersion12AndUpCloses() {
        // With version 12 stored the update row stays hidden, and with 13 it shows, so the row
        // appears only for values above 12.
        prefs().putInt(Constants.APP_VER_UPDATE, 12);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.update_item).getVisibility());
        // The About and Privacy rows each start an activity with their page address as data.
        assertEquals("https://www.vendor.example/privacy_policy/index.html?z=72815337", open(settings, R.id.about_click));
        assertEquals("http://www.vendor.example/policy/", open(settings, R.id.privacy_click));

        prefs().putInt(Constants.APP_VER_UPDATE, 13);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_item).getVisibility());
        assertEquals("market://details?id=com.partner.phone.widget", open(settings, R.id.updates_click));
        // checkActivities(true) makes starting an intent that no activity resolves throw. The
        // second tap on the updates row must not end the test with that exception and must not
        // close settings.
        shadowOf(app).checkActivities(true); // no app store to open it
        settings.findViewById(R.id.updates_click).performClick();
        assertFalse(settings.isFinishing());
        // The toolbar's up item finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
