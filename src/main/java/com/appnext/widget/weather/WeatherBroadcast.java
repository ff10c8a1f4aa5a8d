package com.appnext.widget.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the location updates LocationHelper asked for and hands them to the weather provider.
 */
public class WeatherBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast goes straight to the single provider; the receiver keeps nothing between
        // calls.
        WeatherProvider.getInstance(context).onReceiveLocation(context, intent);
    }
}
