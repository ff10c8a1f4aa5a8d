/*
 * Keeps a process-wide list of ads for AssistantWidget and fetches them from the Appnext API no
 * more often than the set interval, caching them in memory and as JSON in SharedPref. init either
 * rebroadcasts the cached ads when the interval has not run out, or requests up to 200 ads. On a
 * request it downloads icons for the first few on a thread pool, keeps only the ads whose icon
 * loaded, stores them and broadcasts ADS_PROVIDER_DATA to the widget. getAds falls back to the
 * stored JSON when memory is empty. startRecurringTask and destroy start and cancel the periodic
 * AdsWorkerManager job that calls init again.
 */
package com.appnext.widget.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.appnext.widget.AssistantWidget;
import com.appnext.widget.R;
import com.appnext.widget.core.Constants;
import com.appnext.widget.core.ExecutesManager;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdsProvider {
    private static final String ADS_LAST_RUNNING = "ads_last_run";
    private static final String ADS_INTERVAL = "adsInterval";
    /**
     * A margin in milliseconds taken off the interval, so a run due 60 minutes after the last one
     * counts as due after 58.
     */
    private static final int TWO_MINUTES = 2 * 60 * 1000;

    private AppnextAPI appnextAPI;
    private static volatile AdsProvider mInstance;
    public static final String ADS_PROIVDER_DATA = "ADS_PROVIDER_DATA";

    private Context mContext;
    /**
     * Filled by init's loader thread or by getAds from SharedPref; when it is empty, getAds goes
     * to the stored JSON.
     */
    private ArrayList<Ad> adsList;
    private int mInterval;
    private ImageHolder imageHolder;
    /**
     * The subfolder under the app's files directory where ImageHolder caches icons.
     */
    private String path;

    private AdsProvider(Context context) {
        // Keeps only the application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        appnextAPI = new AppnextAPI(context, context.getString(R.string.placment_id));
        // Interval is in minutes, defaulting to 60; setInterval stores a new value and sets this
        // field.
        mInterval = SharedPref.getInstance(context).getInt(ADS_INTERVAL, 60);
        adsList = new ArrayList<>();
        imageHolder = new ImageHolder(mContext);
        path = "/data/img/";
    }


    /**
     * Double-checked creation; the field is volatile.
     */
    public static AdsProvider getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AdsProvider.class) {
                if (mInstance == null) {
                    mInstance = new AdsProvider(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns at once in both branches. Loading finishes later on other threads and ends in a
     * broadcast, not in a return value, and any throwable here is logged rather than thrown.
     */
    public AdsProvider init(final String tag) {
        try {
            Wrapper.log("AdsProvider init ");
            boolean isInIntervalTime = isInIntervalTime();
            // Calls getAds, which may fill adsList from SharedPref. The early broadcast needs both
            // a recent fetch and some ads, so an empty cache forces a new request even inside the
            // interval.
            if (isInIntervalTime && !getAds().isEmpty()) {
                Wrapper.log("AdsProvider init: isInIntervalTime() && !getAds().isEmpty() ");
                Intent intent = new Intent(mContext, AssistantWidget.class);
                intent.setAction(ADS_PROIVDER_DATA);
                mContext.sendBroadcast(intent);
            } else
                ExecutesManager.getInstance().postWorkerAction(new Runnable() {
                    @Override
                    public void run() {
                        // Holds the same class lock as getInstance while setting the listener and
                        // starting the request, so two worker runs do not interleave these two
                        // steps.
                        synchronized (AdsProvider.class) {
                            Wrapper.log("AdsProvider init: " + tag);
                            appnextAPI.setAdListener(new AppnextAPI.AppnextAdListener() {

                                @Override
                                public void onAdsLoaded(final ArrayList<AppnextAd> arrayList) {
                                    // An empty result ends here and touches neither the current
                                    // ads nor the last-run time, so the next init tries again.
                                    if (!arrayList.isEmpty()) {
                                        //load icon from internet
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Collects the ads whose icon decoded; an ad whose
                                                // icon fails is left out entirely.
                                                final ArrayList<Ad> loadedList = new ArrayList<>();

                                                ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                                                // Only the first MAX_SUGGESTED_APPS + 2 ads get an
                                                // icon fetch, so of the 200 requested most are never
                                                // kept.
                                                for (int i = 0; i < Math.min(Constants.MAX_SUGGESTED_APPS + 2,
                                                        arrayList.size()); i++) {
                                                    // Copied into a final local so the anonymous
                                                    // Runnable can capture the index.
                                                    final int finalI = i;
                                                    executor.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The third argument asks ImageHolder to trim its
                                                            // folder before each lookup.
                                                            Bitmap bitmap = imageHolder.getBitmapFromURL(arrayList.get(finalI).getImageURL(), path, true);

                                                            if (bitmap != null) {
                                                                Ad ad = new Ad(arrayList.get(finalI));
                                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                // PNG is lossless, so the quality value of 100 has
                                                                // no effect. The bytes become Base64 text so the ad
                                                                // can be stored as JSON.
                                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                                                byte[] b = baos.toByteArray();

                                                                ad.setBitmap(Base64.encodeToString(b, Base64.DEFAULT));
                                                                // filled from several pool threads at once
                                                                synchronized (loadedList) {
                                                                    loadedList.add(ad);
                                                                }

                                                                // Frees the pixel memory once the PNG bytes are
                                                                // taken; the bitmap is not used again.
                                                                bitmap.recycle();
                                                            }
                                                        }
                                                    });

                                                }
                                                // shutdown accepts no new tasks but lets queued ones
                                                // run, and awaitTermination then waits up to 60
                                                // seconds for them.
                                                executor.shutdown();

                                                try {
                                                    executor.awaitTermination(60, TimeUnit.SECONDS);
                                                } catch (InterruptedException e) {
                                                }

                                                // Keeps the server's order: ads are added by walking
                                                // the original list and matching banner IDs, not in
                                                // thread completion order.
                                                // Locked, as downloads still running after the
                                                // wait may add to the list meanwhile.
                                                synchronized (loadedList) {
                                                    // When no icon loaded, the old adsList stays. If it
                                                    // holds ads, the block below still stamps the time
                                                    // and broadcasts them again.
                                                    if (loadedList.size() > 0) {
                                                        adsList.clear();
                                                        for (AppnextAd appnextAd : arrayList) {
                                                            for (Ad ad : loadedList) {
                                                                // Matches by getBannerID(), so a banner ID repeated
                                                                // in either list puts the matching ad into adsList
                                                                // more than once.
                                                                if (appnextAd != null && ad != null)
                                                                    if (appnextAd.getBannerID().equals(ad.getBannerID()))
                                                                        adsList.add(ad);
                                                            }
                                                        }
                                                    }
                                                }
                                                if (!adsList.isEmpty()) {
                                                    Wrapper.log("AdsProvider loaded size: " + adsList.size());
                                                    // The last-run time read by isInIntervalTime is
                                                    // stamped only when there are ads to store.
                                                    SharedPref.getInstance(mContext).putLong(ADS_LAST_RUNNING, System.currentTimeMillis());

                                                    Gson mGson = new Gson();
                                                    // The stored JSON is the ordered adsList, so ads
                                                    // read back keep the server's order.
                                                    String adsJson = mGson.toJson(adsList);
                                                    // The saved JSON lets getAds rebuild the list after
                                                    // a process restart, when adsList starts empty.
                                                    SharedPref.getInstance(mContext).putString(ADS_PROIVDER_DATA, adsJson);

                                                    Intent intent = new Intent(mContext, AssistantWidget.class);
                                                    intent.setAction(ADS_PROIVDER_DATA);
                                                    // Sends the same broadcast as the early path in
                                                    // init, so the widget handles cached and fresh ads
                                                    // the same way.
                                                    mContext.sendBroadcast(intent);

                                                }
                                            }
                                        });
                                        thread.start();
                                    }
                                }

                                @Override
                                public void onError(String adsError) {
                                    Wrapper.log("AdProvider loadAds onError " + adsError);

                                }
                            });
                            appnextAPI.loadAds(new AppnextAdRequest().setCount(200));
                        }
                    }
                });
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
        // Returns the shared instance, which is null after destroy().
        return mInstance;
    }

    private boolean isInIntervalTime() {
        long lastRun = SharedPref.getInstance(mContext).getLong(ADS_LAST_RUNNING, 0);
        // With an interval of 60, the limit is 60*60*1000 - 120000 = 3480000 ms. A last run
        // 3400000 ms ago is still inside the interval, while one 3500000 ms ago is not. A stored
        // time of 0 makes the gap huge, so this returns false.
        if ((System.currentTimeMillis() - lastRun < (mInterval * 60 * 1000) - TWO_MINUTES)) {
            Wrapper.log("AdsProvider getAds: call is less then interval");
            return true;
        }
        return false;
    }

    public ArrayList<Ad> getAds() {
        // Reads SharedPref only when memory is empty, so a list filled by init is never replaced
        // here.
        if (adsList.isEmpty()) {
            String json = SharedPref.getInstance(mContext).getString(ADS_PROIVDER_DATA, "");
            if (!json.isEmpty()) {
                Wrapper.log("AdsProvider getAds SharedPref size: " + adsList.size());
                Gson mGson = new Gson();
                // Copied into an ArrayList because Arrays.asList is fixed-size, and init later
                // calls clear on this field.
                adsList = new ArrayList<>(Arrays.asList(mGson.fromJson(json, Ad[].class)));
            }
        }
        Wrapper.log("AdsProvider getAds size: " + adsList.size());
        return adsList;
    }


    /**
     * Saves the value so the constructor reads it back after a restart, and updates the in-memory
     * value used by isInIntervalTime and startRecurringTask.
     */
    public void setInterval(int interval) {
        SharedPref.getInstance(mContext).putInt(ADS_INTERVAL, interval);
        mInterval = interval;
    }


    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        // isInteractive exists from API 20; older releases only have isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            screenOn = pm.isInteractive();
        else
            screenOn = pm.isScreenOn();
        return screenOn;
    }

    public void startRecurringTask() {
        // Uses ADS_TAG as the work tag, so destroy can cancel the job by the same tag.
        if (mInstance != null)
            ScheduleJobManager.getInstance(mContext)
                    .setRecurringTask(mContext.getString(R.string.ADS_TAG), mInterval, AdsWorkerManager.class);
    }

    public void destroy() {
        Wrapper.log("AdsProvider cancelAllWorkByTag");
        ScheduleJobManager.getInstance(mContext).cancelAllWorkByTag(mContext.getString(R.string.ADS_TAG));
        appnextAPI.destroy();
        // Clearing the singleton makes the next getInstance build a fresh provider with a new API
        // object.
        mInstance = null;
    }
}
