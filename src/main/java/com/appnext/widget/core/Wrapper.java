/*
 * Reports caught throwables to Crashlytics and swallows any error the reporting itself throws, so
 * callers never get a second exception.
 */
package com.appnext.widget.core;

import com.crashlytics.android.Crashlytics;

public class Wrapper {
    public static void logException(Throwable th) {
        try {
            Crashlytics.logException(th);
        } catch (Throwable th2) {

        }
    }
    public static void log(String message) {
    }
}
