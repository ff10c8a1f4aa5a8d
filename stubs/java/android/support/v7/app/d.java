// Stand-in for the support library's AppCompatActivity (shortened name d): a framework Activity
// with the support-named action bar, fragment manager and navigate-up hooks this app calls.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

public class d extends Activity {

    private final m supportFragmentManager = new m();
    private ActionBarCompat supportActionBar;

    public m getSupportFragmentManager() {
        return supportFragmentManager;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBarCompat getSupportActionBar() {
        if (supportActionBar == null) {
            supportActionBar = new ActionBarCompat(this);
        }
        return supportActionBar;
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    /**
     * Thin wrapper over the framework action bar; calls do nothing while the activity has none.
     */
    public static class ActionBarCompat {

        private final Activity activity;

        private ActionBarCompat(Activity activity) {
            this.activity = activity;
        }

        public void a(boolean showHomeAsUp) {
            ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
            }
        }

        public void a(CharSequence title) {
            ActionBar bar = activity.getActionBar();
            if (bar != null) {
                bar.setTitle(title);
            }
        }
    }
}
