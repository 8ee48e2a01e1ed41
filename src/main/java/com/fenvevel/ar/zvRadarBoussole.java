package com.fenvevel.ar;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Compass of the place: the radar's disc with a needle from the centre towards the place, turned
 * so that straight up is where the camera looks.
 */
public class zvRadarBoussole extends zvRadar {

	public zvRadarBoussole(Context context) {
		super(context);
		m_paint.setStrokeWidth(4);
	}

	@Override
	protected void dessinerLieu(Canvas canvas, float cx, float cy, float r, double a, float d) {
		canvas.drawLine(cx, cy, cx + r * (float) Math.sin(a), cy - r * (float) Math.cos(a), m_paint);
	}
}
