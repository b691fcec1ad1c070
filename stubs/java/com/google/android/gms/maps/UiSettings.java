// Stand-in for Google Play services (see README): only the members this app calls.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
