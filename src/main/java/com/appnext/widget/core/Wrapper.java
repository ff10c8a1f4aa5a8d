package com.appnext.widget.core;

import com.crashlytics.android.a_2;

/**
 * Sends exceptions to Crashlytics; failures while reporting are swallowed.
 */
public class Wrapper {
    public static void logException(Throwable th) {
        try {
            a_2.a(th);
        } catch (Throwable th2) {

        }
    }
    public static void log(String tag) {
    }
}
