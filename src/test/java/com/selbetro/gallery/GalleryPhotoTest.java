/*
 * Robolectric tests of the stage photo gallery, opened for stage 05 of circuit 1, which has two
 * images. Each test builds the activity with galerie() and drives it only through its views: it
 * reads captions off the pages, swipes the HorizontalPager with synthetic touches, and clicks the
 * full-screen and close buttons. Every full-screen check reads the extra "res" on the intent the
 * click started, so the page that is showing is found through the image name it sends.
 */
package com.selbetro.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.ixroza.zvGrandeGuerre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest {

	/** Started as the gallery button of a stage page starts it: stage 05 of circuit 1 has images 01 and 02. */
	private static GalleryPhoto galerie() {
		Bundle bundle = new Bundle();
		bundle.putInt("posCircuit", 1);
		bundle.putString("numEtape", "05");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPhoto.class).putExtras(bundle);
		return Robolectric.buildActivity(GalleryPhoto.class, intent).setup().get();
	}

	private static HorizontalPager pager(GalleryPhoto a) {
		return (HorizontalPager) a.findViewById(R.id.real_view_switcher);
	}

	/**
	 * Sends a one-finger drag as down at x=de, move to x=vers, then up at x=vers, with y fixed at
	 * 100 and all three sharing one down time. When de is greater than vers the finger moves left,
	 * which is the drag that goes to the next page.
	 */
	private static void glisser(View v, float de, float vers) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, de, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, vers, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, vers, 100, 0));
	}

	/** Clicks full screen and returns the image name sent to PhotoFullscreen. */
	private static String pleinEcran(GalleryPhoto a) {
		a.findViewById(R.id.buttonFullScreen).performClick();
		// The click starts PhotoFullscreen for a result, so the intent is read from the shadow's
		// for-result queue and not from the plain started-activity queue.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoFullscreen.class.getName(), started.intent.getComponent().getClassName());
		return started.intent.getStringExtra("res");
	}

	private static String legende(View page) {
		return ((TextView) page.findViewById(R.id.photoTextView)).getText().toString();
	}

	@Test
	public void onePagePerImageWithItsCaption() throws Exception {
		zvCircuitsBdd bdd = new zvCircuitsBdd(RuntimeEnvironment.getApplication());
		bdd.open();
		SQLiteDatabase db = bdd.getBDD();
		// Removing the second image's caption before the activity is built means page 2 must show
		// an empty caption.
		db.delete("legendesPhotos", "nom = ?", new String[] { "1_05_02" });
		Cursor c = db.rawQuery("SELECT legendeFR FROM legendesPhotos WHERE nom = ?", new String[] { "1_05_01" });
		c.moveToFirst();
		String attendue = c.getString(0);
		c.close();
		bdd.close();

		HorizontalPager pager = pager(galerie());
		assertEquals(2, pager.getChildCount());
		// A non-empty expected caption keeps the next assertion from passing against a blank view.
		assertTrue(attendue.length() > 0);
		assertEquals(attendue, legende(pager.getChildAt(0)));
		assertEquals("", legende(pager.getChildAt(1)));
	}

	@Test
	public void swipeShowsNextPageAndReportsIt() {
		GalleryPhoto a = galerie();
		HorizontalPager pager = pager(a);
		glisser(pager, 250, 50);
		View page = pager.getChildAt(1);
		assertEquals(page.getLeft(), pager.getScrollX());
		// Page 1's left edge is one pager width from the start and each page exactly fills the
		// pager, so scrollX equal to the width means page 1 alone is showing; width > 0 proves the
		// pager was laid out.
		assertTrue(pager.getWidth() > 0 && page.getLeft() == pager.getWidth() && page.getWidth() == pager.getWidth() && page.getHeight() == pager.getHeight());
		assertEquals("gg_1_05_02", pleinEcran(a));
	}

	@Test
	public void fullScreenShowsThatPagesImage() {
		String res = pleinEcran(galerie());
		assertEquals("gg_1_05_01", res);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFullscreen.class).putExtra("res", res);
		PhotoFullscreen p = Robolectric.buildActivity(PhotoFullscreen.class, intent).setup().get();
		ImageView image = (ImageView) p.findViewById(R.id.photoFullscreenView);
		// Checks that the drawable was built from the raw resource of the same name as the "res"
		// extra.
		assertEquals(R.raw.gg_1_05_01, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void closeEndsTheScreen() {
		GalleryPhoto a = galerie();
		a.findViewById(R.id.bt_fermer).performClick();
		assertTrue(a.isFinishing());
	}

	/** A swipe past either end, or shorter than a quarter page, snaps back to the nearest page. */
	@Test
	public void pagerSnapsToNearestPageAtBothEnds() {
		GalleryPhoto a = galerie();
		HorizontalPager pager = pager(a);
		int largeur = pager.getWidth();
		// Dragging right on the first page goes past the start, so the pager stays at 0.
		glisser(pager, 50, 250);
		assertEquals(0, pager.getScrollX());
		glisser(pager, 250, 200);
		assertEquals(0, pager.getScrollX());
		glisser(pager, 250, 50);
		// The second left drag is made on the last page, so it goes past the end and the pager
		// stays one width in.
		glisser(pager, 250, 50);
		assertEquals(largeur, pager.getScrollX());
		assertEquals("gg_1_05_02", pleinEcran(a));
		glisser(pager, 50, 250);
		assertEquals(0, pager.getScrollX());
		assertEquals("gg_1_05_01", pleinEcran(a));
	}
}
