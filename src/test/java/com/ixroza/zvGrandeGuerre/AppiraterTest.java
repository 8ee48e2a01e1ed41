/*
 * Tests the rating prompt that Appirater.appLaunched shows from the main menu, with the launch and
 * day thresholds read from string resources. Each menu() builds the main activity and counts as
 * one launch, while lancer calls appLaunched directly and counts the dialogs it adds. vieillir
 * moves the stored first-launch time back by the day threshold so the time condition holds. The
 * tests check when the prompt appears and how the rate, later and no buttons affect later prompts.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevel.serviceDownload.BackgroundServiceDownload;
import com.sbstrm.appirater.Appirater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppiraterTest {
	Context app = RuntimeEnvironment.getApplication();
	int lancements = Integer.parseInt(app.getString(R.string.launches_until_prompt));
	/**
	 * days_until_prompt in milliseconds: 2 days, for example, give 2 × 86,400,000 = 172,800,000
	 * ms.
	 */
	long jours = Long.parseLong(app.getString(R.string.days_until_prompt)) * 24 * 60 * 60 * 1000;

	@Before
	public void service() {
		// Le menu principal se lie au service de téléchargement : Robolectric a besoin de son binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundServiceDownload.class),
				Robolectric.buildService(BackgroundServiceDownload.class).create().get().onBind(null));
	}

	Activity menu() {
		return Robolectric.buildActivity(zvGrandeGuerreActivity.class).setup().get();
	}

	/** Recule la date du premier lancement de days_until_prompt jours. */
	void vieillir() {
		SharedPreferences prefs = app.getSharedPreferences("appirater", 0);
		// Subtracting from the stored time makes the first launch look that many days older.
		prefs.edit().putLong("premier_lancement", prefs.getLong("premier_lancement", 0) - jours).commit();
	}

	/** Lance n fois ; rend le nombre de demandes affichées. */
	int lancer(Activity a, int n) {
		int avant = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < n; i++) Appirater.appLaunched(a);
		return ShadowDialog.getShownDialogs().size() - avant;
	}

	@Test
	public void demandeAuNiemeLancementDuMenuPuisNoterOuvreLeMarche() {
		// This is launch 1, and the loop adds launches 2 to lancements − 1, so the next menu() is
		// exactly launch number lancements.
		Activity a = menu();
		vieillir();
		for (int i = 2; i < lancements; i++) a = menu();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		a = menu();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Rate opens the store page for the app's package, and after that no number of launches
		// brings the prompt back.
		d.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.ixroza.zvGrandeGuerre",
				shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(0, lancer(a, 2 * lancements));
	}

	@Test
	public void joursPlusTardEtNon() {
		Activity a = menu();
		// Assez de lancements mais pas assez de jours : pas de demande.
		assertEquals(0, lancer(a, lancements));
		vieillir();
		assertEquals(1, lancer(a, 1));
		// Plus tard : le compte repart de zéro, lancements et jours.
		ShadowDialog.getLatestDialog().findViewById(R.id.rateLater).performClick();
		// Later resets the count. With lancements = 5: this launch is the first of the new count,
		// the next three bring it to 4, and the one after is the fifth, which prompts.
		assertEquals(0, lancer(a, 1));
		vieillir();
		assertEquals(0, lancer(a, lancements - 2));
		assertEquals(1, lancer(a, 1));
		// Non : plus jamais.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(0, lancer(a, 2 * lancements));
	}
}
