// Stand-in for Google Play services (see README): only the members this app calls.
package com.google.android.gms.common.api;

public class Api {
}
