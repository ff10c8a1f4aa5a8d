/*
 * Fetches and caches weather for the device's location and tells the home-screen widget to redraw.
 * init(tag) throttles by an interval and then, on a worker thread, either asks LocationHelper for
 * a fresh fix or calls setWeatherLocation with a usable cached fix. When a fresh fix is requested,
 * onReceiveLocation later receives it and fetches weather for it if the WEATHER_LOCATION_INIT flag
 * is set. A fetch keeps the parsed reading in memory and writes the raw JSON, the time and the
 * coordinates to SharedPref, where getWeatherData() can restore them. Settings, throttle times and
 * the last location all live in SharedPref under the keys below.
 */
package com.appnext.widget.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.appnext.widget.AssistantWidget;
import com.appnext.widget.R;
import com.appnext.widget.core.ExecutesManager;
import com.appnext.widget.core.NetworkUtils;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.google.android.gms.location.LocationResult;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WeatherProvider {

    private Context mContext;

    public static final String WEATHER_LANG = "weatherLang";
    private static final String WEATHER_DATA_LANG = "weatherDataLang";

    public static final String WEATHER_LAT = "weatherLocationLat";
    private static final String WEATHER_LONG = "weatherLocationLong";
    private static final String WEATHER_LOCATION_INIT = "weatherLocationInit";

    private static final String WEATHER_DISTANCE = "weatherDistance";
    private static final String WEATHER_MIN_TIME_TO_REFRESH = "weatherMinTimeToRefresh";

    public static final String WEATHER_LAST_RUNNING = "weatherLastRunningTime";
    private static final String WEATHER_INTERVAL = "weatherInterval";
    private static final String WEATHER_RESPONSE = "WeatherResponse";

    public static final String WEATHER_LANGUAGE_CHANGED = "weatherLanguageChanged";

    /**
     * Minutes. Loaded from SharedPref in init() and read by the expiry checks on worker threads.
     */
    private static int mMinTimeToRefresh;
    private static String mLang;
    private static int mDistance;
    /**
     * Minutes between fetches. Loaded in getInstance(), reloaded in isInIntervalTime(), and passed
     * as the recurring task interval.
     */
    private static int mInterval;

    @SuppressLint("StaticFieldLeak")
    private static volatile WeatherProvider mInstance;
    /**
     * The last parsed reading. It is set after a fetch or restored lazily from SharedPref by
     * getWeatherData().
     */
    private WeatherObject mData;
    private LocationHelper mLocationHelper;
    private LocationManager locationManager;

    /**
     * Leaves mContext null until onReceiveLocation assigns one.
     */
    public WeatherProvider() {
    }

    public WeatherProvider(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }


    /**
     * Double-checked locking on the volatile field creates a single instance. Only the context
     * from the first call is kept. The interval defaults to 15 minutes.
     */
    public static WeatherProvider getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WeatherProvider.class) {
                if (mInstance == null) {
                    mInstance = new WeatherProvider(context);
                    mInterval = SharedPref.getInstance(context).getInt(WEATHER_INTERVAL, 15);
                }
            }
        }
        return mInstance;
    }

    /**
     * The setters only persist values. Nothing changes until init(), isInIntervalTime() or the
     * fetch read them back.
     */
    public void setLanguage(String lang) {
        SharedPref.getInstance(mContext).putString(WEATHER_LANG, lang);
    }

    public void setDistance(int distance) {
        SharedPref.getInstance(mContext).putInt(WEATHER_DISTANCE, distance);
    }

    public void setMinTimeToRefresh(int minTimeToRefresh) {
        Wrapper.log("WeatherProvider WEATHER_MIN_TIME_TO_REFRESH is set to: " + minTimeToRefresh);
        SharedPref.getInstance(mContext).putInt(WEATHER_MIN_TIME_TO_REFRESH, minTimeToRefresh);
    }

    public void setInterval(int interval) {
        SharedPref.getInstance(mContext).putInt(WEATHER_INTERVAL, interval);
    }

    @SuppressLint("MissingPermission")
    public WeatherProvider init(final String tag) {
        Wrapper.log("WeatherProvider init " + tag);
        Wrapper.log("DisplayLanguage" + Locale.getDefault().getDisplayLanguage());

        try {
            // The default of 180 minutes bounds both how old a cached fix may be and how long a
            // reading stays fresh.
            mMinTimeToRefresh = SharedPref.getInstance(mContext).getInt(WEATHER_MIN_TIME_TO_REFRESH, 180);
            // A language change skips the interval throttle so the text is fetched again in the
            // new language.
            boolean checkInterval = !tag.equals(WEATHER_LANGUAGE_CHANGED);
            // Within the interval the widget is only told to redraw from stored data. Example:
            // with an interval of 15 and a last fetch 10 minutes ago, 600000 < 900000, so no work
            // is posted.
            if (isInIntervalTime() && checkInterval) {
                Intent i = new Intent(mContext, AssistantWidget.class);
                mContext.sendBroadcast(i);
                return WeatherProvider.mInstance;
            }
            // A final copy, so the anonymous Runnable can pass it to setWeatherLocation, where the
            // interval is checked again.
            final boolean checkIsInIntervalTime = checkInterval;
            ExecutesManager.getInstance().postWorkerAction(new Runnable() {
                @Override
                public void run() {
                    Wrapper.log("WeatherProvider getWeather(init): " + tag);
                    mDistance = SharedPref.getInstance(mContext).getInt(WEATHER_DISTANCE, 5000);
                    LocationHelper locationHelper = new LocationHelper(mContext);
                    // Cancels any earlier location request before deciding whether a new one is
                    // needed.
                    locationHelper.remove();
                    Location currentKnownLocation = locationHelper.getLastKnownLocation(mContext);
                    Wrapper.log("WeatherProvider getWeather WEATHER_MIN_TIME_TO_REFRESH is: " + mMinTimeToRefresh);
                    Wrapper.log("WeatherProvider currentKnownLocation : " + currentKnownLocation);
                    Wrapper.log("WeatherProvider isLocationTimeExpired:" + isLocationTimeExpired(currentKnownLocation));
                    // A missing, too old or too coarse fix starts a new location request. The
                    // weather is then fetched in onReceiveLocation, because the flag set below is
                    // true.
                    if (currentKnownLocation == null || isLocationTimeExpired(currentKnownLocation) || isLocationNotValid(currentKnownLocation)) {
                        Wrapper.log("WeatherProvider mLocationHelper init()");
                        locationHelper.init();
                        SharedPref.getInstance(mContext).putBoolean(WEATHER_LOCATION_INIT, true);
                    } else {
                        Wrapper.log("WeatherProvider currentKnownLocation LocationHelper: " + currentKnownLocation.toString() + "***" + currentKnownLocation.getAccuracy() + "***" + currentKnownLocation.hasAccuracy());
                        Wrapper.log("WeatherProvider getWeather: WEATHER_LANGUAGE_CHANGED:" + tag.equals(WEATHER_LANGUAGE_CHANGED) + "|| isWeatherExpired():" + isWeatherExpired() + "|| isOutOfRange(mDistance ,currentKnownLocation):" + isOutOfRange(mDistance, currentKnownLocation));
                        // With a usable fix, weather is fetched only in three cases: the language
                        // changed, the last reading is older than mMinTimeToRefresh, or the device
                        // is more than mDistance metres (default 5000) from the stored point.
                        // Otherwise nothing is fetched and no broadcast is sent.
                        if (tag.equals(WEATHER_LANGUAGE_CHANGED) || isWeatherExpired() || isOutOfRange(mDistance, currentKnownLocation)) {
                            // Clearing the flag stops a later location broadcast from starting a
                            // second fetch.
                            SharedPref.getInstance(mContext).putBoolean(WEATHER_LOCATION_INIT, false);
                            setWeatherLocation(currentKnownLocation, checkIsInIntervalTime);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            Wrapper.logException(t);
        }
        return mInstance;
    }

    private boolean isInIntervalTime() {
        mInterval = SharedPref.getInstance(mContext).getInt(WEATHER_INTERVAL, 15);
        long lastRunning = SharedPref.getInstance(mContext).getLong(WEATHER_LAST_RUNNING, 0);
        Wrapper.log("WeatherProvider isInIntervalTime: lastRunning " + lastRunning);
        // A lastRunning of 0 means no fetch has been stored yet, so the check fails and work goes
        // ahead. The limit is an int in milliseconds; 15 minutes gives 900000.
        if (lastRunning != 0 && ((System.currentTimeMillis() - lastRunning) < (mInterval * 60 * 1000))) {
            Wrapper.log("WeatherProvider getWeather: call is less then interval");
            return true;
        }
        return false;
    }

    private boolean isLocationNotValid(Location l) {
        if (l != null) {
            Wrapper.log("WeatherProvider isLocationNotValid: " + (l.getAccuracy() > 25000 || l.getAccuracy() == 0));
            // Accuracy above 25000 metres is too coarse. getAccuracy() returns 0 when a fix has no
            // accuracy, so 0 also counts as invalid.
            return l.getAccuracy() > 25000 || l.getAccuracy() == 0;
        }
        return true;

    }

    private boolean isLocationTimeExpired(Location l) {
        if (l != null) {
            // With the default of 180 minutes the limit is 10800000 ms, so a fix taken 4 hours ago
            // has expired.
            return !(((System.currentTimeMillis() - l.getTime()) <= ((mMinTimeToRefresh * 60) * 1000)));
        }
        return true;
    }

    private boolean isOutOfRange(int distance, Location location) {
        float[] results = new float[3];
        float objetDistanceInMeters;
        // Until a fetch has stored coordinates the reference point defaults to 0,0, so almost any
        // real location is out of range and triggers a fetch.
        Location.distanceBetween(
                Double.parseDouble(SharedPref.getInstance(mContext).getString(WEATHER_LAT, "0")),
                Double.parseDouble(SharedPref.getInstance(mContext).getString(WEATHER_LONG, "0")),
                location.getLatitude(),
                location.getLongitude(),
                results);
        // results[0] holds the distance in metres between the stored point and the given location.
        objetDistanceInMeters = Math.abs(results[0]);
        return (objetDistanceInMeters > distance);
    }

    private boolean isWeatherExpired() {
        Calendar lastRunningCalendar = Calendar.getInstance();
        // With no stored time the base is the epoch, so the reading always counts as expired.
        // Example: a last fetch at 12:00 with 180 minutes expires after 15:00.
        lastRunningCalendar.setTime(new Date(SharedPref.getInstance(mContext).getLong(WEATHER_LAST_RUNNING, 0)));
        lastRunningCalendar.add(Calendar.MINUTE, mMinTimeToRefresh);
        Date mutatableRunningTime = lastRunningCalendar.getTime();
        return Calendar.getInstance().getTime().after(mutatableRunningTime);
    }

    private void setWeatherLocation(final Location loc, final boolean checkIsInIntervalTime) {
        Wrapper.log("WeatherProvider setWeatherLocation ");
        ExecutesManager.getInstance().postWorkerAction(new Runnable() {
            @Override
            public void run() {
                try {
                    // When checkIsInIntervalTime is true the interval is re-read here on the
                    // worker thread, so a fetch stored after this task was posted suppresses this
                    // one.
                    if (!checkIsInIntervalTime || !isInIntervalTime()) {
                        String response = getWeatherData(loc, mContext);
                        if (!TextUtils.isEmpty(response)) {
                            Wrapper.log("WeatherProvider response: " + response);
                            Long time = System.currentTimeMillis();
                            JSONObject obj = new JSONObject(response);
                            // The fetch time is stored inside the JSON, so a reading restored from
                            // SharedPref keeps its timestamp for WeatherObject.
                            obj.put("time", time);
                            mData = new WeatherObject(obj);
                            // The time, response and coordinates are written only after the reply
                            // has parsed into a WeatherObject. A malformed reply therefore leaves
                            // the throttle and range checks unchanged.
                            SharedPref.getInstance(mContext).putLong(WEATHER_LAST_RUNNING, time);
                            SharedPref.getInstance(mContext).putString(WEATHER_RESPONSE, obj.toString());
                            SharedPref.getInstance(mContext).putString(WEATHER_LONG, String.valueOf(loc.getLongitude()));
                            SharedPref.getInstance(mContext).putString(WEATHER_LAT, String.valueOf(loc.getLatitude()));
                        }
                    }
                } catch (Throwable t) {
                    Wrapper.logException(t);
                } finally {
                    // The widget is told to redraw whether the fetch ran, was skipped or failed.
                    Intent i = new Intent(mContext, AssistantWidget.class);
                    mContext.sendBroadcast(i);
                    stopOperation();
                }
            }
        });

    }


    private String getWeatherData(Location loc, Context mContext) {
        try {
            // mLang is the language set through setLanguage, else the device's; it is saved as the
            // data language so the language used for the cached response is kept.
            mLang = SharedPref.getInstance(mContext).getString(WEATHER_LANG, Locale.getDefault().getLanguage());
            Wrapper.log("call weather API " + mLang);
            Wrapper.log("call weather API location: " + loc.getLatitude() + ", " + loc.getLongitude());
            SharedPref.getInstance(mContext).putString(WEATHER_DATA_LANG, mLang);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lat", "" + loc.getLatitude());
            params.put("lon", "" + loc.getLongitude());
            params.put("lang", mLang);
            params.put("callback", "");
            return NetworkUtils.performURLCall("https://service.example/AdminService.asmx/GetWeather", params);

        } catch (Throwable e) {
            Wrapper.logException(e);
            e.printStackTrace();
        }
        // A null return, like an empty reply, makes setWeatherLocation store nothing.
        return null;
    }

    public WeatherObject getWeatherData() {
        Wrapper.log("getWeatherData");
        if (mData == null) {
            Wrapper.log("getWeatherData mData is null");
        }
        // The in-memory reading wins. SharedPref is read only when mData is null, for example in a
        // new process.
        if (mData != null) {
            return mData;
        }
        try {
            String response = SharedPref.getInstance(mContext).getString(WEATHER_RESPONSE, null);
            if (response != null) {
                JSONObject obj = new JSONObject(response);
                Wrapper.log("getWeatherData mData restored from SharedPref");
                mData = new WeatherObject(obj);
            }
        } catch (Throwable t) {
            // A cached string that fails to parse leaves mData null, and null is returned.
            Wrapper.logException(t);
        }
        return mData;
    }

    public void startRecurringTask() {
        if (mInstance != null) {
            // Does nothing until getInstance() has created the singleton. The period passed is
            // mInterval as it was last loaded from SharedPref.
            ScheduleJobManager.getInstance(mContext).setRecurringTask(mContext.getString(R.string.WEATHER_TAG), mInterval, WeatherWorkerManager.class);
        }
    }

    public void destroy() {
        Wrapper.log("WeatherProvider cancelAllWorkByTag");
        // Cancels the recurring work that startRecurringTask() scheduled under the same
        // WEATHER_TAG.
        ScheduleJobManager.getInstance(mContext).cancelAllWorkByTag(mContext.getString(R.string.WEATHER_TAG));
    }

    public void onReceiveLocation(Context context, Intent mIntent) {
        // Replaces the stored context with the receiver's context, which also gives an instance
        // built with the no-arg constructor a context.
        mContext = context;
        Wrapper.log("onReceive weather provider " + mIntent.getAction());
        if (mIntent.getAction().equals(context.getString(R.string.LOCATION_INTENT))) {
            // A location in the "location" extra is used directly. Otherwise the code falls back
            // to LocationResult.b(mIntent) and takes the first entry of its list. A null result or
            // an empty list returns before the cleanup at the end.
            Location location = (Location) mIntent.getExtras().get("location");
            if (location == null) {
                LocationResult result = LocationResult.b(mIntent);
                if (result != null) {
                    if (!result.a().isEmpty()) {
                        location = result.a().get(0);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            if (location != null) {
                Wrapper.log("WeatherProvider NewLocation onReceiveLocation" + location.toString());
            }
            // The flag defaults to true, so a location that arrives before init() has ever set it
            // also starts a fetch. Clearing the flag first lets only this broadcast start a fetch.
            if (SharedPref.getInstance(mContext).getBoolean(WEATHER_LOCATION_INIT, true)) {
                Wrapper.log("WeatherProvider NewLocation onReceiveLocation setWeatherLocation");
                if (location != null) {
                    SharedPref.getInstance(mContext).putBoolean(WEATHER_LOCATION_INIT, false);
                }
                setWeatherLocation(location, true);
            }
            // The pending location request is cancelled after each handled broadcast.
            mLocationHelper = new LocationHelper(mContext);
            mLocationHelper.remove();
        }
    }

    private void stopOperation() {

    }


}
