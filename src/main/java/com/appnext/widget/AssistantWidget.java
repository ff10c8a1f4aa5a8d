/*
 * Widget provider that starts and stops the background data sources and redraws every placed
 * widget instance. In each callback, the boolean resource is_actions chooses between the actions
 * provider and the ads provider, so onEnabled, onDisabled and onReceive must all read it the same
 * way. onEnabled starts recurring tasks for weather and the chosen provider and schedules an
 * immediate one-time config job; onDisabled destroys those providers. Each broadcast received
 * builds one RemoteViews from current provider data and pushes it to every widget id.
 */
package com.appnext.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.appnext.widget.actions.ActionsProvider;
import com.appnext.widget.activities.SettingsActivity;
import com.appnext.widget.ads.AdsProvider;
import com.appnext.widget.core.ScheduleJobManager;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;
import com.appnext.widget.weather.WeatherObject;
import com.appnext.widget.weather.WeatherProvider;

import java.util.ArrayList;

/**
 * Implementation of App Widget functionality.
 */
public class AssistantWidget extends AppWidgetProvider {
    public static String adId = "";
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (context.getResources().getBoolean(R.bool.is_actions)){
            ActionsProvider.getInstance(context).startRecurringTask();
        } else {
            AdsProvider.getInstance(context).startRecurringTask();
        }
        WeatherProvider.getInstance(context).startRecurringTask();
        // A delay of 0 runs the config worker right away; WidgetApplication.onCreate schedules the
        // same tag with a delay of 1.
        ScheduleJobManager.getInstance(context).setOneTimeTask(Constants.CONFIG_TAG,0, WorkerManager.class);
        Wrapper.log("BuildConfig VERSION_NAME " + BuildConfig.VERSION_NAME);
        Wrapper.log("BuildConfig FLAVOR " + BuildConfig.FLAVOR);
        Wrapper.log("BuildConfig LOG " + BuildConfig.LOG);
        Wrapper.log("PlacmentId " + context.getResources().getString(R.string.placment_id));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        WeatherProvider.getInstance(context).destroy();
        if (context.getResources().getBoolean(R.bool.is_actions)){
            ActionsProvider.getInstance(context).destroy();
        } else {
            AdsProvider.getInstance(context).destroy();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the enable, disable and update callbacks first, so on the
        // enabling broadcast onEnabled has already started the providers before the drawing below
        // runs.
        super.onReceive(context, intent);
        //when state recurring get data from provider and update
        Wrapper.log("onReceive update UI " + intent.getAction());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, AssistantWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // The default layout prompts for usage access, and the full actions layout replaces it
        // only once access is granted; updateAds checks which of the two layout ids was chosen.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_actions_no_usage_access);
        if (UserEnableTaskssUtils.hasUsageAccess(context)){
            views = new RemoteViews(context.getPackageName(), R.layout.main_actions_view);
        }

        // With no placed widgets there is nothing to draw, so provider data is never fetched.
        if (appWidgetIds == null || appWidgetIds.length == 0){
            return;
        }
        WeatherObject weatherObject = WeatherProvider.getInstance(context).getWeatherData();
        ArrayList<String> actionsFilter = WidgetUtils.getUserExcludedActions(context);

        AssistantWidgetHelper.updateWeather(context, views, weatherObject);
        if (context.getResources().getBoolean(R.bool.is_actions)){
            AssistantWidgetHelper.updateActions(context, views, ActionsProvider.getInstance(context).getFilteredActions(actionsFilter));
        } else {
            AssistantWidgetHelper.updateAds(context, views, AdsProvider.getInstance(context).getAds(), intent);
        }

        // The same views object, including the click intents set here, goes to every widget id, so
        // all instances show identical content.
        for (int appWidgetId : appWidgetIds){
            Wrapper.log("onReceive appWidgetId " + appWidgetId);
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras instead
            // of creating a new one.
            views.setOnClickPendingIntent(R.id.action, PendingIntent.getActivity(context, 0, new Intent(context, SettingsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(R.id.weather_container,
                    PendingIntent.getActivity(context, "WeatherAction".hashCode(), weatherAction(context), PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    /**
     * NEW_TASK is required because the PendingIntent starts this view intent from outside any
     * activity.
     */
    private Intent weatherAction(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("http://cdn.widgetvendor.example/tools/weather.html"));

        return intent;
    }


}
