/*
 * Robolectric tests of the map screen reached from the main menu. They click through the menu and
 * start zvMap with the intent the menu launched. They then check marker taps, dialog buttons, the
 * AR button and how result codes pass between the map, the menu and the circuit screen. Results
 * are handed over by hand with receiveResult, since Robolectric starts no real activity.
 */
package com.fenvevel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevel.scrollView.zvHorizontalScrollView;
import com.google.android.maps.MapView;
import com.ixroza.zvGrandeGuerre.Parcours;
import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.zvCircuitScroll;
import com.ixroza.zvGrandeGuerre.zvGrandeGuerreActivity;
import com.ixroza.zvGrandeGuerre.zvRA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class zvMapTest {

	private static zvMap carte(IntentForResult ouverture) {
		// setup() drives the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(zvMap.class, ouverture.intent).setup().get();
	}

	@Test
	public void carteDesCircuits() {
		zvGrandeGuerreActivity menu = Parcours.menu();
		menu.findViewById(R.id.boutonCarte).performClick();
		IntentForResult ouverture = shadowOf(menu).getNextStartedActivityForResult();
		zvMap map = carte(ouverture);

		// Overlay 1 of the map holds the markers, five here; without the camera feature the AR
		// button stays GONE.
		SelbeTroOverlay points = (SelbeTroOverlay) ((MapView) map.findViewById(R.id.zvmap)).getOverlays().get(1);
		assertEquals(5, points.size());
		assertEquals(View.GONE, map.findViewById(R.id.boutonRa).getVisibility());

		// third marker, "Écouter": position 3 comes back as 4, the menu opens that circuit
		points.onTap(2);
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog's button posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		assertTrue(map.isFinishing());
		assertEquals(4, shadowOf(map).getResultCode());
		// The map's result is handed to the menu as if the map had closed.
		shadowOf(menu).receiveResult(ouverture.intent, shadowOf(map).getResultCode(), null);
		IntentForResult circuit = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(zvCircuitScroll.class.getName(), circuit.intent.getComponent().getClassName());
		// Result code 4 becomes positionCircuit 3, one less, with idEtape -1.
		assertEquals(3, circuit.intent.getIntExtra("positionCircuit", 0));
		assertEquals(-1, circuit.intent.getIntExtra("idEtape", 0));

		// with a camera the AR button opens zvRA, whose result of 1 or more is passed back
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The feature is set before this second map is built, so this one shows the AR button.
		map = carte(ouverture);
		View ra = map.findViewById(R.id.boutonRa);
		assertEquals(View.VISIBLE, ra.getVisibility());
		ra.performClick();
		IntentForResult ouvreRa = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(zvRA.class.getName(), ouvreRa.intent.getComponent().getClassName());
		// An AR result of 1 closes the map and is passed on unchanged as its own result code.
		shadowOf(map).receiveResult(ouvreRa.intent, 1, null);
		assertTrue(map.isFinishing());
		assertEquals(1, shadowOf(map).getResultCode());
	}

	@Test
	public void retoursIgnores() {
		zvGrandeGuerreActivity menu = Parcours.menu();
		menu.findViewById(R.id.boutonCarte).performClick();
		IntentForResult ouverture = shadowOf(menu).getNextStartedActivityForResult();
		zvMap map = carte(ouverture);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

		// "Annuler" keeps the map open
		((SelbeTroOverlay) ((MapView) map.findViewById(R.id.zvmap)).getOverlays().get(1)).onTap(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(map.isFinishing());

		// AR results below 1 keep the map open; map results 0, -1 and 1 open no circuit and move no page
		map.findViewById(R.id.boutonRa).performClick();
		IntentForResult ouvreRa = shadowOf(map).getNextStartedActivityForResult();
		// RESULT_CANCELED is 0 and RESULT_OK is -1, so both are below 1.
		for (int code : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			shadowOf(map).receiveResult(ouvreRa.intent, code, null);
			assertFalse(map.isFinishing());
		}
		for (int code : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK, 1}) {
			shadowOf(menu).receiveResult(ouverture.intent, code, null);
			// null means the menu started no further activity.
			assertEquals(null, shadowOf(menu).getNextStartedActivityForResult());
		}
		zvCircuitScroll ecran = Parcours.circuit(menu, 2);
		zvHorizontalScrollView pages = (zvHorizontalScrollView) ((ViewGroup) ecran.findViewById(R.id.listeDesEtapes)).getChildAt(0);
		// The circuit screen's pager, moved to page 2, holds the state that the later map results
		// must not change.
		pages.ScrollToPage(2);
		ecran.findViewById(R.id.boutonCarte).performClick();
		Intent carteEtapes = shadowOf(ecran).getNextStartedActivityForResult().intent;
		for (int code : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK, 1}) {
			// Each of the three codes leaves the pager on page 2.
			shadowOf(ecran).receiveResult(carteEtapes, code, null);
			assertEquals(2, pages.getCurrentPage());
		}
	}
}
