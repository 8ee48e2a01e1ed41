package com.fenvevel.ar;

import android.content.Context;
import android.location.Location;
import android.view.View;

// SKELETON: to be written for real
public class ARLayout extends View {
	public int screenWidth;
	public int screenHeight;
	public boolean debug;
	public interface OnLocationCloserListener { void onLocationCloser(Location location); }
	public ARLayout(Context context) { super(context); }
	public void addARView(ARSphericalView view) {}
	public void clearARViews() {}
	public void close() {}
	public void setOnLocationCloserListener(OnLocationCloserListener listener) {}
}
