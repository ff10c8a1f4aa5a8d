/*
 * Invisible activity that performs the single widget action named by the "actionParam" extra and
 * then finishes. "sysApp" launches the package in "appPackage", or opens its store page if the
 * lookup or launch fails. "settings" passes control to WidgetUtils. Any other value is posted to
 * AppnextTrack as "action_" plus the value and then shown by name through the actions SDK.
 */
package com.appnext.widget.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appnext.tracking.AppnextTrack;
import com.appnext.widget.WidgetUtils;
import com.appnext.widget.actions.ActionsProvider;
import com.appnext.widget.core.Event;
import com.appnext.widget.core.EventManager;
import com.appnext.widget.core.Wrapper;

public class ShowActionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero animations are set before super.onCreate so that opening this activity shows no
        // transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        try{
            String param = this.getIntent().getStringExtra("actionParam");
            String actionName  = this.getIntent().getStringExtra("actionName");
            String action_source = this.getIntent().getStringExtra("actionSource");
            // A missing "actionParam" makes the String switch throw NullPointerException; the
            // outer catch logs it and finish still runs.
            switch (param) {
                case "sysApp":
                    EventManager.getInstance(ShowActionActivity.this).sendEvent(new Event("sys app button", param, action_source, "click"));
                    String packageName = this.getIntent().getStringExtra("appPackage");
                    try{
                        // Any exception from the lookup or the launch sends control to the
                        // store-page fallback.
                        getPackageManager().getPackageInfo(packageName, 0);
                        Wrapper.log("packageName" + packageName); //$NON-NLS-1$
                        startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                    }catch(Exception e){
                        String url = "market://details?id=" + packageName; //$NON-NLS-1$
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setData(Uri.parse(url));
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(storeIntent);
                    }
                    break;
                case "settings":
                    WidgetUtils.openSecuritySettingsFromWidget(ShowActionActivity.this);
                    break;
                default:
                    AppnextTrack.postInstall(getApplicationContext(), "action_" + param);
                    ActionsProvider.getInstance(ShowActionActivity.this).getActionSDK().showAction(param);
                    break;
            }
        }catch(Throwable e){
            Wrapper.logException(e);
        }
        // Runs on every path, including after a logged failure, so the activity never stays on
        // screen.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also finishes the activity if it is hidden before onCreate's own finish has taken
        // effect.
        finish();
    }
}
