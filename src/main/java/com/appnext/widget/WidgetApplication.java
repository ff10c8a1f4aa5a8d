/*
 * At process start, starts the tracking SDK, calls WidgetUtils.getAid when nothing is saved under
 * "aid", starts crash reporting through Fabric, and schedules the one-time config worker with a
 * delay of 1.
 */
package com.appnext.widget;

import android.app.Application;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.SharedPref;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class WidgetApplication extends Application {

@Override
public void onCreate() {
    super.onCreate();

    AppnextTrack.track(WidgetApplication.this);

    if (SharedPref.getInstance(WidgetApplication.this).getString("aid"
            , "").equals("")) {
        WidgetUtils.getAid(WidgetApplication.this);
    }
    Fabric.with(this, new Crashlytics());
    ScheduleJobManager.getInstance(this).setOneTimeTask(Constants.CONFIG_TAG,1, WorkerManager.class);

}



}
