/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
