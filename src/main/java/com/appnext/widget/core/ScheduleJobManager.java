package com.appnext.widget.core;

import android.content.Context;

import androidx.work.c;
import androidx.work.e;
import androidx.work.i;
import androidx.work.j;
import androidx.work.l;
import androidx.work.p;

import java.util.concurrent.TimeUnit;

/**
 * Schedules one-time and recurring background jobs by tag; scheduling under a tag first cancels
 * earlier work with that tag.
 */
public class ScheduleJobManager {

    private Context mContext;
    private static volatile ScheduleJobManager mInstance = null;
    private static j oneTimeWorkRequest;
    l.a_2 recurringWorkBuilder;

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
        // Earlier work with this tag is cancelled, so repeat calls replace the job instead of
        // stacking.
        p.a().a(taskTag);

        // The tag is passed to the worker as input under the key "work".
        e data = new e.a_2()
                .a("work", taskTag)
                .a();


        // The job runs only while a network connection is available.
        c constraints = new c.a_2()
                .a(i.CONNECTED)
                .a();


        oneTimeWorkRequest = (j) ((j.a_2) ((j.a_2) ((j.a_2) new j.a_2(worker).a(data)).a(constraints)).a(taskTag)).a((long)delayInMinute, TimeUnit.MINUTES)
                .e();

        p.a().a(oneTimeWorkRequest);
    }



    /**
     * Repeats every interval minutes, needs a network, and replaces earlier work with the same
     * tag.
     */
    public void setRecurringTask(String taskTag, int interval, Class worker) {
        p.a().a(taskTag);

        Wrapper.log("setRecurringTask: "+ taskTag );
        e data = new e.a_2()
                .a("work", taskTag)
                .a();

        recurringWorkBuilder = (l.a_2) new l.a_2(worker, interval, TimeUnit.MINUTES)
                .a(taskTag);


        c constraints = new c.a_2()
                .a(i.CONNECTED).a();

        recurringWorkBuilder =(l.a_2)  recurringWorkBuilder.a(data);
        l workRequest =  (l) ((l.a_2)
                recurringWorkBuilder
                        .a(constraints))
                        .e();

        p.a().a(workRequest);

    }

    public void cancelAllWorkByTag(String tag){
        p.a().a(tag);
    }
}
