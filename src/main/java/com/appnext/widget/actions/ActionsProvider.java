/*
 * Keeps one process-wide provider that loads a list of actions from an action SDK, caches it in a
 * static list and lets the widget read or filter it. getInstance must run first: it builds the
 * singleton and also sets the static interval, placement id and SDK that init, startRecurringTask
 * and the interval check rely on. init queues the load on a worker thread, and when a non-empty
 * list arrives it replaces the cache and broadcasts an intent to AssistantWidget.
 * startRecurringTask schedules ActionsWorkerManager every interval minutes to call init again, and
 * destroy cancels that work, releases the SDK and clears the singleton.
 */
package com.appnext.widget.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.appnext.actionssdk.ActionData;
import com.appnext.actionssdk.ActionSDK;
import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;
import com.appnext.widget.AssistantWidget;
import com.appnext.widget.R;
import com.appnext.widget.core.ExecutesManager;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;

import java.util.ArrayList;

public class ActionsProvider {

    /**
     * Preference key holding the last run time in milliseconds; isInIntervalTime treats a stored 0
     * as never run.
     */
    public static final String ACTIONS_LAST_RUNNING = "actionsLastRunningTime";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile ActionsProvider mInstance;
    private Context mContext;
    /**
     * Static cache shared by every instance; it starts empty, so getActions returns an empty list
     * until the first non-empty load, and each load replaces the list rather than adding to it.
     */
    private static ArrayList<ActionData> mActionData = new ArrayList<>();
    private static String placmentId;

    private static String ACTIONS_INTERVAL = "actionInterval";
    private static int mInterval;
    private static ActionSDK actionSDK;

    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to an
     * Activity.
     */
    public ActionsProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Leaves mContext null; methods that use mContext need an instance made through getInstance.
     */
    public ActionsProvider() {

    }

    /**
     * The context is used only when the singleton is first built, and the statics are set at that
     * moment too. After destroy clears mInstance, the next call builds a new instance and a new
     * ActionSDK and rereads the interval.
     */
    public static ActionsProvider getInstance(Context context) {

        if (mInstance == null) {
            synchronized (ActionsProvider.class) {
                if (mInstance == null) {
                    mInstance = new ActionsProvider(context);
                    // Interval is in minutes and defaults to 60; a later setInterval sets it
                    // too.
                    mInterval = SharedPref.getInstance(context).getInt(ACTIONS_INTERVAL, 60);
                    placmentId = context.getString(R.string.placment_id);
                    actionSDK = new ActionSDK(context, placmentId);
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns at once, before any actions load; the tag is only logged, and the result is the
     * singleton rather than this. Locking on the class inside the worker keeps loads from
     * overlapping one another or the first getInstance.
     */
    public ActionsProvider init(final String tag) {

        Wrapper.log("ActionsProvider init");

        try {
            Wrapper.log(placmentId + " placmentId");

            ExecutesManager.getInstance().postWorkerAction(new Runnable() {
                @Override
                public void run() {
                    synchronized (ActionsProvider.class) {

                        Wrapper.log("ActionsProvider init: " + tag);

                        actionSDK.loadActions(new OnActionsLoaded() {
                            @Override
                            public void onActionsLoaded(ArrayList<ActionData> actionData) {

                                Wrapper.log("ActionsProvider loaded");

                                // An empty result is ignored, so the previously cached actions
                                // stay in place.
                                if (!actionData.isEmpty()) {
                                    mActionData = actionData;
                                    Wrapper.log("ActionsProvider loadActions mActionData.size: " + mActionData.size());
                                    // Explicit broadcast to the widget class so it can pick up the
                                    // new list through getActions.
                                    Intent intent = new Intent(mContext, AssistantWidget.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.sendBroadcast(intent);
                                }
                            }
                        });

                        // Set on every init run; errors are only logged and leave the cache
                        // unchanged.
                        actionSDK.setOnActionErrorCallback(new OnActionError() {
                            @Override
                            public void actionError(String action, String error) {
                                Wrapper.log("ActionsProvider loadActions onError " + action + " " + error);
                            }
                        });
                    }
                }
            });

        } catch (Throwable e) {
            Wrapper.logException(e);
        }

        return mInstance;
    }

    /**
     * Compares elapsed time with the interval in milliseconds. With the default 60 minutes the
     * limit is 3,600,000 ms, so a last run 30 minutes ago gives true and one 90 minutes ago gives
     * false.
     */
    private boolean isInIntervalTime() {
        long lastActionCallTime = SharedPref.getInstance(mContext).getLong(ACTIONS_LAST_RUNNING, 0);
        if (lastActionCallTime != 0 && System.currentTimeMillis() - lastActionCallTime < mInterval * 60000) {
            Wrapper.log("ActionsProvider getActions: call is less then interval");
            return true;
        }

        return false;
    }

    /**
     * Returns the shared static list itself, so callers see later replacements only by calling
     * again.
     */
    public ArrayList<ActionData> getActions() {
        int size = 0;
        if (!mActionData.isEmpty()) {
            size = mActionData.size();
        }

        for (ActionData i : mActionData) {
            Wrapper.log("ActionsProvider getActions Action: " + i.getActionParam());
        }

        Wrapper.log("ActionsProvider getActions size: " + size);
        return mActionData;
    }

    /**
     * Persisted so the next process's getInstance reads it; work that is already scheduled is not
     * changed here.
     */
    public void setInterval(int interval) {
        SharedPref.getInstance(mContext).putInt(ACTIONS_INTERVAL, interval);
        mInterval = interval;
    }

    public ActionSDK getActionSDK() {
        return actionSDK;
    }

    /**
     * Uses isInteractive on API 20 and above and the older isScreenOn below that.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    /**
     * Does nothing before getInstance has built the singleton; the same tag resource identifies
     * the work for ActionsWorkerManager and for destroy.
     */
    public void startRecurringTask() {

        if (mInstance != null) {
            ScheduleJobManager.getInstance(mContext).setRecurringTask(mContext.getString(R.string.ACTIONS_TAG),
                    mInterval, ActionsWorkerManager.class);
        }
    }

    /**
     * Keeps each cached action whose param is not in the given list and whose name does not
     * contain "games" (case-sensitive). For example, with params [a, b] and names [x, mygames],
     * excluding [a] leaves nothing.
     */
    public ArrayList<ActionData> getFilteredActions(ArrayList<String> arrayList) {

        ArrayList<ActionData> newActionData = new ArrayList<>();
        ArrayList<ActionData> actionData = getActions();

        for (ActionData data : actionData) {

            if (!arrayList.contains(data.getActionParam()) && !data.getActionName().contains("games")) {
                newActionData.add(data);
            }
        }

        return newActionData;
    }

    /**
     * Statics such as the cached actions and the interval survive this; only the singleton
     * reference is cleared.
     */
    public void destroy() {
        Wrapper.log("ActionsProvider cancelAllWorkByTag");
        ScheduleJobManager.getInstance(mContext).cancelAllWorkByTag(mContext.getString(R.string.ACTIONS_TAG));
        actionSDK.onDestroy();
        mInstance = null;
    }
}
