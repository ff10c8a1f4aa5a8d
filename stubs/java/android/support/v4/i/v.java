// Stand-in for the support library's ViewPager (shortened name v): shows one page at a time, the
// page's view being the only child. No swiping or scroll animation.
package android.support.v4.i;

import android.content.Context;
import android.support.v4.app.h;
import android.support.v4.app.q;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class v extends FrameLayout {

    public interface f {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private q pagerAdapter;
    private int currentPage;
    private final SparseArray<h> pageFragments = new SparseArray<>();
    private final SparseArray<View> pageViews = new SparseArray<>();
    private final List<f> pageListeners = new ArrayList<>();

    public v(Context context) {
        super(context);
    }

    public v(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(q adapter) {
        pagerAdapter = adapter;
        pageFragments.clear();
        pageViews.clear();
        currentPage = 0;
        showPage(0);
    }

    public void setCurrentItem(int item) {
        if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, pagerAdapter.getCount() - 1));
        boolean changed = target != currentPage;
        currentPage = target;
        showPage(target);
        if (changed) {
            for (f listener : new ArrayList<>(pageListeners)) {
                listener.onPageSelected(target);
            }
        }
    }

    public int getCurrentItem() {
        return currentPage;
    }

    public void addOnPageChangeListener(f listener) {
        if (listener != null) {
            pageListeners.add(listener);
        }
    }

    private void showPage(int position) {
        removeAllViews();
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        View page = pageViews.get(position);
        if (page == null) {
            h fragment = pageFragments.get(position);
            if (fragment == null) {
                fragment = pagerAdapter.getItem(position);
                pageFragments.put(position, fragment);
            }
            if (fragment == null) {
                return;
            }
            page = fragment.onCreateView(LayoutInflater.from(getContext()), this, null);
            if (page == null) {
                return;
            }
            pageViews.put(position, page);
        }
        addView(page);
    }
}
