/*
 * Stand-in for the fused location provider of Play services, which are absent here: the last
 * location is the device's last known location from LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
