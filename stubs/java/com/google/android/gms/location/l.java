// Stand-in for Play services' LocationCallback (shortened name l): nothing registers one here.
package com.google.android.gms.location;

public abstract class l {
}
