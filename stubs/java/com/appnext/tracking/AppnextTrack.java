// Stand-in for the maker's install-tracking SDK (not rebuilt): it keeps what it was told.
package com.appnext.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppnextTrack {

    /** "track" for each tracked start, then each post-install event name, in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void track(Context context) {
        events.add("track");
    }

    public static void postInstall(Context context, String event) {
        events.add(event);
    }
}
