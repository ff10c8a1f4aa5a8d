// Stand-in for the actions SDK's error callback (not rebuilt).
package com.appnext.actionssdk.callback;

public interface OnActionError {
    void actionError(String action, String error);
}
