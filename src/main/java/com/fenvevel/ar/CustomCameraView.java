package com.fenvevel.ar;

import android.content.Context;
import android.view.SurfaceView;

// SKELETON: to be written for real
public class CustomCameraView extends SurfaceView {
	public CustomCameraView(Context context, ARLayout arLayout) { super(context); }
}
