// Stand-in for Fabric (shortened name c): only remembers that it was set up.
package a.a.a.a;

import android.content.Context;

public final class c {

    private static volatile boolean initialized;

    private c() {
    }

    public static void a(Context context, com.crashlytics.android.a_2... kits) {
        initialized = true;
    }
}
