// Stand-in for the support library's LinearLayoutManager: a marker; the RecyclerView stand-in
// always lays rows out vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
