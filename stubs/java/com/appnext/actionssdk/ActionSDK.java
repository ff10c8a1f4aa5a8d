// Stand-in for the maker's actions SDK (not rebuilt): loadActions answers the actions of the stub
// data's actions.json (none when it is absent); showAction keeps the params it was asked for.
package com.appnext.actionssdk;

import android.content.Context;

import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubData;

public class ActionSDK {

    /** The params showAction was asked for, in order. */
    public final List<String> shownActions = new ArrayList<>();

    public ActionSDK(Context context, String placementId) {
    }

    public void loadActions(OnActionsLoaded callback) {
        String json = StubData.read("actions.json");
        ArrayList<ActionData> actions = new ArrayList<>();
        if (json != null) {
            actions.addAll(Arrays.asList(new Gson().fromJson(json, ActionData[].class)));
        }
        callback.onActionsLoaded(actions);
    }

    public void setOnActionErrorCallback(OnActionError callback) {
    }

    public void showAction(String param) {
        shownActions.add(param);
    }

    public void onDestroy() {
    }
}
