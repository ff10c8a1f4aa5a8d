// Stand-in for the support library's DefaultItemAnimator (shortened name al): a marker, nothing animates.
package android.support.v7.widget;

public class al {

    public al() {
    }
}
