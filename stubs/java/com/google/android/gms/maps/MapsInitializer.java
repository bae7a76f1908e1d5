/*
 * Stand-in for Google Maps (play-services-maps), which cannot run under Robolectric: only the
 * members this app calls. Markers are plain views a user can tap; see MapView.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
