// Stand-in for Crashlytics (shortened name a): reports go to System.err, nothing is sent.
package com.crashlytics.android;

public class a_2 {

    public a_2() {
    }

    public static void a(Throwable throwable) {
        System.err.println("crash report: " + throwable);
    }
}
