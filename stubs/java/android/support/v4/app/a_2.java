// Stand-in for the support library's ActivityCompat (shortened name a): only the members this app calls.
package android.support.v4.app;

import android.app.Activity;

public class a_2 extends android.support.v4.a.a_2 {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
