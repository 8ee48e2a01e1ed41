package com.fenvevel.structures;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Un circuit : ses coordonnées, ses étapes et l'état de son téléchargement.
 */
public class zvCircuit {

	public int id;
	public String titre;
	public double longitude;
	public double latitude;
	public double altitude;
	public String url;
	public String image;
	public String enligne;
	public String description;
	public String favori = "N";
	public String enregistre = "N";
	public Date jour;
	public String type = "circuit";
	public int posPOIVideo;
	public int distance;
	public List<zvEtape> etapes = new ArrayList<zvEtape>();

	// état du téléchargement, tenu par le service
	public int itemsATelecharger;
	public int itemsTelecharges;
	public RemoteViews downloadView;
	public Notification downloadNotification;

	public zvCircuit() {
	}

	/**
	 * Circuit lu dans le flux XML : attributs id, titre, url, image et enligne de la balise.
	 */
	public zvCircuit(String id, String titre, String url, String image, String enligne) {
		this.id = Integer.parseInt(id);
		this.titre = titre;
		this.url = url;
		this.image = image;
		this.enligne = enligne;
	}

	/**
	 * Enregistre (ou remplace) le circuit dans la table circuit.
	 */
	public void saveToDB(Context c) throws IOException {
		zvCircuitsBdd bdd = new zvCircuitsBdd(c);
		bdd.open();
		ContentValues val = new ContentValues();
		val.put("id_circuit", id);
		val.put("nom_circuit", titre);
		val.put("longitude_circuit", longitude);
		val.put("latitude_circuit", latitude);
		val.put("enregistre", enregistre);
		val.put("pos_poi_video", posPOIVideo);
		val.put("favori", favori);
		bdd.getBDD().insertWithOnConflict("circuit", null, val, SQLiteDatabase.CONFLICT_REPLACE);
		bdd.close();
	}
}
