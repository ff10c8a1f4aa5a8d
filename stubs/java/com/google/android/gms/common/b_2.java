// Stand-in for Play services' ConnectionResult (shortened name b): never produced here.
package com.google.android.gms.common;

public class b_2 {
}
