package com.fenvevel.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixroza.zvGrandeGuerre.R;

import java.util.ArrayList;

/**
 * Follows where the phone looks (orientation sensor) and where the user is (GPS and network), and
 * places each label (ARSphericalView) over the camera view in the direction of its place; labels
 * out of the field of view are hidden. The labels belong to the activity's layout, not to this view.
 */
public class ARLayout extends View implements SensorEventListener, LocationListener {
	// Closer than this to a place, the user is there: a phone's GPS fix is often 10 to 20 m off, so
	// a smaller threshold might never be reached while standing at the place.
	public static final float DISTANCE_PROCHE = 30;

	public int screenWidth;
	public int screenHeight;
	public boolean debug;

	// Where the camera looks, in degrees: bearing from north and height above the horizon.
	float m_azimuth;
	float m_inclination;
	// The user's place, null until known.
	Location m_location;
	ArrayList<ARSphericalView> m_arViews = new ArrayList<ARSphericalView>();

	private SensorManager m_sensorManager;
	private LocationManager m_locationManager;
	private OnLocationCloserListener m_listener;
	private float m_xAngleWidth;
	private float m_yAngleWidth;

	public interface OnLocationCloserListener {
		void onLocationCloser(Location location);
	}

	public ARLayout(Context context) {
		super(context);
		m_xAngleWidth = context.getResources().getInteger(R.integer.defaultXAngleWidth);
		m_yAngleWidth = context.getResources().getInteger(R.integer.defaultYAngleWidth);
		m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		m_sensorManager.registerListener(this, m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}

	public void setOnLocationCloserListener(OnLocationCloserListener listener) {
		m_listener = listener;
	}

	public void addARView(ARSphericalView view) {
		m_arViews.add(view);
		placer(view);
	}

	/** Forgets the labels and takes them out of the layout that holds them. */
	public void clearARViews() {
		for (ARSphericalView v : m_arViews)
			((ViewGroup) v.getParent()).removeView(v);
		m_arViews.clear();
	}

	public void close() {
		m_sensorManager.unregisterListener(this);
		m_locationManager.removeUpdates(this);
	}

	/**
	 * The centre of a label is its direction: the screen's width spans defaultXAngleWidth degrees
	 * around the azimuth, its height defaultYAngleWidth degrees around the inclination.
	 */
	private void placer(ARSphericalView v) {
		float dx = ((v.azimuth - m_azimuth) % 360 + 540) % 360 - 180;
		float dy = m_inclination - v.inclination;
		if (m_location == null || Math.abs(dx) > m_xAngleWidth / 2 || Math.abs(dy) > m_yAngleWidth / 2) {
			v.setVisibility(View.INVISIBLE);
			return;
		}
		v.setX(screenWidth / 2 + dx * screenWidth / m_xAngleWidth - v.getWidth() / 2);
		v.setY(screenHeight / 2 + dy * screenHeight / m_yAngleWidth - v.getHeight() / 2);
		v.setVisibility(View.VISIBLE);
	}

	private void placerTout() {
		for (ARSphericalView v : m_arViews)
			placer(v);
		invalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[1] (pitch) is -90 with the phone upright, its camera on the horizon.
		m_azimuth = event.values[0];
		m_inclination = -90 - event.values[1];
		placerTout();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		m_location = location;
		for (ARSphericalView v : m_arViews)
			v.azimuth = location.bearingTo(v.location);
		placerTout();
		for (ARSphericalView v : m_arViews) {
			if (m_listener != null && location.distanceTo(v.location) < DISTANCE_PROCHE) {
				m_listener.onLocationCloser(v.location);
				return;
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (debug) {
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setTextSize(20);
			canvas.drawText("azimut " + (int) m_azimuth + " inclinaison " + (int) m_inclination + " " + m_location, 10, 30, p);
		}
	}
}
