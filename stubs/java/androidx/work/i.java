// Stand-in for WorkManager's NetworkType (shortened name i): only the constant this app uses.
package androidx.work;

public enum i {
    CONNECTED
}
