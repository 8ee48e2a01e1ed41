// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Marks whether the user's location is wanted; it draws nothing and asks no provider.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}
}
