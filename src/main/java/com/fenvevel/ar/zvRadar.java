package com.fenvevel.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Small radar of the places around the user, turned so that straight up is where the camera
 * looks; the farthest place is at the edge.
 */
public class zvRadar extends View {
	public ARLayout m_ArLayout;
	protected Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public zvRadar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2, cy = getHeight() / 2, r = Math.min(cx, cy);
		m_paint.setColor(0x80000000);
		canvas.drawCircle(cx, cy, r, m_paint);
		if (m_ArLayout.m_location != null) {
			float max = 1;
			for (ARSphericalView v : m_ArLayout.m_arViews)
				max = Math.max(max, m_ArLayout.m_location.distanceTo(v.location));
			m_paint.setColor(Color.RED);
			for (ARSphericalView v : m_ArLayout.m_arViews)
				dessinerLieu(canvas, cx, cy, r, Math.toRadians(v.azimuth - m_ArLayout.m_azimuth),
						m_ArLayout.m_location.distanceTo(v.location) / max);
		}
		// The radar follows the sensors: draw again a little later.
		postInvalidateDelayed(100);
	}

	/** A dot for the place, in direction a (radians, up is ahead), at part d of the radius. */
	protected void dessinerLieu(Canvas canvas, float cx, float cy, float r, double a, float d) {
		d *= r - 4;
		canvas.drawCircle(cx + d * (float) Math.sin(a), cy - d * (float) Math.cos(a), 4, m_paint);
	}
}
