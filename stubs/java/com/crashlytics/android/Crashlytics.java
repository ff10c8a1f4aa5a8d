// Stand-in for Crashlytics: reports go to System.err, nothing is sent.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        System.err.println("crash report: " + throwable);
    }
}
