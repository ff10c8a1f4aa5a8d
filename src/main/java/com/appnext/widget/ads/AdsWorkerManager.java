/*
 * Runs as a WorkManager job that reloads ads through AdsProvider.init when its input "work" value
 * equals the ads tag. It reports success in every case, so the job is not retried.
 */
package com.appnext.widget.ads;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.appnext.widget.R;
import com.appnext.widget.core.Wrapper;

public class AdsWorkerManager extends Worker {
    public AdsWorkerManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (getInputData().getString("work").equals(getApplicationContext().getString(R.string.ADS_TAG))) {
            Wrapper.log(" AdsWorkerManager refresh ads ");
            AdsProvider.getInstance(getApplicationContext()).init("Worker");
        }
        return ListenableWorker.Result.success();
    }
}
