// Stand-in for the actions SDK's load callback (not rebuilt).
package com.appnext.actionssdk.callback;

import com.appnext.actionssdk.ActionData;

import java.util.ArrayList;

public interface OnActionsLoaded {
    void onActionsLoaded(ArrayList<ActionData> actions);
}
