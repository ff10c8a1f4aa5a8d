/*
 * Background worker that, when its input "work" string equals the actions tag resource, calls
 * ActionsProvider init to refresh the cached actions; it reports success in every case, since the
 * load itself finishes later on another thread.
 */
package com.appnext.widget.actions;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.appnext.widget.R;
import com.appnext.widget.core.Wrapper;

public class ActionsWorkerManager extends Worker {

    public ActionsWorkerManager(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        if (getInputData().getString("work").equals(getApplicationContext().getString(R.string.ACTIONS_TAG))) {
            Wrapper.log(" WorkerManager refresh actions ");
            ActionsProvider.getInstance(getApplicationContext()).init("Worker");
        }

        return ListenableWorker.Result.success();
    }
}
