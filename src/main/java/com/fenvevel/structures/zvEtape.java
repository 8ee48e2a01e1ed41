package com.fenvevel.structures;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;

import java.io.IOException;

/**
 * Une étape d'un circuit.
 */
public class zvEtape {

	public int id;
	public int numero_etape;
	public String titre;
	public double longitude;
	public double latitude;
	public double altitude;
	public int id_circuit;
	public String image;
	public String enligne;
	public String description = "";
	public String lienplayer;
	public String type = "etape";
	public int distance;

	public zvEtape() {
	}

	/**
	 * Etape lue dans le flux XML : attributs id, numero, titre et image de la balise, et l'id du
	 * circuit qui la contient.
	 */
	public zvEtape(String id, String numero_etape, String titre, String image, int id_circuit) {
		this.id = Integer.parseInt(id);
		this.numero_etape = Integer.parseInt(numero_etape);
		this.titre = titre;
		this.image = image;
		this.id_circuit = id_circuit;
	}

	/**
	 * Enregistre (ou remplace) l'étape dans la table etape.
	 */
	public void saveToDB(Context c) throws IOException {
		zvCircuitsBdd bdd = new zvCircuitsBdd(c);
		bdd.open();
		ContentValues val = new ContentValues();
		val.put("id_etape", id);
		val.put("numero_etape", numero_etape);
		val.put("nom_etape", titre);
		val.put("longitude_etape", longitude);
		val.put("latitude_etape", latitude);
		val.put("id_circuit", id_circuit);
		bdd.getBDD().insertWithOnConflict("etape", null, val, SQLiteDatabase.CONFLICT_REPLACE);
		bdd.close();
	}
}
