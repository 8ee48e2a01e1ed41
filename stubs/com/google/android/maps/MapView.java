// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// A FrameLayout that layouts can inflate; it holds a controller and a real list of overlays and
// draws no tiles.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mSatellite;
	private boolean mBuiltInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}
}
