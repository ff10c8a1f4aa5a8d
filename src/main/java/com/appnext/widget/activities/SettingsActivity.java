/*
 * Runs the widget's settings screen. onCreate inflates the layout, restores stored choices from
 * SharedPref and wires each row to a handler, and onResume refreshes the usage-access status text.
 * The keys "tempSign" ("c" or "f"), "notifications_enabled" (boolean) and "app_ver_update"
 * (version code) live in SharedPref. Each choice is written as soon as it is made, and a unit
 * change also broadcasts a widget update. onStop broadcasts to AssistantWidget and finishes the
 * activity, so each visit rebuilds the screen from stored values; failures in onCreate and
 * onResume are logged through Wrapper instead of crashing.
 */
package com.appnext.widget.activities;

import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.appnext.widget.AssistantWidget;
import com.appnext.widget.R;
import com.appnext.widget.BuildConfig;
import com.appnext.widget.WidgetUtils;
import com.appnext.widget.core.Event;
import com.appnext.widget.core.EventManager;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.EventUtils;
import com.appnext.widget.core.utils.UserEnableTaskssUtils;

public class SettingsActivity extends AppCompatActivity{

    /**
     * Read by switchClicked, so it must be assigned in onCreate before either notification row can
     * be clicked.
     */
    private Switch aSwitch;
    /**
     * Set only when the usage-access row is clicked on Lollipop or later and stays null otherwise,
     * which is why onPause checks it first.
     */
    private AppOpsManager appOps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup shares one try, so an exception part way leaves the rows after that point
        // without listeners; the error is logged and the screen stays open.
        try{
            super.onCreate(savedInstanceState);
            EventManager.getInstance(SettingsActivity.this).sendEvent(new Event("settings", "", "activity", "open"));
            setContentView(R.layout.settings_activity);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Below Lollipop the usage-access row is hidden, and its click handler repeats the
            // level check, so nothing opens there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                findViewById(R.id.usage_access_click).setVisibility(View.GONE);
            }
            findViewById(R.id.usage_access_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventManager.getInstance(getApplicationContext()).sendEvent(new Event("usage button", "", "settings activity", "click")); //$NON-NLS-1$
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        appOps = WidgetUtils.openSecuritySettings(view.getContext(), SettingsActivity.class);
                    }
                }
            });
            final TextView tempSign = (TextView) findViewById(R.id.temperature_sign);
            // A missing key defaults to "c"; any stored value other than "c" is shown as
            // Fahrenheit.
            if(SharedPref.getInstance(SettingsActivity.this).getString("tempSign", "c").equals("c")){
                tempSign.setText("C°");
            }else{
                tempSign.setText("F°");
            }

            findViewById(R.id.actions_temp_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The preselected index is 0 for Celsius and 1 for any other stored value,
                    // matching the order of the two labels. Picking an item stores "c" for 0 and
                    // "f" for 1, broadcasts ACTION_APPWIDGET_UPDATE so widgets redraw in the new
                    // unit, updates the label and closes the dialog. Re-picking the current unit
                    // repeats the write and the broadcast.
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setSingleChoiceItems(new String[]{
                                            SettingsActivity.this.getString(R.string.celsius),
                                            SettingsActivity.this.getString(R.string.fahrenheit)
                                    },
                                    (!SharedPref.getInstance(SettingsActivity.this).getString("tempSign", "c").equals("c") ? 1 : 0),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            SharedPref.getInstance(SettingsActivity.this).putString("tempSign", which == 0 ? "c" : "f");
                                            SettingsActivity.this.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                                            if(which == 0){
                                                tempSign.setText(R.string.c);
                                            }else{
                                                tempSign.setText(R.string.f);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(true).show();
                }
            });

            // Starts from "notifications_enabled", which defaults to true when it has never been
            // stored.
            aSwitch = (Switch) findViewById(R.id.actions_notifications_switch);
            aSwitch.setChecked(SharedPref.getInstance(getApplicationContext()).getBoolean("notifications_enabled", true));
            // A click on the Switch itself has already flipped its checked state before this
            // listener runs, so switchClicked must not toggle it again.
            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchClicked(true);
                }
            });
            // A click on the surrounding row leaves the Switch unchanged, so switchClicked toggles
            // it first to follow the user's intent.
            findViewById(R.id.actions_notifications_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchClicked(false);
                }
            });
            findViewById(R.id.enabled_actions_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SettingsActivity.this, ActionSelectionsActivity.class));
                }
            });
            findViewById(R.id.about_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The browser launch has its own try, so a device with nothing to open the
                    // link logs the failure and the screen stays usable.
                    try{
                        EventUtils.sendEvent(view.getContext(), "About ", "clicked", true);

                        String url = "https://www.vendor.example/privacy_policy/index.html?z=72815337";
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW,uri);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }catch(Throwable e){
                        Wrapper.logException(e);
                    }
                }
            });

            findViewById(R.id.privacy_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        EventUtils.sendEvent(view.getContext(), "Terms", "clicked", true);

                        String url = "http://www.vendor.example/policy/";
                        Uri uri = Uri.parse(url);
                        Intent in = new Intent(Intent.ACTION_VIEW, uri);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }catch(Throwable e){
                        Wrapper.logException(e);
                    }
                }
            });
            // The update row stays at its layout visibility unless the stored "app_ver_update"
            // exceeds this build's version code; the default of 1 never shows it.
            int version = SharedPref.getInstance(this).getInt("app_ver_update", 1);

            if(version > BuildConfig.VERSION_CODE){
                findViewById(R.id.update_item).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.updates_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click event is sent before the store link is built, so it is reported
                    // even when no store can open the link.
                    EventUtils.sendEvent(view.getContext(), "Update", "clicked", true);

                    // The "market" scheme needs an app store to handle it; without one the
                    // failed start is logged and the screen stays.
                    String strAppLink = "market://details?id=" + getPackageName();

                    Uri url  = Uri.parse(strAppLink);
                    Intent in = new Intent(Intent.ACTION_VIEW, url);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try{
                        startActivity(in);
                    }catch(Throwable e){
                        Wrapper.logException(e);
                    }
                }
            });
        }catch(Throwable e){
            Wrapper.logException(e);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the front, for example after the user leaves the usage-access
        // settings, so the On/Off text shows the current grant.
        try{
            super.onResume();
            updateWidgetStatus();
            updateUsageAccess();
            updateEnabledActions();
        }catch(Throwable e){
            Wrapper.logException(e);
        }
    }

    /**
     * Sets the label from UserEnableTaskssUtils.hasUsageAccess; below Lollipop the label is left
     * as laid out, since its row is hidden there.
     */
    private void updateUsageAccess(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            TextView usageTextView = (TextView) findViewById(R.id.usage_access);
            if(UserEnableTaskssUtils.hasUsageAccess(SettingsActivity.this)){
                usageTextView.setText(R.string.on);
            }else{
                usageTextView.setText(R.string.off);
            }
        }
    }

    /**
     * The toolbar Up arrow behaves like Back: it calls onBackPressed and then returns false.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Brings the Switch to the intended state, stores it and reports it both as an event and as a
     * property. Example: the row is tapped while the Switch is checked, so it toggles to
     * unchecked, and false is stored and sent in both reports.
     */
    private void switchClicked(boolean isSwitchView){
        if(!isSwitchView){
            aSwitch.toggle();
        }
        boolean checked = aSwitch.isChecked();
        SharedPref.getInstance(getApplicationContext()).putBoolean("notifications_enabled", checked);
        EventUtils.sendEvent(getApplicationContext(), "Action notifications", "Action notification enabled", checked);
        EventUtils.sendPropertyEvent(getApplicationContext(), "Action notification enabled", checked);
    }

    private void updateEnabledActions(){
    }


    private void updateWidgetStatus(){
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An explicit broadcast to AssistantWidget lets it refresh after changes; finish follows,
        // so the screen leaves the back stack once it is hidden.
        sendBroadcast(new Intent(getApplicationContext(), AssistantWidget.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(appOps != null){
            appOps.stopWatchingMode(new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {

                }
            });
        }
    }
}
