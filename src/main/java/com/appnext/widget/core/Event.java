/*
 * Holds one analytics event and turns it into a property map for sending.
 */
package com.appnext.widget.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class Event {

    private String name;
    private Object value;
    private String source;
    private String event;

    public Event(String name, Object value, String source, String event) {
        this.name = name;
        this.value = value;
        this.source = source;
        this.event = event;
    }

    /**
     * Builds the properties: current time in ms, the stored aid unless it is the 'limited'
     * default, the given uid, name, value and a fixed version string. It adds source and event
     * only when they are non-empty; otherwise those keys are absent.
     */
    public HashMap getData(Context context, String uid) {
        HashMap data = new HashMap();
        data.put("date", System.currentTimeMillis());
        String aid = SharedPref.getInstance(context).getString("aid", "limited");
        if (!aid.equals("limited")) {
            data.put("aid", aid);
        }
        data.put("uid", uid);
        data.put("name", name);
        data.put("value", value);
        data.put("version", "1.0.1");
        if (!TextUtils.isEmpty(source)) {
            data.put("source", source);
        }
        if (!TextUtils.isEmpty(event)) {
            data.put("event", event);
        }
        return data;
    }
}
