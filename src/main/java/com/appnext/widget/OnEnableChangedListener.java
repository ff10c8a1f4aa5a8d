package com.appnext.widget;

/**
 * Told when the user switches an action on or off; the model carries the new state.
 */
public interface OnEnableChangedListener {
    /**
     * Implementations read the new state from the model, since no separate flag is passed.
     */
    void onChanged(ActionViewModel model);
}
