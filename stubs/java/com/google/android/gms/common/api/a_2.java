// Stand-in for Play services' Api (shortened name a): an opaque token handed to the client builder.
package com.google.android.gms.common.api;

public class a_2 {
}
