/*
 * Opens the app's SQLite database and, when the file does not exist yet, fills it by running the
 * SQL script from assets. createDataBase forces that first opening and turns any failure into an
 * IOException.
 */
package com.fenvevel.sqlDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixroza.zvGrandeGuerre.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Base SQLite des circuits, créée à la première ouverture à partir du script
 * assets/grandeguerre.sql (une instruction par ligne terminée par ';').
 */
public class zvSQLiteDb extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private static final String SCRIPT = "grandeguerre.sql";

	private final Context m_context;

	public zvSQLiteDb(Context context) {
		super(context, context.getString(R.string.nom_database), null, VERSION);
		m_context = context;
	}

	/**
	 * Crée la base et la remplit si elle n'existe pas encore.
	 */
	public void createDataBase() throws IOException {
		try {
			// Opening the database is what makes SQLiteOpenHelper call onCreate when the database
			// is new.
			getReadableDatabase().close();
		} catch (RuntimeException e) {
			throw new IOException("Base " + getDatabaseName() + " impossible à créer", e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(m_context.getAssets().open(SCRIPT), "UTF-8"));
			StringBuilder instruction = new StringBuilder();
			String ligne;
			while ((ligne = br.readLine()) != null) {
				// Only lines whose very first characters are "--" count as comments.
				if (ligne.trim().length() == 0 || ligne.startsWith("--"))
					continue;
				instruction.append(ligne).append('\n');
				// A statement may span several lines and runs at the first line ending in ';';
				// text after the last ';' is never run.
				if (ligne.trim().endsWith(";")) {
					db.execSQL(instruction.toString());
					instruction.setLength(0);
				}
			}
			br.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
