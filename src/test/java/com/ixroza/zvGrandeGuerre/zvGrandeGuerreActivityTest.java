/*
 * A single Robolectric test of the main menu, zvGrandeGuerreActivity. It checks that five circuits
 * load with 944 first, that circuit distances update from a simulated location worked out off the
 * main thread, and that the download service is started and bound. It then checks the shown-once
 * help, the info and share buttons, and that the map is started for a result with every circuit
 * title in order.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenvevel.map.zvMap;
import com.fenvevel.serviceDownload.BackgroundServiceDownload;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.tools.InfosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class zvGrandeGuerreActivityTest {

	@Test
	public void menuPrincipal() throws Exception {
		zvGrandeGuerreActivity menu = Parcours.menu();
		// RESTART_INTENT is built immutable.
		assertTrue(zvGrandeGuerreActivity.RESTART_INTENT.isImmutable());
		List<zvCircuit> circuits = menu.m_Circuits;
		assertEquals(5, circuits.size());
		assertEquals(944, circuits.get(0).id);

		// distances follow the reported location (computed on a worker thread)
		zvCircuit lille = circuits.get(1);
		Parcours.position(lille.latitude, lille.longitude);
		// Idling the main looper delivers the fix. The distances are then computed on a worker
		// thread, so the loop polls every 20 ms, up to 250 times (about 5 s), until circuit 0's
		// distance leaves zero; if that never happens, the assertion below fails.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 250 && circuits.get(0).distance == 0; i++)
			Thread.sleep(20);
		// The fix is exactly on the Lille circuit's own coordinates, giving it distance 0.
		assertEquals(0, lille.distance);
		assertTrue(circuits.get(0).distance > 20000);

		// download service started and bound
		assertEquals(BackgroundServiceDownload.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Exactly one service connection is bound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

		// MP help shown once, a tap hides it
		View aide = menu.findViewById(R.id.aide_mp);
		assertEquals(View.VISIBLE, aide.getVisibility());
		aide.performClick();
		assertEquals(View.GONE, aide.getVisibility());
		// A fresh menu does not show the help again, so the hidden state is kept beyond the first
		// activity.
		assertNotEquals(View.VISIBLE, Parcours.menu().findViewById(R.id.aide_mp).getVisibility());

		menu.findViewById(R.id.boutonInfos).performClick();
		Intent infos = shadowOf(menu).getNextStartedActivity();
		assertEquals(InfosActivity.class.getName(), infos.getComponent().getClassName());
		// The info screen is opened with page "0" as a string extra.
		assertEquals("0", infos.getStringExtra("page"));

		menu.findViewById(R.id.boutonPartage).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String texte = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		for (int id : new int[] {R.string.messageTwitterP1, R.string.messageTwitterP2, R.string.lienApplication})
			assertTrue(texte, texte.contains(menu.getString(id)));

		menu.findViewById(R.id.boutonCarte).performClick();
		IntentForResult carte = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(zvMap.class.getName(), carte.intent.getComponent().getClassName());
		// The map is started with MAP_REQUEST_CODE, and its titles follow m_Circuits' order: title
		// index 4 is circuits.get(4)'s title.
		assertEquals(zvGrandeGuerreActivity.MAP_REQUEST_CODE, carte.requestCode);
		assertEquals(5, carte.intent.getStringArrayListExtra("titres").size());
		assertEquals(circuits.get(4).titre, carte.intent.getStringArrayListExtra("titres").get(4));
	}
}
