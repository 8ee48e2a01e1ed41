package com.fenvevel.ar;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

// SKELETON: to be written for real
public class ARSphericalView extends TextView {
	public Location location;
	public float azimuth;
	public float inclination;
	public ARSphericalView(Context context) { super(context); }
}
