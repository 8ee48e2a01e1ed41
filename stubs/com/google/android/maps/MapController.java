// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Keeps the centre and the span it is given; no tiles are fetched.
package com.google.android.maps;

public class MapController {
	private GeoPoint mCenter;
	private int mLatitudeSpanE6;
	private int mLongitudeSpanE6;

	public void animateTo(GeoPoint point) {
		mCenter = point;
	}

	public void zoomToSpan(int latitudeSpanE6, int longitudeSpanE6) {
		mLatitudeSpanE6 = latitudeSpanE6;
		mLongitudeSpanE6 = longitudeSpanE6;
	}
}
