/*
 * Tests ecranAccueil, the start screen. Without mounted storage it shows a blocking dialog whose
 * single button closes the screen. On a first launch it copies the five intro files, shows the
 * help, plays the opening video and then opens the menu. On a later launch it skips the copy and
 * the help and goes from the video to the menu. A cache path that is a regular file makes the copy
 * fail, and the screen then finishes without opening anything.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ecranAccueilTest {
	/**
	 * The same cache folder the app uses on external storage.
	 */
	File cache() {
		return new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.repertoire_cache));
	}

	/** Lets the copy thread (2 s wait) hand its result to the UI thread. */
	static void attendre(ecranAccueil a, int id) throws InterruptedException {
		// Up to 100 rounds of 100 ms (10 s), idling the main looper each time, until the view is
		// visible or the screen is finishing. It returns quietly on timeout, so callers assert the
		// outcome themselves.
		for (int i = 0; i < 100 && (a.findViewById(id).getVisibility() != View.VISIBLE && !a.isFinishing()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void sansCarteUnDialogueDontLeBoutonFermeLEcran() {
		// External storage is not marked mounted in this test.
		ecranAccueil a = Robolectric.buildActivity(ecranAccueil.class).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog cannot be cancelled and shows only its neutral button.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void premierLancementCopieAideVideoPuisMenu() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as the launcher starts it: its intent flags are not pending-intent flags
		Intent lanceur = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), ecranAccueil.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ecranAccueil a = Robolectric.buildActivity(ecranAccueil.class, lanceur).setup().get();
		// RESTART_INTENT must be immutable even when the screen is started with these launcher
		// flags.
		assertTrue(ecranAccueil.RESTART_INTENT.isImmutable());
		attendre(a, R.id.aide_dl);
		for (int i = 1; i <= 5; i++)
			assertTrue(new File(cache(), "zvEtapeMedia_FR_" + i + ".aac").length() > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.aide_dl).getVisibility());

		a.findViewById(R.id.aide_dl).performClick();
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoView));
		// The opening video is read from the app's raw resources.
		assertEquals("android.resource://com.ixroza.zvGrandeGuerre/raw/video_generique", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		a.findViewById(R.id.passerGenerique).performClick();
		assertEquals(zvGrandeGuerreActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void lancementSuivantVideoSansAideEtCopieManquee() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Aides déjà présentées et intros déjà là : rien n'est recopié, la vidéo part seule.
		cache().mkdirs();
		// log.gg is written next to the cache folder, in its parent, before the launch.
		new FileWriter(new File(cache().getParentFile(), "log.gg")).append("MP=1\n").close();
		for (int i = 1; i <= 5; i++)
			new FileWriter(new File(cache(), "zvEtapeMedia_FR_" + i + ".aac")).append("x").close();
		ecranAccueil a = Robolectric.buildActivity(ecranAccueil.class).setup().get();
		attendre(a, R.id.rlVideoView);
		// Still one byte long, so the intros already present were not copied over.
		assertEquals(1, new File(cache(), "zvEtapeMedia_FR_3.aac").length());
		assertEquals(View.GONE, a.findViewById(R.id.aide_dl).getVisibility());
		// Ending the video opens the menu, as the skip button does in the previous test.
		shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
		assertEquals(zvGrandeGuerreActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Copie impossible (le dossier cache est un fichier) : l'écran se ferme sans suite.
		for (File f : cache().listFiles()) f.delete();
		cache().delete();
		cache().createNewFile();
		a = Robolectric.buildActivity(ecranAccueil.class).setup().get();
		attendre(a, R.id.rlVideoView);
		assertTrue(a.isFinishing());
		// The menu is never started when the copy fails.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
