/*
 * Screen where the user turns individual widget actions on or off. createViewModels parses a JSON
 * list of action details from a string resource with Gson, reads each action's enabled flag from
 * SharedPref (defaulting to true) and hands the list to SelectionAdapter. The adapter reports
 * toggles through onChanged, which writes the flag under the action's param and updates the row,
 * but refuses to disable one unless more than three are enabled. Leaving the screen broadcasts a
 * widget update and, when the enabled count differs from the last stored count, sends analytics
 * events.
 */
package com.appnext.widget.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;

import com.appnext.widget.ActionViewModel;
import com.appnext.widget.OnEnableChangedListener;
import com.appnext.widget.R;
import com.appnext.widget.WidgetUtils;
import com.appnext.widget.adapters.SelectionAdapter;
import com.appnext.widget.core.ActionDetails;
import com.appnext.widget.core.SharedPref;
import com.appnext.widget.core.Wrapper;
import com.appnext.widget.core.utils.EventUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActionSelectionsActivity extends AppCompatActivity implements OnEnableChangedListener {

    private SelectionAdapter selectionAdapter;
    private RecyclerView selectionActionsRecyclerView;
    /**
     * Working list shown by the adapter; onChanged and replaceViewModel edit it in place.
     */
    private List<ActionViewModel> mEnableActionViewModels = new ArrayList<>();
    /**
     * Snapshot copy of the working list used by isEnabledActionsChanged; it holds the same model
     * objects, not copies of them.
     */
    private List<ActionViewModel> mOriginalEnableActionViewModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_action_selections);
            Toolbar toolbar = findViewById(R.id.topBar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.enabled_actions));
            selectionActionsRecyclerView = findViewById(R.id.all_actions_recycler_view);
            selectionAdapter = new SelectionAdapter();
            selectionAdapter.setOnEnableChangedListener(this);
            selectionActionsRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            selectionActionsRecyclerView.setLayoutManager(linearLayoutManager);
            // vertical divider decoration
            selectionActionsRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 1));
            selectionActionsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            selectionActionsRecyclerView.setAdapter(selectionAdapter);
            // Clearing the animator replaces the one set above, so updateSelection redraws rows
            // without change animations.
            selectionActionsRecyclerView.setItemAnimator(null);
            createViewModels();
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts a widget update whenever the screen pauses, so widgets can redraw with the
        // current selection.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(i);
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            int enabledActions = WidgetUtils.countActionItems(this);

            // The -1 default means the first stop always sends the events and stores the count.
            if (SharedPref.getInstance(this).getInt("countActionItems", -1) != enabledActions) {
                EventUtils.sendEvent(this, "Enabled actions", getString(R.string.num_of_enabled_actions), enabledActions);
                EventUtils.sendPropertyEvent(this, getString(R.string.num_of_enabled_actions), WidgetUtils.countActionItems(this));
                SharedPref.getInstance(this).putInt("countActionItems", enabledActions);
            }

            // Refreshes the snapshot so the next comparison starts from the current state.
            if (isEnabledActionsChanged()) {
                mOriginalEnableActionViewModels = new ArrayList<>(mEnableActionViewModels);
            }
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Goes to SettingsActivity explicitly with no transition animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void createViewModels() {

        try {
            // Parses to null or throws if the resource does not hold a JSON array; in the null
            // case the adapter gets an empty list.
            String listString = getString(R.string.action_strings_params);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ActionDetails>>() {
            }.getType();
            List<ActionDetails> l = gson.fromJson(listString, type);

            if (l != null) {

                for (ActionDetails item : l) {
                    // An action the user has never toggled has no stored flag and counts as
                    // enabled.
                    boolean enable = SharedPref.getInstance(this).getBoolean(item.getParam(), true);
                    ActionViewModel actionViewModel = new ActionViewModel(item.getTitle(), item.getParam(), enable);
                    mEnableActionViewModels.add(actionViewModel);
                }
            }

            mOriginalEnableActionViewModels = new ArrayList<>(mEnableActionViewModels);
            selectionAdapter.setData(mEnableActionViewModels);
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }

    /**
     * Returns true when a working item is missing from the snapshot or its enabled flag differs;
     * lookup uses ActionViewModel's equals. Missing lists or an exception also return true, so
     * failure counts as changed.
     */
    private boolean isEnabledActionsChanged() {

        try {
            if (mEnableActionViewModels != null && mOriginalEnableActionViewModels != null) {
                for (ActionViewModel model : mEnableActionViewModels) {

                    int modelIndex = mOriginalEnableActionViewModels.indexOf(model);
                    if (modelIndex == -1) {
                        return true;
                    }

                    if (model.isEnable() != mOriginalEnableActionViewModels.get(modelIndex).isEnable()) {
                        return true;
                    }
                }

                return false;
            }
        } catch (Throwable e) {
            Wrapper.logException(e);
        }

        return true;
    }

    /**
     * Puts the incoming model in place of the equal element at the same position. If no element is
     * equal, indexOf gives -1, remove throws, and the exception is logged with the list left
     * unchanged.
     */
    private void replaceViewModel(ActionViewModel model) {

        if (model != null) {
            try {
                int indexOfOriginalItem = mEnableActionViewModels.indexOf(model);
                mEnableActionViewModels.remove(indexOfOriginalItem);
                mEnableActionViewModels.add(indexOfOriginalItem, model);
            } catch (Throwable e) {
                Wrapper.logException(e);
            }
        }
    }

    /**
     * Enabling is always accepted. Disabling is accepted only when the working list holds more
     * than three enabled entries: with four, counter is 4 and the change is saved; with three,
     * counter is 3 and nothing is saved or redrawn.
     */
    @Override
    public void onChanged(ActionViewModel model) {

        try {
            if (model.isEnable()) {
                replaceViewModel(model);
                selectionAdapter.updateSelection(model);
                SharedPref.getInstance(ActionSelectionsActivity.this).putBoolean(model.getParam(), model.isEnable());
            } else {

                int counter = 0;
                for (ActionViewModel m : mEnableActionViewModels) {
                    if (m.isEnable()) {
                        counter++;
                    }
                }

                if (counter > 3) {
                    SharedPref.getInstance(ActionSelectionsActivity.this).putBoolean(model.getParam(), model.isEnable());
                    replaceViewModel(model);
                    selectionAdapter.updateSelection(model);
                }
            }
        } catch (Throwable e) {
            Wrapper.logException(e);
        }
    }
}
