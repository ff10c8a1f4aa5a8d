package com.appnext.widget.core.utils;

import android.content.Context;

public class ResourcesUtils {

    /**
     * The id of the drawable with this name, or 0 when there is none.
     */
    public static int getImageResourceId(Context context, String name) {
        // Looked up in this app's package only, so a drawable merged in from a library is found
        // but a platform one is not.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
