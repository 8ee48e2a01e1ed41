/*
 * Robolectric tests for the zvBoussole screen. demarrer builds the extras for a single place at
 * latitude 49, longitude 2, with video id 944, and launches the screen through zvRATest's
 * launcher; zvRATest.placer feeds it GPS fixes and orientation. The tests check four things: the
 * single label; that reaching the place or pressing the info button starts zvEcranVideo (checked
 * by videoLancee); the result codes of the map and exit buttons; and the 30 m proximity threshold.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.fenvevel.ar.ARSphericalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class zvBoussoleTest {
	/** Starts zvBoussole with the extras of zvEtapeView's video button: one place, at (49, 2). */
	static zvBoussole demarrer() {
		Bundle b = new Bundle();
		b.putInt("idVideo", 944);
		ArrayList<String> titres = new ArrayList<String>();
		titres.add("Fort");
		b.putStringArrayList("titres", titres);
		b.putDoubleArray("longitudes", new double[] {2});
		b.putDoubleArray("latitudes", new double[] {49});
		// A one-element array holds a single zero altitude, so every extra array has the same
		// length as the one title.
		b.putDoubleArray("altitudes", new double[1]);
		b.putCharArray("titre", "Fort".toCharArray());
		return (zvBoussole) zvRATest.demarrer(zvBoussole.class, b);
	}

	/**
	 * Checks what every way of leaving for the video must leave behind: the screen is finishing,
	 * the next started activity is zvEcranVideo carrying idVideo 944, and LocationManager has no
	 * registered update listeners, so location updates were removed on the way out.
	 */
	static void videoLancee(zvBoussole a) {
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(zvEcranVideo.class.getName(), i.getComponent().getClassName());
		assertEquals(944, i.getIntExtra("idVideo", -1));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unLabelPourLEtape() {
		ArrayList<View> labels = zvRATest.enfants(demarrer().theLayout, ARSphericalView.class);
		assertEquals(1, labels.size());
		assertEquals("Fort", ((ARSphericalView) labels.get(0)).getText().toString());
		// a quarter of the screen wide, four times that tall, once laid out
		assertEquals(labels.get(0).getWidth() * 4, labels.get(0).getHeight());
		assertTrue(labels.get(0).getHeight() > 0);
	}

	@Test
	public void presDuLieuOuInfosLanceLaVideo() {
		zvBoussole a = demarrer();
		// A fix at latitude 49 with longitude 2 puts the user exactly on the place, zero metres
		// away, which is inside the threshold.
		zvRATest.placer(49, 0, -90);
		videoLancee(a);

		a = demarrer();
		a.findViewById(R.id.btnArInfosBoussole).performClick();
		videoLancee(a);
	}

	@Test
	public void carteEtSortie() {
		zvBoussole a = demarrer();
		a.findViewById(R.id.boutonMap).performClick();
		assertTrue(a.isFinishing());
		// The map button finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		a = demarrer();
		a.findViewById(R.id.boutonExit).performClick();
		assertTrue(a.isFinishing());
		// The exit button finishes with RESULT_CANCELED instead, and unlike the video paths it
		// starts nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void seuilDeProximite() {
		// 0.00028° of latitude is about 31 m, 0.00026° about 29 m: the threshold is 30 m.
		zvBoussole a = demarrer();
		// The order matters: the far fix must come first so the open screen can be checked,
		// because the near fix finishes it.
		zvRATest.placer(49.00028, 0, -90);
		assertFalse(a.isFinishing());
		zvRATest.placer(49.00026, 0, -90);
		assertTrue(a.isFinishing());
	}
}
