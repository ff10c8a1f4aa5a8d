/*
 * Fills a widget RemoteViews with weather, action shortcuts or ads. AssistantWidget builds the
 * views, calls updateWeather and then either updateActions or updateAds, and pushes the result.
 * Both slot methods share five icon views: the first slots go to recently used apps from
 * WidgetUtils.getForegroundApp and the rest to actions or ads. Each slot gets a click
 * PendingIntent whose request code is a string hash, so slots do not overwrite each other's
 * intents. Both methods catch every Throwable and log it, which can leave the views partly filled.
 */
package com.appnext.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import com.appnext.actionssdk.ActionData;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.widget.activities.ShowActionActivity;
import com.appnext.widget.activities.UserEnableTasksActivity;
import com.appnext.widget.ads.Ad;
import com.appnext.widget.ads.ShowAdActivity;
import com.appnext.widget.broadcasts.TasksReceiver;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.ResourcesUtils;
import com.appnext.widget.weather.WeatherObject;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AssistantWidgetHelper {

    /**
     * Chooses one of three states in order: a missing location permission shows a grant prompt,
     * missing weather data shows an enable-location or retry prompt, and otherwise temperature,
     * city, status and icon are shown.
     */
    public static void updateWeather(Context context, RemoteViews views, WeatherObject weatherObject){
        Wrapper.log("updateWeather: " + weatherObject);
        boolean isCoarsePermession = false;
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isCoarsePermession = true;
        }
        boolean isFinePermession = false;
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isFinePermession = true;
        }
        // Every weather view is reset first, so that only the views of the chosen state end up
        // visible.
        views.setViewVisibility(R.id.weather_messages, View.GONE);
        views.setViewVisibility(R.id.weather_icon, View.GONE);
        views.setTextViewText(R.id.status, "");
        views.setViewVisibility(R.id.temperature, View.GONE);
        views.setOnClickPendingIntent(R.id.clock_container,
                PendingIntent.getActivity(context, "containerClock".hashCode(), WidgetUtils.getClockIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
        // Both coarse and fine location are required; if either is missing, a tap opens
        // UserEnableTasksActivity with the request-permission action.
        if (!isCoarsePermession || !isFinePermession) {
            views.setViewVisibility(R.id.weather_messages, View.VISIBLE);
            views.setTextViewText(R.id.weather_messages, context.getString(R.string.tap_to_grant_location));
            Intent startIntent = new Intent(context, UserEnableTasksActivity.class);
            startIntent.putExtra("con.appnext.user_enable_tasks_action", "com.appnext.request_location_permisson");
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The request code is the hash of a string resource's text, picked per prompt, so this
            // PendingIntent stays separate from the slot intents.
            views.setOnClickPendingIntent(R.id.weather_messages,PendingIntent.getActivity(context,
                    context.getString(R.string.tap_to_enable_location).hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        if (weatherObject == null) {
            views.setViewVisibility(R.id.weather_messages, View.VISIBLE);
            // With no data and location services off, a tap opens the enable-location screen;
            // otherwise a tap sends the com.appnext.weather broadcast to TasksReceiver.
            if (!WidgetUtils.isLocationEnabled(context)) {
                Intent startIntent = new Intent(context, UserEnableTasksActivity.class);
                startIntent.putExtra("con.appnext.user_enable_tasks_action", "com.appnext.enable_location_screen");
                views.setOnClickPendingIntent(R.id.weather_messages,PendingIntent.getActivity(context,
                        context.getString(R.string.location_unavailable).hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                views.setTextViewText(R.id.weather_messages, context.getString(R.string.tap_to_enable_location));
            } else {
                views.setTextViewText(R.id.weather_messages, context.getString(R.string.location_unavailable));
                Intent startIntent = new Intent(context, TasksReceiver.class);
                startIntent.setAction("com.appnext.weather");
                views.setOnClickPendingIntent(R.id.weather_messages,PendingIntent.getBroadcast(context,
                        context.getString(R.string.location_unavailable).hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return;
        }

        views.setViewVisibility(R.id.temperature, View.VISIBLE);
        // The saved sign defaults to "c", which shows getLocalTemp() unchanged; "f" parses it as
        // an int and passes it through WidgetUtils.fromCToF, and a non-numeric value makes
        // parseInt throw out of this method.
        boolean isF = SharedPref.getInstance(context).getString(Constants.TEMP_SIGN, "c").equals("f");
        String temp = isF ? ((WidgetUtils.fromCToF(Integer.parseInt(weatherObject.getLocalTemp())))+"") : weatherObject.getLocalTemp();
        views.setTextViewText(R.id.temperature, temp.concat("°"));
        views.setTextViewText(R.id.status, weatherObject.getCity() + ", " + weatherObject.getWeatherStatus());
        // The drawable is looked up by the name underscore plus the icon code; a result of 0 or
        // less means no such drawable, and the icon stays hidden.
        int weatherCodeId = ResourcesUtils.getImageResourceId(context,  "_" + weatherObject.getIcon());
        if (weatherCodeId > 0) {
            views.setImageViewResource(R.id.weather_icon,weatherCodeId);
            views.setViewVisibility(R.id.weather_icon, View.VISIBLE);
        }

    }

    /**
     * Formats a millisecond epoch string as " HH:mm" using the default time zone and locale; a
     * non-numeric string throws NumberFormatException.
     */
    private static String parseTime(String data) {
        Date myDate = new Date(Long.parseLong(data));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return " " + formatter.format(myDate);
    }


    /**
     * Fills up to five slots, recent apps first and then actions. When actions could fill all
     * five, recent apps are limited to one; otherwise they take the slots the actions leave free,
     * capped by how many recent apps exist.
     */
    public static void updateActions(Context context, RemoteViews views, ArrayList<ActionData> actions){

        try{

            PackageManager packageManager = context.getPackageManager();
            List<Integer> resList = new ArrayList<>();
            resList.add(R.id.action_icon1);
            resList.add(R.id.action_icon2);
            resList.add(R.id.action_icon3);
            resList.add(R.id.action_icon4);
            resList.add(R.id.action_icon5);

        for (int res : resList){
            views.setViewVisibility(res, View.GONE);
        }

        List<String> sysApps = WidgetUtils.getForegroundApp(context);
        //not likely, but just in case no actions were passed
        if (actions == null){
            actions = new ArrayList<>();
        }
        // Example: 3 actions give numOfActions 3 and room for 2 recent apps. With 7 actions,
        // numOfActions is 5 and the branch below sets recent apps to 1, so only 4 actions are
        // shown. One action with 2 recent apps leaves room for 4, which the cap cuts to 2.
        int numOfActions = Math.min(resList.size(), actions.size());
        int maxNumRuinngApps = resList.size() - numOfActions;
        //if the max action are seted make place to one more sysApps

        if (numOfActions == resList.size()){
            maxNumRuinngApps = 1;
        }
        if (sysApps.size() < maxNumRuinngApps){
            maxNumRuinngApps = sysApps.size();
        }
        Wrapper.log("updateActions numOfActions" + numOfActions);
        Wrapper.log("updateActions maxNumRuinngApps" + maxNumRuinngApps);
        Wrapper.log("updateActions sysApps" + sysApps.size());
        int action_index = 0;
            // action_index advances even when an app's icon or label fails to load, so a slot
            // whose app fails before it is made visible stays hidden and is still counted.
            for (String app : sysApps){
                if (action_index >= maxNumRuinngApps){
                    break;
                }
                try {
                    Drawable icon = packageManager.getApplicationIcon(app);
                    views.setViewVisibility(resList.get(action_index), View.VISIBLE);
                    ApplicationInfo ai = packageManager.getApplicationInfo(app, PackageManager.GET_META_DATA);
                    String applicationName = (String) packageManager.getApplicationLabel(ai);
                    Intent intent = new Intent(context, ShowActionActivity.class);
                    intent.putExtra("actionParam", "sysApp");
                    intent.putExtra("actionName", applicationName);
                    intent.putExtra("actionSource", "widget");
                    intent.putExtra("appPackage", app);


                    // The request code is the package name's hash, so each app's PendingIntent
                    // stays distinct from the others.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, app.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(resList.get(action_index), pendingIntent);
                    Bitmap    bitmap = WidgetUtils.drawableToBitmap(icon);
                    views.setImageViewBitmap(resList.get(action_index),bitmap);

                } catch (Throwable ex){
                    Wrapper.log(ex.getMessage());
                }
                    action_index++;
            }
            if (actions.isEmpty()){
                return;
            }
            Wrapper.log("updateActions " + actions.size());

        HashMap<String, String> actionsTitle = Constants.getActionsTitle();
        for (ActionData action : actions){

            // Stops once the slots granted to recent apps and actions, or the slots themselves, are
            // used up; the index includes slots used by recent apps.
            if (action_index >= Math.min(numOfActions + maxNumRuinngApps, resList.size())){
                return;
            }
            String actionParam = action.getActionParam();
            Intent intent = new Intent(context, ShowActionActivity.class);
            intent.putExtra("actionParam", action.getActionParam());
            intent.putExtra("actionName", action.getActionName());
            intent.putExtra("actionSource", "widget");
            // A drawable named after the action param takes priority; otherwise the action's own
            // icon is drawn into a bitmap.
            int iconId = ResourcesUtils.getImageResourceId(context, actionParam);
            if (iconId <= 0){
                Bitmap    bitmap = WidgetUtils.drawableToBitmap(action.getActionIcon(context));
                views.setImageViewBitmap(resList.get(action_index),bitmap);

            } else {
                views.setImageViewResource(resList.get(action_index),iconId);

            }
            // The request code is the param's hash, so two actions with the same param share one
            // PendingIntent, and FLAG_UPDATE_CURRENT leaves it holding the later extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, actionParam.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(resList.get(action_index), pendingIntent);
            String title = action.getActionName();
            if(actionsTitle.containsKey(actionParam)){
                title = actionsTitle.get(actionParam);
            }
            views.setViewVisibility(resList.get(action_index), View.VISIBLE);
            action_index++;
        }
    }catch (Throwable ex){
        // Any failure stops the filling; slots already set keep what they were given.
        Wrapper.logException(ex);
    }
}

    /**
     * Fills the slots with recent apps and then ads. The number of recent-app slots comes from the
     * saved NUM_OF_RECENT value (default 1), capped by how many recent apps exist.
     */
    public static void updateAds(Context context, RemoteViews views, ArrayList<Ad> adsData, Intent intent){

        try {
            PackageManager packageManager = context.getPackageManager();
            List<Integer> actionsIcons = new ArrayList<>();
            actionsIcons.add(R.id.action_icon1);
            actionsIcons.add(R.id.action_icon2);
            actionsIcons.add(R.id.action_icon3);
            actionsIcons.add(R.id.action_icon4);
            actionsIcons.add(R.id.action_icon5);
            List<Integer> adsIcons = new ArrayList<>();
            adsIcons.add(R.id.ad_icon1);
            adsIcons.add(R.id.ad_icon2);
            adsIcons.add(R.id.ad_icon3);
            adsIcons.add(R.id.ad_icon4);
            adsIcons.add(R.id.ad_icon5);

            int resList = actionsIcons.size();
            // The no-usage-access layout uses only two slots, and its prompt text opens
            // ShowActionActivity with the settings param.
            if(views.getLayoutId() == R.layout.main_actions_no_usage_access){
                //no access to usage apps
                resList = 2;
                Intent settingsIntent = new Intent(context, ShowActionActivity.class);
                settingsIntent.putExtra("actionParam", "settings");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.textView_access_to_recent_apps, pendingIntent);
            }

            // Slots start INVISIBLE rather than GONE, so unused slots keep their space in the row;
            // only the first resList slots are touched.
            for (int i = 0; i < resList ; i++){
                views.setViewVisibility(actionsIcons.get(i), View.INVISIBLE);
            }



            List<String> sysApps = WidgetUtils.getForegroundApp(context);

            if (adsData == null){
                adsData = new ArrayList<>();
            }
            int maxNumRuinngApps = SharedPref.getInstance(context).getInt(Constants.NUM_OF_RECENT, 1);
            maxNumRuinngApps = Math.min(maxNumRuinngApps, sysApps.size());
            // Example: the full layout (5 slots), NUM_OF_RECENT 1 and 3 recent apps give 1 recent
            // slot and room for 4 ads; with only 2 ads, numOfAds becomes 2, so 3 slots are filled.
            int numOfAds = resList - maxNumRuinngApps;

            numOfAds = Math.min(numOfAds,adsData.size());
            Wrapper.log("updateAds numOfAds " + numOfAds);
            Wrapper.log("updateAds maxNumRuinngApps " + maxNumRuinngApps);
            Wrapper.log("updateAds sysApps" + sysApps.size());
            int action_index = 0;
            // Unlike updateActions, the index advances only when an app loads, so a failed package
            // hands its slot to the next recent app; the loop can still end with fewer slots
            // filled than planned.
            for (String app : sysApps){
                if (action_index >= maxNumRuinngApps){
                    break;
                }
                try {
                    Drawable icon = packageManager.getApplicationIcon(app);
                    views.setViewVisibility(actionsIcons.get(action_index), View.VISIBLE);
                    ApplicationInfo ai = packageManager.getApplicationInfo(app, PackageManager.GET_META_DATA);
                    String applicationName = (String) packageManager.getApplicationLabel(ai);
                    Intent actionsIntent = new Intent(context, ShowActionActivity.class);
                    actionsIntent.putExtra("actionParam", "sysApp");
                    actionsIntent.putExtra("actionName", applicationName);
                    actionsIntent.putExtra("actionSource", "widget");
                    actionsIntent.putExtra("appPackage", app);
                    PendingIntent actionsPendingIntent = PendingIntent.getActivity(context, app.hashCode(), actionsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(actionsIcons.get(action_index), actionsPendingIntent);

                        Bitmap bitmap = WidgetUtils.drawableToBitmap(icon);
                    views.setImageViewBitmap(actionsIcons.get(action_index), bitmap);
                    action_index++;

                } catch (Throwable ex){
                    Wrapper.log(ex.getMessage());
                }
            }
            if (adsData.isEmpty()){
                return;
            }
            // One API object, built from the placement id, reports the impressions for this whole
            // pass.
            AppnextAPI api = new AppnextAPI(context, context.getString(R.string.placment_id));
            for (Ad ad : adsData){
                // The bound is numOfAds plus the planned recent apps. If fewer recent apps loaded,
                // ads start at a lower index and can take the freed slots too, but never more than
                // resList.
                if (action_index >= numOfAds + maxNumRuinngApps){
                    break;
                }

                // Flag 0 is Base64.DEFAULT; if the bytes do not decode to a bitmap, the slot keeps
                // its earlier image, and invalid Base64 throws to the outer catch.
                byte[] imageAsBytes = Base64.decode(ad.getBitmap(), 0);
                Bitmap adIcon = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                if (adIcon != null) {
                    views.setImageViewBitmap(actionsIcons.get(action_index),adIcon);
                }
                Intent adIntent = new Intent(context, ShowAdActivity.class);
                adIntent.putExtra("type", "ad");
                adIntent.putExtra(Constants.AD_DATA, ad);
                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                adIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                views.setViewVisibility(actionsIcons.get(action_index), View.VISIBLE);
                // The placeholder ad view at the same index is hidden once that slot holds an ad.
                views.setViewVisibility(adsIcons.get(action_index), View.GONE);
                PendingIntent actionsPendingIntent = PendingIntent.getActivity(context, ad.getAdPackage().hashCode(), adIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(actionsIcons.get(action_index), actionsPendingIntent);
                action_index++;
                // An impression is reported once per ad: the flag is set on the Ad object, and the
                // list saved below carries it to later updates.
                if (!ad.isReportedImpression()){
                    ad.setReportedImpression(true);
                    api.adImpression(ad);
                    Wrapper.log("adImpression " + ad.getAdTitle());
                }
            }

            // Writes the whole list, including the impression flags set above, as JSON under
            // ADS_PROVIDER_DATA; an empty list returns earlier and writes nothing.
            String json = new Gson().toJson(adsData);
            SharedPref.getInstance(context).putString("ADS_PROVIDER_DATA", json);

        } catch (Throwable ex){
            // A failure anywhere, including in the ad loop, skips the save above.
            Wrapper.logException(ex);
        }
    }

}
