/*
 * Stand-in for Google Play services' location LocationListener (a device service that can't be
 * had here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
