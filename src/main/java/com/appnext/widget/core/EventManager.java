/*
 * Process-wide singleton that forwards Event objects to EventUtils as 'track' payloads. Whether
 * tracking is on is decided once, at construction. When the event_trk preference is false, no
 * context is kept and every sendEvent call returns immediately.
 */
package com.appnext.widget.core;

import android.content.Context;

import com.appnext.widget.core.utils.EventUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EventManager {

    private Context mContext;
    private static volatile EventManager mInstance = null;
    private static String mAid;

    private EventManager(Context context) {
        // Defaults to true, so tracking stays on unless the preference was explicitly stored as
        // false.
        boolean eventTrk = SharedPref.getInstance(context).getBoolean("event_trk", true);
        if (eventTrk) {
            mContext = context.getApplicationContext();
            // Read once into a static field, so later changes to the stored aid are not seen by
            // this instance.
            mAid = SharedPref.getInstance(context).getString("aid", "");
        }
    }

    public static EventManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EventManager.class) {
                if (mInstance == null) {
                    mInstance = new EventManager(context);
                }
            }
        }
        return mInstance;
    }

    public void sendEvent(final Event event) {
        if (mContext == null) {
            return;
        }
        try {
            // mAid fills the uid parameter, so the map's uid key carries the aid read at
            // construction.
            HashMap data = event.getData(mContext, mAid);
            // Payload shape is {event: name, properties: full data map}.
            EventUtils.send(mContext, new JSONObject().put("event", data.get("name")).put("properties", new JSONObject(data)), "track");
        } catch (Throwable th) {
            Wrapper.logException(th);
        }
    }
}
