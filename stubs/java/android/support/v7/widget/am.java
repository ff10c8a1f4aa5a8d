// Stand-in for the support library's DividerItemDecoration (shortened name am): a marker, no
// dividers are drawn.
package android.support.v7.widget;

import android.content.Context;

public class am {

    public am(Context context, int orientation) {
    }
}
