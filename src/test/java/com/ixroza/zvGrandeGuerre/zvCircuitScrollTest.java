/*
 * Robolectric tests for zvCircuitScroll, opened through the Parcours helpers. ecranDuCircuit
 * covers page 0 and the intro player, the stage buttons, menu and back navigation, sharing, the
 * map result and home. sonDesEtapes and leCurseurDeplaceLeSon cover stage audio. The stage pages
 * are the children of m_hsv's first child: the page at index n shows etapes.get(n - 1). Any
 * ShadowMediaPlayer media info or cached file must be registered before scrolling to a page,
 * because the source is chosen when the page is reached.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvevel.map.zvMap;
import com.fenvevel.scrollView.zvHorizontalScrollView;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.zvTools;
import com.selbetro.cartehorsligne.zvMapHorsLigne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class zvCircuitScrollTest {

	@Test
	public void ecranDuCircuit() {
		zvGrandeGuerreActivity menu = Parcours.menu();
		zvCircuitScroll ecran = Parcours.circuit(menu, 2);
		zvHorizontalScrollView pages = ecran.m_hsv;

		// page 0: only circuit 2's panel
		for (int position = 1; position <= 5; position++)
			assertEquals(position == 2 ? View.VISIBLE : View.GONE, ecran.findViewById(ids.circuits.get(position).get(0)).getVisibility());
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.aide_c2).getVisibility());

		// the intro plays at once; play/pause toggles it
		View mini = ecran.findViewById(R.id.boutonPlayPauseMini);
		assertTrue(mini.isSelected());
		mini.performClick();
		assertFalse(mini.isSelected());
		mini.performClick();
		assertTrue(mini.isSelected());

		// a stage button opens its page and stops the sound
		ecran.findViewById(ids.circuits.get(2).get(3)).performClick();
		// The fourth id of circuit 2's list opens page 3. The scroll offset is exactly three page
		// widths, so pages are laid out edge to edge.
		assertEquals(3, pages.getCurrentPage());
		assertEquals(3 * pages.getWidth(), pages.getScrollX());
		assertFalse(mini.isSelected());

		ecran.findViewById(R.id.boutonMenu).performClick();
		// The menu button scrolls back to page 0.
		assertEquals(0, pages.getScrollX());
		pages.ScrollToPage(4);
		// Back from a stage page returns to page 0 rather than closing the screen.
		ecran.onBackPressed();
		assertEquals(0, pages.getCurrentPage());
		assertFalse(ecran.isFinishing());

		ecran.findViewById(R.id.boutonPartage).performClick();
		Intent partage = shadowOf(ecran).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// For circuit position 2, the share text contains the entry at index 1 of dans_ville.
		assertTrue(partage.getStringExtra(Intent.EXTRA_TEXT).contains(ecran.getResources().getStringArray(R.array.dans_ville)[1]));

		// map of circuit 945; its result 4 shows page 3
		ecran.findViewById(R.id.boutonCarte).performClick();
		IntentForResult carte = shadowOf(ecran).getNextStartedActivityForResult();
		assertEquals(zvMap.class.getName(), carte.intent.getComponent().getClassName());
		assertEquals(10, carte.intent.getStringArrayListExtra("titres").size());
		// Map result 4 leads to page 3: the page shown is the result minus one.
		shadowOf(ecran).receiveResult(carte.intent, 4, null);
		assertEquals(3, pages.getCurrentPage());

		ecran.findViewById(R.id.boutonHome).performClick();
		assertTrue(ecran.isFinishing());

		// the C2 help only once; circuit 944 has the offline map
		assertNotEquals(View.VISIBLE, Parcours.circuit(menu, 2).findViewById(R.id.aide_c2).getVisibility());
		ecran = Parcours.circuit(menu, 1);
		ecran.findViewById(R.id.boutonCarte).performClick();
		assertEquals(zvMapHorsLigne.class.getName(), shadowOf(ecran).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// With no stage page open, back finishes the screen.
		ecran.onBackPressed();
		assertTrue(ecran.isFinishing());
	}

	@Test
	public void sonDesEtapes() throws IOException {
		zvCircuitScroll ecran = Parcours.circuit(Parcours.menu(), 1);
		zvHorizontalScrollView pages = ecran.m_hsv;
		List<zvEtape> etapes = ecran.m_circuit.etapes;
		View grand = ecran.findViewById(R.id.boutonPlayPause);
		ProgressBar attente = ecran.findViewById(R.id.playPauseWaiting);

		// a stage without cached file plays its stream; the large player, seek bar and times follow it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(etapes.get(1).lienplayer), new ShadowMediaPlayer.MediaInfo(200000, 500));
		pages.ScrollToPage(2);
		assertEquals(View.VISIBLE, ecran.findViewById(R.id.largePlayerView).getVisibility());
		assertEquals(View.INVISIBLE, ecran.findViewById(R.id.miniPlayerView).getVisibility());
		grand.performClick();
		assertTrue(grand.isSelected());
		// The waiting spinner stays shown while the stream prepares.
		assertEquals(View.VISIBLE, attente.getVisibility());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, attente.getVisibility());
		// Index 2 of the inner group is the page showing etapes.get(1).
		zvEtapeView page = (zvEtapeView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(2);
		assertEquals("3:20", ((TextView) page.findViewById(R.id.playerTotalTime)).getText().toString());
		assertEquals("0:03", ((TextView) page.findViewById(R.id.playerCurrentTime)).getText().toString());
		assertEquals(200000, page.m_seekBar.getMax());
		assertEquals(3, page.m_seekBar.getProgress() / 1000);

		// the file cached by the download service wins over the stream, and plays to its end
		zvEtape etape = etapes.get(2);
		// The cached file is named by the md5 of "zvEtapeMedia_FR_" + stage id + ".mp3" inside
		// Parcours.cache(). It exists with a 2000 ms length before page 3 is reached, so 3 s of
		// idle time play it to its end and the button is deselected again.
		File fichier = new File(Parcours.cache(), zvTools.md5("zvEtapeMedia_FR_" + etape.id + ".mp3"));
		fichier.createNewFile();
		Parcours.son(fichier.getPath(), 2000);
		pages.ScrollToPage(3);
		assertFalse(grand.isSelected());
		// playPauseMedia returns true when it starts playback.
		assertTrue(pages.playPauseMedia());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(grand.isSelected());

		// a stream that cannot be opened does not play
		ShadowMediaPlayer.addException(DataSource.toDataSource(etapes.get(3).lienplayer), new IOException("hors ligne"));
		pages.ScrollToPage(4);
		assertFalse(pages.playPauseMedia());
		assertFalse(grand.isSelected());

		// a swipe snaps to the nearest page
		pages.scrollTo((int) (5.6 * pages.getWidth()), 0);
		pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(6, pages.getCurrentPage());
	}

	@Test
	public void leCurseurDeplaceLeSon() {
		zvCircuitScroll ecran = Parcours.circuit(Parcours.menu(), 1);
		zvHorizontalScrollView pages = ecran.m_hsv;
		// Registers a 100000 ms length for stage 1's stream, so half the bar is 50 s.
		Parcours.son(ecran.m_circuit.etapes.get(1).lienplayer, 100000);
		pages.ScrollToPage(2);
		zvEtapeView page = (zvEtapeView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(2);
		SeekBar curseur = page.m_seekBar;

		// a tap on the bar before the sound is prepared does nothing
		ecran.findViewById(R.id.boutonPlayPause).performClick();
		// The first press starts preparing. The tap lands before the sound is prepared, and the
		// time after 4 s still shows "0:03", so the seek was dropped.
		tape(curseur, 0.5f);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("0:03", page.m_tempsCourant.getText().toString());

		// once it plays, the sound moves to where the bar is dragged, and goes on from there
		tape(curseur, 0.5f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(50, curseur.getProgress() / 1000);
		assertEquals("0:50", page.m_tempsCourant.getText().toString());
	}

	/**
	 * x is placed inside the track, between the paddings. For example, a width of 300 with 16 px
	 * padding on each side and part 0.5 gives 16 + 0.5 × 268 = 150. DOWN then UP at the same x
	 * makes a tap with no drag.
	 */
	private static void tape(SeekBar curseur, float part) {
		float x = curseur.getPaddingLeft() + part * (curseur.getWidth() - curseur.getPaddingLeft() - curseur.getPaddingRight());
		curseur.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		curseur.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}
}
