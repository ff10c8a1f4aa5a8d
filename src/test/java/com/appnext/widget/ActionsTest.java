/*
 * Robolectric tests of the actions build that drive the real provider, activities and adapter,
 * then read the widget back through the intents its slots fire when tapped. Helper methods turn
 * the widget into a list of what each shown slot opens, start the actions job and wait for it, and
 * lay a RecyclerView out fully so every row has a view. The tests check that recent apps come
 * before actions, how many slots actions take, and the selection screen's switches with the prefs,
 * broadcast and analytics they produce. They also check the minimum of three enabled actions and
 * the adapter's rows.
 */
package com.appnext.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;

import com.appnext.actionssdk.ActionData;
import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.actions.ActionsProvider;
import com.appnext.widget.activities.ActionSelectionsActivity;
import com.appnext.widget.activities.SettingsActivity;
import com.appnext.widget.activities.ShowActionActivity;
import com.appnext.widget.adapters.ActionsAdapter;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The actions build: actions on the widget, the taps, the selection screen and the adapter. */
public class ActionsTest extends WidgetTestBase {

    /**
     * The five widget slots in the order slots() reads them, so expected lists follow this order.
     */
    private static final int[] SLOTS = {R.id.action_icon1, R.id.action_icon2, R.id.action_icon3, R.id.action_icon4, R.id.action_icon5};

    /** What each shown slot opens: "app:<package>" for a recent app, else the action's param. */
    private List<String> slots(View widget) {
        List<String> slots = new ArrayList<>();
        for (int slot : SLOTS) {
            // Hidden slots are skipped, so the length of the list is the number of visible slots.
            if (shown(widget, slot)) {
                Intent opened = tap(widget, slot);
                String param = opened.getStringExtra("actionParam");
                // A recent-app tap carries actionParam "sysApp" with the package in appPackage.
                // Mail's slot therefore reads "app:com.example.mail".
                slots.add(param.equals("sysApp") ? "app:" + opened.getStringExtra("appPackage") : param);
            }
        }
        return slots;
    }

    private void loadActions() throws InterruptedException {
        // The actions arrive after this call returns, so waitFor polls until the provider holds
        // some.
        ActionsProvider.getInstance(app).startRecurringTask();
        waitFor("the actions", () -> !ActionsProvider.getInstance(app).getActions().isEmpty());
        // The main looper is then drained so that anything posted to it has run before the widget
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out, as the next frame does, with no height limit: a view for every row. */
    private static List<View> rows(RecyclerView list) {
        // forceLayout makes the next measure and layout run even when nothing seems changed, so
        // the rows reflect the latest switch states.
        list.forceLayout();
        // An exact 480-pixel width and an UNSPECIFIED height let the RecyclerView bind every item,
        // not just those that would fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        return views;
    }

    @Test
    public void theActionsJobFillsTheWidgetAfterTheRecentAppsAndATapShowsTheAction() throws Exception {
        // Mail is the only recent app, so it takes the first slot, ahead of the actions.
        recentlyUsed("com.example.mail", 1);
        placeWidget();
        loadActions();
        // "Top games" is left out.
        assertEquals(Arrays.asList("app:com.example.mail", "salmu", "saot", "saof"), slots(widget()));

        // Slot 2 holds salmu. Building ShowActionActivity from that tap shows the action through
        // the SDK, records "action_salmu" and finishes at once.
        ShowActionActivity shown = Robolectric.buildActivity(ShowActionActivity.class, tap(widget(), R.id.action_icon2)).create().get();
        assertEquals(Collections.singletonList("salmu"), ActionsProvider.getInstance(app).getActionSDK().shownActions);
        assertTrue(AppnextTrack.events.contains("action_salmu"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aRecentAppTapLaunchesTheAppOrItsStorePageOnceItIsGone() {
        recentlyUsed("com.example.mail", 1);
        placeWidget();
        // The same tapped intent is reused for both launches, so the second run differs only in
        // the package being removed.
        Intent tapped = tap(widget(), R.id.action_icon1);

        ShowActionActivity launch = Robolectric.buildActivity(ShowActionActivity.class, tapped).create().get();
        // While mail is installed, its launch activity com.example.mail.Main is started.
        assertEquals("com.example.mail.Main", shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());

        shadowOf(app.getPackageManager()).removePackage("com.example.mail");
        ShowActionActivity store = Robolectric.buildActivity(ShowActionActivity.class, tapped).create().get();
        // Once the package is removed, the activity falls back to the store page for it.
        assertEquals("market://details?id=com.example.mail", shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionsTakeTheSlotsLeftByRecentAppsAndOneAppStaysWhenTheyFillTheRow() {
        // Seven distinct params, so that the case with 7 actions offers more than the five slots.
        String[] params = {"salmu", "sawmo", "sastr", "sand", "saof", "safpe", "saot"};
        // apps is 0 and then 2. With 2, both recent apps stay registered for every action count
        // after that.
        for (int apps = 0; apps <= 2; apps += 2) {
            if (apps > 0) {
                recentlyUsed("com.example.mail", 1);
                recentlyUsed("com.example.maps", 2);
            }
            for (int count : new int[] {0, 3, 7}) {
                StringBuilder json = new StringBuilder("[");
                for (int i = 0; i < count; i++) {
                    // This builds an array such as [{"param":"salmu","name":"salmu"}, ...] from
                    // the first count params.
                    json.append(i > 0 ? "," : "").append("{\"param\":\"").append(params[i]).append("\",\"name\":\"").append(params[i]).append("\"}");
                }
                ArrayList<ActionData> actions = new ArrayList<>(Arrays.asList(new Gson().fromJson(json + "]", ActionData[].class)));
                RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.main_actions_view);
                // updateActions is called directly on new RemoteViews, which are then applied to a
                // real view so slots() can tap them.
                AssistantWidgetHelper.updateActions(app, views, actions);
                List<String> slots = slots(views.apply(app, new FrameLayout(app)));
                long shownApps = slots.stream().filter(s -> s.startsWith("app:")).count();
                // With 7 actions only one recent app keeps a slot; otherwise every recent app
                // does. For example, 2 apps and 7 actions give 1 app and min(5, 8) = 5 slots, and
                // 2 apps and 3 actions give 2 apps and 5 slots.
                int expectedApps = count == 7 ? Math.min(apps, 1) : apps;
                assertEquals(apps + " apps, " + count + " actions", expectedApps, shownApps);
                assertEquals(apps + " apps, " + count + " actions", Math.min(5, expectedApps + count), slots.size());
            }
        }
    }

    @Test
    public void theSettingsRowOpensTheSelectionWhoseSwitchedOffActionsLeaveTheWidget() throws Exception {
        placeWidget();
        loadActions();
        // setup() runs the lifecycle up to resume, so the row can be clicked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.enabled_actions_click).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The selection screen is opened with the intent the settings click started, as it would
        // be in the app.
        ActivityController<ActionSelectionsActivity> selection = Robolectric.buildActivity(ActionSelectionsActivity.class, open).setup();

        List<View> rows = rows(selection.get().findViewById(R.id.all_actions_recycler_view));
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.action_name)).getText().toString());
            assertTrue(((Switch) row.findViewById(R.id.switch_selection)).isChecked());
        }
        // The rows are expected in title order, covering every title in Constants.getActionsTitle,
        // each switched on.
        List<String> sorted = new ArrayList<>(Constants.getActionsTitle().values());
        Collections.sort(sorted);
        assertEquals(sorted, titles);

        // Music is found by the index of its title, since the rows are sorted. Its pref key is
        // salmu.
        rows.get(titles.indexOf("Music")).findViewById(R.id.click).performClick();
        // The rows are laid out again so the switch shows its rebound state.
        View music = rows(selection.get().findViewById(R.id.all_actions_recycler_view)).get(titles.indexOf("Music"));
        assertFalse(((Switch) music.findViewById(R.id.switch_selection)).isChecked());
        assertFalse(prefs().getBoolean("salmu", true));

        // Pausing the screen broadcasts ACTION_APPWIDGET_UPDATE. After the redraw, only saot and
        // saof remain because salmu is now off.
        selection.pause();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        redraw();
        assertEquals(Arrays.asList("saot", "saof"), slots(widget()));

        selection.get().onBackPressed();
        assertEquals(SettingsActivity.class.getName(), shadowOf(selection.get()).getNextStartedActivity().getComponent().getClassName());

        // The analytics request for the count is matched by its path and the start of its JSON.
        String enabledActions = "GET /track/ {\"event\":\"Enabled actions\"";
        selection.stop();
        // Stopping sends the count once. A second cycle to stop with no change sends nothing more,
        // checked after a fixed half-second wait.
        waitFor("the count of enabled actions", () -> requests(enabledActions) == 1);
        selection.restart().resume().pause().stop();
        Thread.sleep(500);
        assertEquals(1, requests(enabledActions));
    }

    @Test
    public void threeActionsAlwaysStayOn() {
        ActionSelectionsActivity selection = Robolectric.buildActivity(ActionSelectionsActivity.class).setup().get();
        List<View> rows = rows(selection.findViewById(R.id.all_actions_recycler_view));
        for (View row : rows) {
            // This tries to switch off all 16 rows; once only three remain on, the screen refuses
            // further switches.
            row.findViewById(R.id.click).performClick();
        }
        // The 16 rows minus 13 excluded leave 3.
        assertEquals(3, WidgetUtils.countActionItems(app));
        assertEquals(13, WidgetUtils.getUserExcludedActions(app).size());
        // The last three rows stayed on; switching one of the others on again works.
        assertTrue(((Switch) rows.get(15).findViewById(R.id.switch_selection)).isChecked());
        // The rows are laid out again. Row 0 was switched off, and clicking it turns it back on,
        // giving 4.
        rows = rows(selection.findViewById(R.id.all_actions_recycler_view));
        rows.get(0).findViewById(R.id.click).performClick();
        assertEquals(4, WidgetUtils.countActionItems(app));
    }

    @Test
    public void theActionsAdapterShowsARowPerActionAndATapOpensIt() throws Exception {
        loadActions();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter gets the provider's loaded list directly. That list holds 4 actions, with
        // Music first.
        list.setAdapter(new ActionsAdapter(ActionsProvider.getInstance(app).getActions()));
        List<View> rows = rows(list);
        assertEquals(4, rows.size());
        assertEquals("Music", ((TextView) rows.get(0).findViewById(R.id.action_name)).getText().toString());

        // Tapping row 1, saot, opens ShowActionActivity with the param and with "actions activity"
        // as the source.
        rows.get(1).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowActionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("saot", opened.getStringExtra("actionParam"));
        assertEquals("actions activity", opened.getStringExtra("actionSource"));
    }
}
