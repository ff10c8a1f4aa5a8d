// Stand-in for Fabric (shortened name c): setting up the crash reporting kit needs nothing here.
package a.a.a.a;

import android.content.Context;

public final class c {

    private c() {
    }

    public static void a(Context context, com.crashlytics.android.a_2... kits) {
    }
}
