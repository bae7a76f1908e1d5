/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
