/*
 * Robolectric tests of the ads build that swap in Resources whose R.bool.is_actions is false,
 * start the real ads provider and read the widget back through its tapped intents. They check
 * which banners fill which slots and that each impression is reported once across redraws and a
 * reset provider. They also check that stored ads inside the interval are redrawn without a new
 * load, and where an ad tap leads. The remaining tests cover how recent apps and usage access
 * change the slots, and how ImageHolder names, caches, trims and refuses icon files.
 */
package com.appnext.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.widget.activities.ShowActionActivity;
import com.appnext.widget.ads.AdsProvider;
import com.appnext.widget.ads.ImageHolder;
import com.appnext.widget.ads.ShowAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The ads build: ads on the widget, the impressions, the ad tap and the icon files. */
public class AdsTest extends WidgetTestBase {

    /**
     * Base URL of the served icons. Tests count requests by their path under /icons/.
     */
    private static final String ICONS = "https://cdn.widgetvendor.example/icons/";

    /** This app is the build where R.bool.is_actions is false. */
    @Before
    public void adsBuild() {
        // The context's own Resources are wrapped with the same assets, metrics and configuration,
        // so only one boolean changes.
        Resources actionsBuild = app.getBaseContext().getResources();
        Resources adsBuild = new Resources(actionsBuild.getAssets(), actionsBuild.getDisplayMetrics(), actionsBuild.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                // Every other boolean resource reads as normal; only is_actions reads false.
                return id != R.bool.is_actions && super.getBoolean(id);
            }
        };
        // The field is set directly on the base context, so later getResources calls through the
        // app return the wrapper.
        ReflectionHelpers.setField(app.getBaseContext(), "mResources", adsBuild);
    }

    private void loadAds() throws InterruptedException {
        AdsProvider.getInstance(app).startRecurringTask();
        // The ads are stored as a string pref, and an empty default means they have not loaded
        // yet.
        waitFor("the ads", () -> !prefs().getString(AdsProvider.ADS_PROIVDER_DATA, "").isEmpty());
        // Then the test waits for the widget to draw them, which shows up as at least one
        // impression.
        waitFor("the widget with the ads", () -> AppnextAPI.impressions.size() > 0);
    }

    private String opened(int slot) {
        Intent tapped = tap(widget(), slot);
        // A recent-app slot carries appPackage, while an ad slot carries a serialized Ad that is
        // read here as its banner id.
        return tapped.hasExtra("appPackage") ? "app:" + tapped.getStringExtra("appPackage") : ((com.appnext.widget.ads.Ad) tapped.getSerializableExtra("adData")).getBannerID();
    }

    @Test
    public void theAdsJobShowsTheAdsWithTheirIconsAndReportsEachImpressionOnce() throws Exception {
        placeWidget();
        loadAds();
        assertEquals(Arrays.asList("b1", "b2", "b3"), Arrays.asList(opened(R.id.action_icon1), opened(R.id.action_icon2), opened(R.id.action_icon3)));
        assertFalse(shown(widget(), R.id.action_icon4));
        // The icons are saved under files/data/img and are also kept as Base64 inside the stored
        // pref.
        assertTrue(new File(app.getFilesDir(), "data/img/ad_music_2.png").exists());
        assertTrue(prefs().getString(AdsProvider.ADS_PROIVDER_DATA, "").contains("icon_base64"));

        redraw();
        // The provider singleton is cleared so the next redraw uses a new instance. The
        // impressions still number three, so which ads were reported is not kept only in the
        // instance.
        ReflectionHelpers.setStaticField(AdsProvider.class, "mInstance", null);
        redraw();
        assertEquals(Arrays.asList("b1", "b2", "b3"), AppnextAPI.impressions);
    }

    @Test
    public void insideTheIntervalTheStoredAdsAreShownWithoutLoading() throws Exception {
        placeWidget();
        loadAds();
        // The served ads now change to b9 alone, so b3 can still be shown only if no new load
        // happens.
        stubData("ads.json", "[{\"bannerID\": \"b9\", \"adPackage\": \"com.example.other\", \"imageURL\": \"" + ICONS + "ad_photo.png\"}]");
        shadowOf(app).clearBroadcastIntents();
        AdsProvider.getInstance(app).init("Worker");
        // The stored ads are redrawn at once; a load would broadcast only once its icons are in.
        assertEquals(AdsProvider.ADS_PROIVDER_DATA, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Draining the main looper lets the redraw finish. Slot 3 still holds the stored b3, not
        // b9.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b3", opened(R.id.action_icon3));
    }

    @Test
    public void anAdTapOpensItsStorePageFromTheHomeScreen() throws Exception {
        placeWidget();
        loadAds();
        ShowAdActivity activity = Robolectric.buildActivity(ShowAdActivity.class, tap(widget(), R.id.action_icon1)).create().get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The first started intent is the store page, and the second one, with CATEGORY_HOME, goes
        // to the home screen.
        assertEquals("market://details?id=com.example.photostudio", store.getDataString());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentAppsTakeTheConfiguredSlotsBeforeTheAds() throws Exception {
        recentlyUsed("com.example.mail", 1);
        recentlyUsed("com.example.maps", 2);
        recentlyUsed("com.example.news", 3);
        placeWidget();
        loadAds();
        // At first one recent app, mail, is shown ahead of b1 to b3, even though three apps were
        // used.
        assertEquals(Arrays.asList("app:com.example.mail", "b1", "b2", "b3"), Arrays.asList(opened(R.id.action_icon1),
                opened(R.id.action_icon2), opened(R.id.action_icon3), opened(R.id.action_icon4)));

        idleFor(Duration.ofMinutes(1)); // the config job: num_of_recent 2
        redraw();
        // After the config sets two, mail and maps both show, and the three ads fill the remaining
        // slots up to five.
        assertEquals(Arrays.asList("app:com.example.mail", "app:com.example.maps", "b1", "b2", "b3"), Arrays.asList(opened(R.id.action_icon1),
                opened(R.id.action_icon2), opened(R.id.action_icon3), opened(R.id.action_icon4), opened(R.id.action_icon5)));
    }

    @Test
    public void withoutUsageAccessTwoAdsShowBesideTheTextThatOpensUsageSettings() throws Exception {
        denyUsageAccess();
        placeWidget();
        loadAds();
        // Without usage access, two slots go to ads, and only those two are reported as
        // impressions.
        assertEquals(Arrays.asList("b1", "b2"), Arrays.asList(opened(R.id.action_icon1), opened(R.id.action_icon2)));
        assertEquals(Arrays.asList("b1", "b2"), AppnextAPI.impressions);

        // A tap on the access text goes through ShowActionActivity, which opens the usage access
        // settings and finishes.
        ShowActionActivity activity = Robolectric.buildActivity(ShowActionActivity.class, tap(widget(), R.id.textView_access_to_recent_apps)).create().get();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes for real, so a broken file gives no bitmap
    public void imageHolderNamesFilesFromTheUrlTrimsTheFolderAndRefusesNamesOutsideIt() throws Exception {
        ImageHolder holder = new ImageHolder(app);
        File folder = new File(app.getFilesDir(), "data/img");
        // The query value becomes part of the file name: ?rnd=7 saves ad_music_7.png, while
        // ?size=48 still saves ad_photo.png.
        assertNotNull(holder.getBitmapFromURL(ICONS + "ad_music.png?rnd=7", "/data/img/", false));
        assertNotNull(holder.getBitmapFromURL(ICONS + "ad_photo.png?size=48", "/data/img/", false));
        long downloads = requests("GET /icons/ad_photo.png");
        assertNotNull(holder.getBitmapFromURL(ICONS + "ad_photo.png?size=48", "/data/img/", false));
        // Fetching the same URL again reads the saved file, so the download count does not change.
        assertEquals(downloads, requests("GET /icons/ad_photo.png"));
        assertTrue(new File(folder, "ad_music_7.png").exists());
        assertTrue(new File(folder, "ad_photo.png").exists());

        // 33 old files are made, each a minute older than the one before, so old32 is the oldest.
        for (int i = 0; i < 33; i++) {
            File old = new File(folder, "old" + i + ".png");
            assertTrue(old.createNewFile());
            assertTrue(old.setLastModified(System.currentTimeMillis() - (i + 1) * 60000L));
        }
        holder.getBitmapFromURL(ICONS + "ad_notes.png", "/data/img/", true);
        // With trimming on, the folder goes from 36 files, counting ad_notes, down to 31, and the
        // oldest, old32, is among those removed.
        assertEquals(31, folder.list().length);
        assertTrue(new File(folder, "ad_notes.png").exists());
        assertFalse(new File(folder, "old32.png").exists());

        // A name that resolves outside the folder gives null, and no request is made for it.
        assertNull(holder.getBitmapFromURL(ICONS + "..", "/data/img/", false));
        assertEquals(0, requests("GET /icons/.."));

        // A broken icon is fetched again once the server has it right.
        File served = new File(System.getProperty("stub.data"));
        stubData("ad_new.png", "not a png");
        // Text that is not a PNG decodes to no bitmap, so the call returns null.
        assertNull(holder.getBitmapFromURL(ICONS + "ad_new.png", "/data/img/", false));
        stubData();
        Files.copy(new File(served, "ad_photo.png").toPath(), new File(System.getProperty("stub.data"), "ad_new.png").toPath());
        // Once a real PNG is served under the same name, it decodes, so the broken download was
        // not kept as a cached file.
        assertNotNull(holder.getBitmapFromURL(ICONS + "ad_new.png", "/data/img/", false));
    }
}
