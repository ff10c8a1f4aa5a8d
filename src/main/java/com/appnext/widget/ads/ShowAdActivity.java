/*
 * Handles an ad click. It sends the user to the home screen, then passes the Ad from the "adData"
 * extra to AppnextAPI.adClicked, and finishes once the store has opened or an error is reported.
 */
package com.appnext.widget.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.widget.core.Wrapper;

public class ShowAdActivity extends Activity {
    AppnextAPI api;

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, since window features cannot be requested after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        try {
            Ad shared = (Ad) getIntent().getSerializableExtra("adData");

            api = new AppnextAPI(this, "aaa");
            api.setOnAdOpenedListener(new AppnextAPI.OnAdOpened() {

                @Override
                public void storeOpened() {
                    finish();
                }

                @Override
                public void onError(String e) {
                    finish();
                }
            });
            api.adClicked(shared);
        } catch (Throwable e) {
            Wrapper.logException(e);
            // A missing or mistyped extra lands here, and the activity closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // api stays null when the try block failed before creating it.
        if (api != null)
            api.destroy();
    }
}
