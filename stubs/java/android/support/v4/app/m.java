// Stand-in for the support library's FragmentManager (shortened name m): an opaque token handed
// to the pager adapter.
package android.support.v4.app;

public class m {
}
