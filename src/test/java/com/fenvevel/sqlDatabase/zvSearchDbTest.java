/*
 * Queries the app's search suggestion provider through a ContentResolver. The text to find is the
 * last segment of a search_suggest_query URI, and each row gives a circuit's name and id in
 * SearchManager's suggestion columns. The provider rejects a selection, selection arguments, a
 * sort order or any other path with an IllegalArgumentException.
 */
package com.fenvevel.sqlDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class zvSearchDbTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri recherche = Uri.parse("content://dictionnaire/search_suggest_query/VIMY");

	@Test
	public void suggereLesCircuitsDontLeNomContientLeTexte() {
		Cursor c = resolver.query(recherche, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The upper-case query VIMY still finds this name, so the match ignores case.
		assertEquals("Arras, Vimy et Notre-Dame-de-Lorette", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("944", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
	}

	@Test
	public void refuseSelectionArgumentsTriEtUriInconnue() {
		refuse(recherche, "nom = ?", null, null);
		refuse(recherche, null, new String[] {"Vimy"}, null);
		refuse(recherche, null, null, "nom");
		refuse(Uri.parse("content://dictionnaire/circuits"), null, null, null);
	}

	/**
	 * Passes only when query throws IllegalArgumentException. A returned cursor reaches fail, and
	 * any other exception also fails the test.
	 */
	private void refuse(Uri uri, String selection, String[] args, String tri) {
		try {
			resolver.query(uri, null, selection, args, tri);
			fail("accepté : " + uri + " " + selection + " " + tri);
		} catch (IllegalArgumentException attendu) {
		}
	}
}
