/*
 * Background WorkManager job that refreshes the weather. When its "work" input names the weather
 * tag, it runs WeatherProvider.init("Worker"), which applies the usual interval throttle. It
 * always reports success, so WorkManager never retries a failed refresh.
 */
package com.appnext.widget.weather;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.appnext.widget.R;
import com.appnext.widget.core.Wrapper;

public class WeatherWorkerManager extends Worker {

    public WeatherWorkerManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Only work whose "work" input equals WEATHER_TAG triggers a refresh; any other value just
        // returns success.
        if (getInputData().getString("work").equals(getApplicationContext().getString(R.string.WEATHER_TAG))) {
            Wrapper.log(" WorkerManager refresh Weather from Worker");
            WeatherProvider.getInstance(getApplicationContext()).init("Worker");
        }
        return ListenableWorker.Result.success();
    }
}
