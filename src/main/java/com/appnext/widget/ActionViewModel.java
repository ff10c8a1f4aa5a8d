/*
 * Holds one widget action: an action key, a parameter and an enabled flag that toggle() flips in
 * place. Equality compares only the action key, so instances with different parameters or flags
 * count as equal.
 */
package com.appnext.widget;

public class ActionViewModel {
    private String mAction;
    private String mParam;
    private boolean mIsEnable;

    public ActionViewModel(String action, String param, boolean isEnable){

        mAction = action;
        mParam = param;
        mIsEnable = isEnable;
    }

    public void toggle(){
        mIsEnable = !mIsEnable;
    }

    public String getAction() {
        return mAction;
    }

    public String getParam() {
        return mParam;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (obj instanceof ActionViewModel){
            ActionViewModel action = (ActionViewModel)obj;
            return action.getAction().equals(mAction);
        }
        return false;
    }
}
