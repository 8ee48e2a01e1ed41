package com.fenvevel.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Compass of the place: a needle from the centre towards it, turned so that straight up is where
 * the camera looks.
 */
public class zvRadarBoussole extends View {
	public ARLayout m_ArLayout;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public zvRadarBoussole(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2, cy = getHeight() / 2, r = Math.min(cx, cy);
		m_paint.setColor(0x80000000);
		canvas.drawCircle(cx, cy, r, m_paint);
		if (m_ArLayout.m_location != null) {
			m_paint.setColor(Color.RED);
			m_paint.setStrokeWidth(4);
			for (ARSphericalView v : m_ArLayout.m_arViews) {
				double a = Math.toRadians(v.azimuth - m_ArLayout.m_azimuth);
				canvas.drawLine(cx, cy, cx + r * (float) Math.sin(a), cy - r * (float) Math.cos(a), m_paint);
			}
		}
		// The needle follows the sensors: draw again a little later.
		postInvalidateDelayed(100);
	}
}
