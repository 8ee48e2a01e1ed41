package com.fenvevel.ar;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

/**
 * A label of the augmented-reality view: the place it names (location) and its direction seen from
 * the user, in degrees: azimuth is the bearing from north (ARLayout sets it from the user's
 * location), inclination the height above the horizon (0: on the horizon).
 */
public class ARSphericalView extends TextView {
	public Location location;
	public float azimuth;
	public float inclination;

	public ARSphericalView(Context context) {
		super(context);
	}
}
