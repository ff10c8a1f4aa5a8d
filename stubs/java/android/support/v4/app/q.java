// Stand-in for the support library's FragmentPagerAdapter (shortened name q): only the members this app calls.
package android.support.v4.app;

public abstract class q {

    public q(m fm) {
    }

    public abstract h getItem(int position);

    public abstract int getCount();
}
