/*
 * Schedules WorkManager jobs by tag for a worker class given by the caller. Each scheduling call
 * first cancels all work with the same tag, so the new request replaces earlier ones. One-time and
 * recurring requests both require a connected network and pass the tag as the 'work' input value,
 * so the worker can tell which job it is running. The no-argument WorkManager.getInstance needs
 * WorkManager to be initialised already.
 */
package com.appnext.widget.core;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class ScheduleJobManager {

    private Context mContext;
    private static volatile ScheduleJobManager mInstance = null;
    private static OneTimeWorkRequest oneTimeWorkRequest;
    PeriodicWorkRequest.Builder recurringWorkBuilder;

    public ScheduleJobManager(Context context) {
        mContext = context.getApplicationContext();
    }


    public static ScheduleJobManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ScheduleJobManager.class) {
                if (mInstance == null) {
                    mInstance = new ScheduleJobManager(context);
                }
            }
        }
        return mInstance;
    }
    public void setOneTimeTask(String taskTag, int delayInMinute, Class worker) {

        Wrapper.log("setOneTimeTask: "+ taskTag + " delay: "+ delayInMinute);
        // Cancelling first makes rescheduling restart the delay. Example: a delay of 10, then the
        // same tag 3 minutes later with 10, leaves one request due 10 minutes after the second
        // call.
        WorkManager.getInstance().cancelAllWorkByTag(taskTag);

        Data data = new Data.Builder()
                .putString("work", taskTag)
                .build();


        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();


        // The delay counts from enqueue, and the network constraint can hold the job back further.
        oneTimeWorkRequest = new OneTimeWorkRequest.Builder(worker).setInputData(data).setConstraints(constraints).addTag(taskTag).setInitialDelay(delayInMinute, TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }



    public void setRecurringTask(String taskTag, int interval, Class worker) {
        WorkManager.getInstance().cancelAllWorkByTag(taskTag);

        Wrapper.log("setRecurringTask: "+ taskTag );
        Data data = new Data.Builder()
                .putString("work", taskTag)
                .build();

        // interval is in minutes; WorkManager raises any value below its 15-minute minimum to that
        // minimum.
        recurringWorkBuilder = new PeriodicWorkRequest.Builder(worker, interval, TimeUnit.MINUTES)
                .addTag(taskTag);


        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        recurringWorkBuilder = recurringWorkBuilder.setInputData(data);
        PeriodicWorkRequest workRequest = recurringWorkBuilder
                        .setConstraints(constraints)
                        .build();

        WorkManager.getInstance().enqueue(workRequest);

    }

    public void cancelAllWorkByTag(String tag){
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }
}
