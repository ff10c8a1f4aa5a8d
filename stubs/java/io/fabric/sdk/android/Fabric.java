// Stand-in for Fabric: setting up the crash reporting kit needs nothing here.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, com.crashlytics.android.Crashlytics... kits) {
    }
}
