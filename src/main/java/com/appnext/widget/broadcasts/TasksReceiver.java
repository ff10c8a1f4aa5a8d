/*
 * Handles three broadcast actions that drive the weather feature: a custom weather-task action, a
 * location-provider change and a system locale change. Each path ends by reinitialising the
 * WeatherProvider singleton, and the first two also start its recurring task. The weather-task
 * path is throttled by a timestamp kept in SharedPref, so repeats within 30 seconds of the last
 * accepted one do nothing.
 */
package com.appnext.widget.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appnext.widget.WidgetUtils;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.weather.WeatherProvider;

public class TasksReceiver extends BroadcastReceiver {

  private static final String WEATHER_TASK_LAST_RUNNING = "weatherTaskLastRunning";
  /**
   * Minimum gap in milliseconds (30 s) between two accepted weather tasks, compared in weatherTask
   * against the stored timestamp.
   */
  private static final long WEATHER_TASK_INTERVAL = 30000;
  public static final String WEATHER_TASK = "com.appnext.weather";
  public static final String LOCATION_ENABLED = "android.location.PROVIDERS_CHANGED";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Every branch runs inside this try, so a throwable from any handler is reported through
    // Wrapper and the broadcast is dropped instead of crashing the receiver.
    try {
      String action = intent.getAction();
      // A null or empty action cannot match any case, and a switch on a null string would throw,
      // so it returns early.
      if (TextUtils.isEmpty(action)) {
        return;
      }

      switch (action) {
        case WEATHER_TASK: {
          weatherTask(context);
          break;
        }

        case LOCATION_ENABLED: {
          locationProviderChanged(context);
          break;
        }

        // A locale change only reinitialises the provider; unlike the other two branches it does
        // not start the recurring task.
        case Intent.ACTION_LOCALE_CHANGED: {
          WeatherProvider.getInstance(context).init("weatherLanguageChanged");
          break;
        }
      }

    } catch (final Throwable e) {
      Wrapper.logException(e);
    }
  }

  private void weatherTask(Context context) {
    // Elapsed milliseconds since the last accepted run; with nothing stored the default 0 makes
    // this the full current time, so the first broadcast always passes. Example: stored 1000, now
    // 40000 gives 39000 > 30000, so it runs.
    long lastRunning = System.currentTimeMillis() - SharedPref.getInstance(context).getLong(WEATHER_TASK_LAST_RUNNING, 0L);
    if (lastRunning > WEATHER_TASK_INTERVAL) {
      // The new timestamp is stored before the task starts, so another broadcast arriving
      // meanwhile is throttled.
      SharedPref.getInstance(context).putLong(WEATHER_TASK_LAST_RUNNING, System.currentTimeMillis());
      WeatherProvider.getInstance(context).init("weather not achieved").startRecurringTask();
    }
  }

  private void locationProviderChanged(Context context) {
    // Provider changes that leave location disabled are ignored.
    if (WidgetUtils.isLocationEnabled(context)) {
      WeatherProvider.getInstance(context).init("weather provider changed").startRecurringTask();
    }
  }
}
