/*
 * Robolectric tests for zvMapHorsLigne, the picture-based map. carte reads circuit 944's stages
 * from zvCircuitsBdd, keeps those with positive coordinates, and launches the screen with stage 3
 * current. surLaCarte checks a view's margins against the bounds in the infos_map.txt asset. The
 * views found inside mapView are pins with ids 1 to n and the position marker with id 999. The
 * tests cover pin placement and drawables, the GPS marker, zoom, vertical panning and its limits,
 * the result of tapping a pin, passing the augmented-reality result back, the back button and the
 * no-GPS toast.
 */
package com.selbetro.cartehorsligne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.ScaleAnimation;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvEtape;
import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.zvRA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MapHorsLigneTest {

	/**
	 * Filled by carte and compared against what the screen shows or sends; JUnit makes a new
	 * instance for each test, so m_titres starts empty in each test.
	 */
	private double[] m_lat;
	private double[] m_lng;
	private ArrayList<String> m_titres = new ArrayList<String>();

	/** The extras of zvCircuitScroll's map button for circuit 944, stage 3 playing. */
	private zvMapHorsLigne carte() throws Exception {
		zvCircuitsBdd bdd = new zvCircuitsBdd(RuntimeEnvironment.getApplication());
		bdd.open();
		List<zvEtape> etapes = bdd.getEtapes(944);
		bdd.close();
		// The arrays have room for every stage but one, and the loop fills them only with stages
		// whose latitude and longitude are both positive. They line up only when exactly one stage
		// lacks positive coordinates; the first test asserts nine entries.
		int n = etapes.size() - 1;
		m_lat = new double[n];
		m_lng = new double[n];
		int[] numeros = new int[n];
		int i = 0;
		for (zvEtape e : etapes)
			if (e.latitude > 0 && e.longitude > 0) {
				m_lat[i] = e.latitude;
				m_lng[i] = e.longitude;
				numeros[i++] = e.numero_etape;
				m_titres.add(e.titre);
			}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("titres", m_titres);
		bundle.putDoubleArray("longitudes", m_lng);
		bundle.putDoubleArray("latitudes", m_lat);
		bundle.putDoubleArray("altitudes", new double[n]);
		bundle.putIntArray("numero_etape", numeros);
		// current 3 makes pin 3, at array index 2, use the play pin.
		bundle.putInt("current", 3);
		bundle.putCharArray("titre", "Arras, Vimy et Notre-Dame-de-Lorette".toCharArray());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), zvMapHorsLigne.class).putExtras(bundle);
		return Robolectric.buildActivity(zvMapHorsLigne.class, intent).setup().get();
	}

	private static View vue(zvMapHorsLigne a, int id) {
		return a.findViewById(R.id.mapView).findViewById(id);
	}

	private static MarginLayoutParams marges(zvMapHorsLigne a, int id) {
		return (MarginLayoutParams) vue(a, id).getLayoutParams();
	}

	/** Checks that a pin put at the view's margins would have its bottom left corner on lat, lng of the picture. */
	private static void surLaCarte(zvMapHorsLigne a, int id, double lat, double lng) throws Exception {
		// The mapping is linear between the bounds. Longitude runs from ymin to ymax across the
		// width, and latitude from xmin to xmax down the height. pointe, the height of pin 1, is
		// added to the top margin so the check applies to the pin's bottom. For example, a
		// latitude a quarter of the way from xmin on an 800 px screen needs topMargin + pointe ≈
		// 200. A tolerance of 1.5 px absorbs rounding.
		Properties bornes = new Properties();
		bornes.load(a.getAssets().open("infos_map.txt"));
		DisplayMetrics m = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(m);
		double xMin = Double.parseDouble(bornes.getProperty("xmin")), xMax = Double.parseDouble(bornes.getProperty("xmax"));
		double yMin = Double.parseDouble(bornes.getProperty("ymin")), yMax = Double.parseDouble(bornes.getProperty("ymax"));
		View image = a.findViewById(R.id.mapImage);
		// The fractions are scaled by the display size, so the map image must fill the display
		// exactly.
		assertTrue(image.getWidth() == m.widthPixels && image.getHeight() == m.heightPixels);
		MarginLayoutParams lp = marges(a, id);
		int pointe = marges(a, 1).height;
		assertEquals((lng - yMin) / (yMax - yMin) * m.widthPixels, lp.leftMargin, 1.5);
		assertEquals((lat - xMin) / (xMax - xMin) * m.heightPixels, lp.topMargin + pointe, 1.5);
		assertTrue(lp.leftMargin >= 0 && lp.leftMargin < m.widthPixels);
		assertTrue(lp.topMargin + pointe > 0 && lp.topMargin + pointe <= m.heightPixels);
	}

	/**
	 * A drag sent as DOWN, one MOVE and UP, 50 ms apart, all on the same view.
	 */
	private static void glisser(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void animer() {
		// Advancing the main looper one second finishes the zoom animation and runs any delayed
		// work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void onePinPerStopPlacedFromInfosMap() throws Exception {
		zvMapHorsLigne a = carte();
		assertEquals(9, m_lat.length);
		// With nine located stages there is no view with id 10.
		assertNull(vue(a, 10));
		for (int i = 0; i < m_lat.length; i++) {
			surLaCarte(a, i + 1, m_lat[i], m_lng[i]);
			// getCreatedFromResId gives the drawable resource the pin background was loaded from.
			// Pins other than the current one use gg_poi_pin_ followed by their number.
			int pin = shadowOf(vue(a, i + 1).getBackground()).getCreatedFromResId();
			if (i == 2)
				assertEquals(R.drawable.gg_poi_pin_play, pin);
			else
				assertEquals(a.getResources().getIdentifier("gg_poi_pin_" + (i + 1), "drawable", a.getPackageName()), pin);
		}
	}

	@Test
	public void gpsFixMovesThePositionMarker() throws Exception {
		zvMapHorsLigne a = carte();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.3);
		fix.setLongitude(2.75);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		animer();
		surLaCarte(a, 999, 50.3, 2.75);
	}

	@Test
	public void zoomAnimatesAndPutsPinsBack() throws Exception {
		zvMapHorsLigne a = carte();
		// Pin 8's margins are recorded at zoom 1. Zooming in moves them; zooming out restores the
		// exact start values; zooming in again gives the same values as the first time. Pin
		// positions therefore depend only on the zoom level and do not drift over repeated steps.
		int x0 = marges(a, 8).leftMargin, y0 = marges(a, 8).topMargin;
		a.findViewById(R.id.map_zoom_plus).performClick();
		assertTrue(a.findViewById(R.id.mapImage).getAnimation() instanceof ScaleAnimation);
		animer();
		int x1 = marges(a, 8).leftMargin, y1 = marges(a, 8).topMargin;
		assertNotEquals(x0, x1);
		assertNotEquals(y0, y1);
		a.findViewById(R.id.map_zoom_moins).performClick();
		animer();
		assertEquals(x0, marges(a, 8).leftMargin);
		assertEquals(y0, marges(a, 8).topMargin);
		a.findViewById(R.id.map_zoom_plus).performClick();
		animer();
		assertEquals(x1, marges(a, 8).leftMargin);
		assertEquals(y1, marges(a, 8).topMargin);
	}

	@Test
	public void verticalDragPans() throws Exception {
		zvMapHorsLigne a = carte();
		View carte = a.findViewById(R.id.mapView);
		int header = a.findViewById(R.id.headerView).getHeight();
		// The header must be taller than the 20 px drag, so the drag below stays within the
		// panning limit.
		assertTrue(header > 20);
		// Moving the finger 20 px up scrolls the map 20 px down.
		glisser(carte, 150, 300, 150, 280);
		assertEquals(20, carte.getScrollY());
	}

	/** At zoom 1: no horizontal pan, none above the top, and a step past the header's height is dropped. */
	@Test
	public void panStaysWithinLimitsAtZoomOne() throws Exception {
		zvMapHorsLigne a = carte();
		View carte = a.findViewById(R.id.mapView);
		int header = a.findViewById(R.id.headerView).getHeight();
		// At zoom 1, a 100 px horizontal drag leaves scrollX at 0, and a 40 px downward drag
		// cannot scroll above the top.
		glisser(carte, 150, 300, 50, 300);
		glisser(carte, 150, 300, 150, 340);
		assertEquals(0, carte.getScrollX());
		assertEquals(0, carte.getScrollY());
		// A drag of header − 10 px is accepted, while a further 20 px would pass the header's
		// height and is dropped whole. For example, a 48 px header leaves scrollY at 38, not 58.
		glisser(carte, 150, 300, 150, 300 - header + 10);
		glisser(carte, 150, 300, 150, 280);
		assertEquals(header - 10, carte.getScrollY());
	}

	@Test
	public void tappingPinAndListeningReturnsPositionPlusTwo() throws Exception {
		zvMapHorsLigne a = carte();
		// Pin 5 is at index 4, so the dialog is titled m_titres.get(4), and confirming returns 6,
		// the index plus two.
		vue(a, 5).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(m_titres.get(4), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		animer();
		assertEquals(6, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void augmentedRealityResultOfOneOrMoreIsPassedBack() throws Exception {
		zvMapHorsLigne a = carte();
		a.findViewById(R.id.map_ra).performClick();
		IntentForResult ra = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(zvRA.class.getName(), ra.intent.getComponent().getClassName());
		assertArrayEquals(m_lat, ra.intent.getDoubleArrayExtra("latitudes"), 0);
		// A result of −1 from the augmented-reality screen leaves the map open, while 1 is passed
		// back as the map's own result and closes it.
		shadowOf(a).receiveResult(ra.intent, -1, null);
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(ra.intent, 1, null);
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backClosesTheScreen() throws Exception {
		zvMapHorsLigne a = carte();
		a.findViewById(R.id.map_retour).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void disabledGpsShowsNoGpsMessage() throws Exception {
		zvMapHorsLigne a = carte();
		// Turning the GPS provider off and idling shows the no_gps text as a toast.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		animer();
		assertEquals(a.getString(R.string.no_gps), ShadowToast.getTextOfLatestToast());
	}
}
