/*
 * Serves search suggestions to the Android search framework as a read-only content provider.
 * onCreate prepares a zvSQLiteDb helper; each suggestion query then opens the database, runs a
 * name search on the circuits table and closes it again. The matching rows are copied into an
 * in-memory MatrixCursor, so the result outlives the closed database. Shortcut-refresh requests
 * get a null cursor, and every write operation throws.
 */
package com.fenvevel.sqlDatabase;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * Itérêt: Par défaut lorsque l'on tape une recherche, il n'y a pas d'auto-completion.
 * N.B: android.app.SearchManager;
 * Ce Content_provider existe pour résoudre ce problème
 */

public class zvSearchDb extends ContentProvider
{
	/**
	 * Used as the authority in all four URI patterns, so changing it changes which URIs match.
	 */
	public static String AUTHORITY = "dictionnaire";
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	/**
	 * Static fields initialise in textual order, so AUTHORITY and the codes above must stay
	 * declared before this line or the matcher would register a null authority.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	/**
	 * Order must match the array built in columnValuesOfWord: row id, circuit name, description,
	 * then the circuit id as intent data.
	 */
	private static final String[] COLUMNS = {"_id",
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA};
	private SQLiteDatabase m_bdd;
	private zvSQLiteDb maBase;

	private static UriMatcher buildUriMatcher()
	{
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);

		return matcher;
	}

	/**
	 * m_bdd is valid only between this call and closeBdd, which getSuggestions pairs around each
	 * query.
	 */
	public void openBdd()
	{		
		this.m_bdd = maBase.getWritableDatabase();
	}

	public void closeBdd()
	{
		m_bdd.close();
	}

	@Override
	public boolean onCreate()
	{
		Log.d("MyLogs", "onCreate Content Provider");

		try
		{
			// If createDataBase throws, the stack trace is printed and onCreate still returns
			// true.
			maBase = new zvSQLiteDb(getContext());
			maBase.createDataBase();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The search text travels only in the URI path, so any caller-supplied filter or ordering
		// is rejected.
		if (!TextUtils.isEmpty(selection))
			throw new IllegalArgumentException("selection not allowed for " + uri);

		if (selectionArgs != null && selectionArgs.length != 0)
			throw new IllegalArgumentException("selectionArgs not allowed for " + uri);

		if (!TextUtils.isEmpty(sortOrder))
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);

		Cursor cursor;

		switch (sURIMatcher.match(uri))
		{

			case SEARCH_SUGGEST:
			{
				String query;
				// For example, a URI ending in search_suggest_query/Ver yields "ver"; a bare path
				// yields null, later treated as an empty string.
				if (uri.getPathSegments().size() > 1)
					query = uri.getLastPathSegment().toLowerCase();
				else
					query = null;
				cursor = getSuggestions(query, projection);

				break;
			}

			// No shortcut data is kept, so refresh requests receive null.
			case SHORTCUT_REFRESH:
				cursor = null;
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return cursor;
	}

	/**
	 * Fonction utilisée pour garnir le dictionnaire
	 * @param query texte recherché, en minuscules
	 * @return cursor.
	 */
	private Cursor getSuggestions(String query, String[] projection)
	{
		Log.d("MyLogs", "getSuggestions");

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		int identifiant=0;

		Cursor c;

		if (query == null)
			query = "";

		openBdd();

		//recherche en début de nom pour les saisies courtes, n'importe où sinon
		if (query.length()<3)
		{
			// An input of "ve" becomes "ve%", while "verdun" becomes "%verdun%"; both are capped
			// at 20 rows, and an empty query matches any name.
			c = m_bdd.query("circuits", new String[] {"id" , "nom", "description"}, "nom LIKE ?", new String[] {query+"%"}, null, null, null, "20");
		}
		else
			c = m_bdd.query("circuits", new String[] {"id" , "nom", "description"}, "nom LIKE ?", new String[] {"%"+query+"%"}, null, null, null, "20");
		//Si aucun élément n'a été retourné dans la requête

		if (c.moveToFirst())
		{
			do
			{
				// The _id is a running counter 0, 1, 2 and not the circuit id, which is passed as
				// text in the intent-data column.
				cursor.addRow(columnValuesOfWord(identifiant, c.getString(1), c.getString(2), String.valueOf(c.getInt(0))));
				identifiant++;
			}
			while (c.moveToNext());
		}

		c.close();
		closeBdd();

		return cursor;
	}

	private Object[] columnValuesOfWord(long identifiant, String nom, String description, String intent)
	{
		return new Object[]{ identifiant,nom, description, intent };
	}

	/**
	 * This method is required in order to query the supported types
	 * @return the MIME type for the given Uri.
	 */
	@Override
	public String getType(Uri uri)
	{
		switch (sURIMatcher.match(uri))
		{
			case SEARCH_SUGGEST:
				return SearchManager.SUGGEST_MIME_TYPE;
			case SHORTCUT_REFRESH:
				return SearchManager.SHORTCUT_MIME_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// The provider only answers queries, so every change request fails.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();		
	}
}
