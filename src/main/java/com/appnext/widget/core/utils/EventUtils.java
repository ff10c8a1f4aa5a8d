package com.appnext.widget.core.utils;

import android.content.Context;
import android.util.Base64;

import com.appnext.widget.core.NetworkUtils;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Usage analytics: events go to the "track" endpoint and user properties to "engage", each as
 * Base64 JSON; nothing is sent while the pref "event_trk" is false.
 */
public class EventUtils {

    public static void sendEvent(Context context, String eventName, String propertyName, Object value) {
        try {
            JSONObject properties = new JSONObject()
                    .put("distinct_id", SharedPref.getInstance(context).getString("aid", "limited"))
                    .put(propertyName, value);
            send(context, new JSONObject().put("event", eventName).put("properties", properties), "track");
        } catch (Throwable th) {
            Wrapper.logException(th);
        }
    }

    public static void sendPropertyEvent(Context context, String propertyName, Object value) {
        try {
            JSONObject data = new JSONObject()
                    .put("$distinct_id", SharedPref.getInstance(context).getString("aid", "limited"))
                    .put("$set", new JSONObject().put(propertyName, value));
            send(context, data, "engage");
        } catch (Throwable th) {
            Wrapper.logException(th);
        }
    }

    public static void send(Context context, JSONObject data, String eventType) throws Exception {
        // Tracking stays on until a config sets event_trk to false.
        if (!SharedPref.getInstance(context).getBoolean("event_trk", true)) {
            return;
        }
        // sendData puts the data into the URL as it is, so it is encoded here.
        String base64 = Base64.encodeToString(data.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        // NO_WRAP kept newlines out; URL encoding still escapes the +, / and = of Base64.
        NetworkUtils.sendData(URLEncoder.encode(base64, "UTF-8"), eventType);
    }
}
