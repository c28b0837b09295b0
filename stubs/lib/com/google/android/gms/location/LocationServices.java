/*
 * Stand-in for Google Play services' LocationServices (play-services-location): the fused location service
 * lives in the Google Play services app, which the device may lack; its client here asks the device's own
 * LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
