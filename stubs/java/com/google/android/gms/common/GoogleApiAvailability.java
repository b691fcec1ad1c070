// Stand-in for Google Play services (see README): only the members this app calls.
package com.google.android.gms.common;

import android.content.Context;

/** Stands for a device that has Google Play services. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
