/*
 * Robolectric tests for the zvRA augmented-reality screen; the helpers are also used by
 * zvBoussoleTest. demarrer registers an orientation sensor and launches an activity with the given
 * extras. placer feeds a GPS fix and then an orientation event, idling the main looper after each.
 * enfants collects views of a given class anywhere in a view tree. The tests cover one label per
 * stop, showing labels in front and hiding those behind, the result codes, the 60° by 45° field of
 * view, and the red dots drawn on the radar.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevel.ar.ARSphericalView;
import com.fenvevel.ar.zvRadar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class zvRATest {
	// The user stands at (49, 2); stop 1 lies about 1.1 km north, stop 2 about 370 m south.
	static final double[] LAT = {49.01, 48.9967}, LON = {2, 2};

	/** Starts zvRA with the extras zvMap's AR button sends. */
	static Activity demarrer(Class<? extends Activity> c, Bundle b) {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor must exist before the activity is built, because setup is when the screen
		// looks up the default orientation sensor; placer later sends its events through that same
		// default sensor.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// setup() runs the activity through create, start, resume and visible, so views are laid
		// out when it returns.
		return Robolectric.buildActivity(c, new Intent(app, c).putExtras(b)).setup().get();
	}

	static zvRA demarrer() {
		Bundle b = new Bundle();
		b.putStringArrayList("titres", new ArrayList<String>(Arrays.asList("Fort", "Tranchée")));
		b.putDoubleArray("longitudes", LON);
		b.putDoubleArray("latitudes", LAT);
		b.putDoubleArray("altitudes", new double[2]);
		b.putIntArray("numero_etape", new int[] {1, 2});
		b.putInt("current", 0);
		b.putCharArray("titre", "Circuit".toCharArray());
		return (zvRA) demarrer(zvRA.class, b);
	}

	/** The user at (lat, 2), looking at azimuth with the given pitch (-90: upright). */
	static void placer(double lat, float azimuth, float pitch) {
		Context app = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(2);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling here lets the location listener handle the fix before the orientation arrives;
		// the second idle lets the orientation update the views.
		shadowOf(Looper.getMainLooper()).idle();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation values are azimuth, pitch and roll; roll is always 0 here.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {azimuth, pitch, 0}).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth first, adding each match before searching its children, so labels come
	 * back in layout order: labels.get(0) is stop 1.
	 */
	static ArrayList<View> enfants(ViewGroup g, Class<?> c) {
		ArrayList<View> l = new ArrayList<View>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (c.isInstance(v)) l.add(v);
			if (v instanceof ViewGroup) l.addAll(enfants((ViewGroup) v, c));
		}
		return l;
	}

	@Test
	public void unLabelParArret() {
		ArrayList<View> labels = enfants(demarrer().theLayout, ARSphericalView.class);
		assertEquals(2, labels.size());
		// A label reads the stop number, ". ", the title, then a newline and a space.
		assertEquals("1. Fort\n ", ((ARSphericalView) labels.get(0)).getText().toString());
		assertEquals("2. Tranchée\n ", ((ARSphericalView) labels.get(1)).getText().toString());
		// Once laid out, a label is four times as tall as it is wide.
		assertEquals(labels.get(0).getWidth() * 4, labels.get(0).getHeight());
	}

	@Test
	public void labelDevantVisibleDerriereCache() {
		zvRA a = demarrer();
		ArrayList<View> labels = enfants(a.theLayout, ARSphericalView.class);
		placer(49, 0, -90);
		View nord = labels.get(0), sud = labels.get(1);
		assertEquals(View.VISIBLE, nord.getVisibility());
		int w = a.getWindowManager().getDefaultDisplay().getWidth();
		// Facing azimuth 0, the north stop's centre lies within 1 px of the screen's horizontal
		// middle.
		assertEquals(w / 2f, nord.getX() + nord.getWidth() / 2f, 1);
		assertEquals(View.INVISIBLE, sud.getVisibility());
		// Turning to 180 swaps which stop is in front.
		placer(49, 180, -90);
		assertEquals(View.INVISIBLE, nord.getVisibility());
		assertEquals(View.VISIBLE, sud.getVisibility());
	}

	@Test
	public void resultats() {
		zvRA a = demarrer();
		// The stop at label index 1 (number 2) is tapped and confirmed, and the screen finishes
		// with result 3, two above the index.
		enfants(a.theLayout, ARSphericalView.class).get(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so any work queued by the dialog button runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(3, shadowOf(a).getResultCode());

		a = demarrer();
		a.findViewById(R.id.boutonExit).performClick();
		assertTrue(a.isFinishing());
		// Exit returns 1, and the map button returns -1, the value of RESULT_OK.
		assertEquals(1, shadowOf(a).getResultCode());

		a = demarrer();
		a.findViewById(R.id.boutonMap).performClick();
		assertTrue(a.isFinishing());
		assertEquals(-1, shadowOf(a).getResultCode());
	}

	@Test
	public void bordsDuChampDeVision() {
		zvRA a = demarrer();
		View nord = enfants(a.theLayout, ARSphericalView.class).get(0);
		int w = a.getWindowManager().getDefaultDisplay().getWidth(), h = a.getWindowManager().getDefaultDisplay().getHeight();
		// 60° across the width: 29° off the north stop is near an edge, 31° is out of view.
		placer(49, 331, -90);
		assertEquals(View.VISIBLE, nord.getVisibility());
		// Azimuth 331 is 29° left of north, so the north stop sits 29/60 of the width right of
		// centre. For example, w = 480 gives 240 + 232 = 472.
		assertEquals(w / 2f + 29f * w / 60, nord.getX() + nord.getWidth() / 2f, 1);
		placer(49, 329, -90);
		assertEquals(View.INVISIBLE, nord.getVisibility());
		placer(49, 29, -90);
		assertEquals(View.VISIBLE, nord.getVisibility());
		// Azimuth 29 mirrors this on the left, at w/2 − 29·w/60.
		assertEquals(w / 2f - 29f * w / 60, nord.getX() + nord.getWidth() / 2f, 1);
		placer(49, 31, -90);
		assertEquals(View.INVISIBLE, nord.getVisibility());
		// 45° across the height: camera raised 22° puts the horizon near the bottom, 23° out of view.
		placer(49, 0, -112);
		assertEquals(View.VISIBLE, nord.getVisibility());
		assertEquals(h / 2f + 22f * h / 45, nord.getY() + nord.getHeight() / 2f, 1);
		placer(49, 0, -113);
		assertEquals(View.INVISIBLE, nord.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void radarMontreLesArrets() {
		zvRA a = demarrer();
		View radar = enfants(a.theLayout, zvRadar.class).get(0);
		// c is the radar's centre and r its radius, 4 px inside the edge. The farthest stop, about
		// 1112 m away, is drawn at r; the 370 m stop at r·370/1112. For example, a width of 100
		// gives c = 50, r = 46, and the near stop at (50, 65).
		int c = radar.getWidth() / 2, r = c - 4;
		placer(49, 0, -90);
		Bitmap bmp = Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888);
		radar.draw(new Canvas(bmp));
		// The farthest stop, straight ahead, is at the top edge; the other one, behind, below the centre.
		assertEquals(Color.RED, bmp.getPixel(c, c - r));
		assertEquals(Color.RED, bmp.getPixel(c, c + r * 370 / 1112));
		// Facing east, the northern stop is on the left.
		placer(49, 90, -90);
		// The bitmap is cleared so that red pixels from the first drawing cannot satisfy the next
		// check.
		bmp.eraseColor(0);
		radar.draw(new Canvas(bmp));
		assertEquals(Color.RED, bmp.getPixel(c - r, c));
	}
}
