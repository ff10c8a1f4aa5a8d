/*
 * Background job that runs only when its input "work" equals Constants.CONFIG_TAG. It downloads
 * the JSON at BuildConfig.CONFIG_PATH and pushes each known key either into the actions, ads and
 * weather providers or into SharedPref. Keys are applied one after another in a fixed order inside
 * one try block. The job reports success in every case, a failed fetch included, so WorkManager
 * does not run it again for that failure.
 */
package com.appnext.widget;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.appnext.widget.actions.ActionsProvider;
import com.appnext.widget.ads.AdsProvider;
import com.appnext.widget.core.NetworkUtils;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.weather.WeatherProvider;

import org.json.JSONObject;

/**
 * One-time job that fetches the remote config and applies each key it holds; a key that is absent
 * changes nothing.
 */
public class WorkerManager extends Worker {

    public WorkerManager(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Any other tag does nothing and still counts as success.
        if (getInputData().getString("work").equals(Constants.CONFIG_TAG)) {
            Wrapper.log(" WorkerManager refresh config ");
            try {
                Context context = getApplicationContext();
                // The weather provider is fetched once and reused for its four keys.
                WeatherProvider weather = WeatherProvider.getInstance(context);
                // The response must be a JSON object, or the constructor throws before any key is
                // applied.
                JSONObject config = new JSONObject(NetworkUtils.performNetworkCall(context, BuildConfig.CONFIG_PATH));
                if (config.has("actionInterval")) {
                    // getInt accepts a number or a numeric string. Anything else throws, and every
                    // key after this one is skipped.
                    ActionsProvider.getInstance(context).setInterval(config.getInt("actionInterval"));
                }
                if (config.has("adsInterval")) {
                    AdsProvider.getInstance(context).setInterval(config.getInt("adsInterval"));
                }
                if (config.has("weatherInterval")) {
                    weather.setInterval(config.getInt("weatherInterval"));
                }
                if (config.has("weatherDistance")) {
                    weather.setDistance(config.getInt("weatherDistance"));
                }
                if (config.has("weatherMinTimeToRefresh")) {
                    weather.setMinTimeToRefresh(config.getInt("weatherMinTimeToRefresh"));
                }
                if (config.has("weatherLang")) {
                    weather.setLanguage(config.getString("weatherLang"));
                }
                if (config.has(Constants.APP_VER_UPDATE)) {
                    // These two values are stored rather than pushed to a provider, so they take
                    // effect when code next reads them. AdsTest sees num_of_recent change the
                    // widget this way.
                    SharedPref.getInstance(context).putInt(Constants.APP_VER_UPDATE, config.getInt(Constants.APP_VER_UPDATE));
                }
                if (config.has(Constants.NUM_OF_RECENT)) {
                    SharedPref.getInstance(context).putInt(Constants.NUM_OF_RECENT, config.getInt(Constants.NUM_OF_RECENT));
                }
                if (config.has("event_trk")) {
                    // When event_trk is false, EventUtils.send stops sending anything. A missing
                    // value counts as true there.
                    SharedPref.getInstance(context).putBoolean("event_trk", config.getBoolean("event_trk"));
                }
            } catch (Throwable t) {
                // A config that can't be fetched or read leaves the keys that came before it applied.
                Wrapper.logException(t);
            }
        }
        // Success is returned even when the config failed, so the job is not retried.
        return ListenableWorker.Result.success();
    }
}
