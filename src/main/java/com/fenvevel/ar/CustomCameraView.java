package com.fenvevel.ar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview under the labels: the camera opens when the surface is there and is released
 * when it goes.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera m_camera;

	public CustomCameraView(Context context, ARLayout arLayout) {
		super(context);
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_camera = Camera.open();
		try {
			m_camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_camera.stopPreview();
		m_camera.release();
		m_camera = null;
	}
}
