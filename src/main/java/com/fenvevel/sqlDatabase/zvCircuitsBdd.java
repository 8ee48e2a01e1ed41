package com.fenvevel.sqlDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.ixroza.zvGrandeGuerre.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pour la Grande Guerre
 * Contient un Objcet SQLiteDataBase permettant d'interroger le ou les fichiers SQLite contenant les circuits.
 * Extends Object
 */

public class zvCircuitsBdd
{
	/**
	 * Null until open() is called, and unusable after close(); every query and update method below
	 * relies on open() having been called first.
	 */
	private SQLiteDatabase m_bdd;

	private zvSQLiteDb maBase;

	Context m_context;

	/**
	 * The database file is prepared by createDataBase() before anything can open it. An
	 * IOException from that step leaves no usable object.
	 */
	public zvCircuitsBdd(Context context) throws IOException
	{
		maBase = new zvSQLiteDb(context);
		maBase.createDataBase();
		m_context=context;
	}

	public void open()
	{		
		//on ouvre la base de données en écriture
		m_bdd = maBase.getWritableDatabase();
	}

	public void close()
	{
		//on ferme l'accès à la BDD
		m_bdd.close();
	}

	public SQLiteDatabase getBDD()
	{
		return m_bdd;
	}

	/**
	 * Only id_circuit is written. SQLiteDatabase.insert returns the new row id, or -1 if the
	 * insert fails.
	 */
	public long insertCircuit(zvCircuit circuit)
	{
		ContentValues val = new ContentValues();
		val.put("id_circuit", circuit.id);
		return m_bdd.insert("circuit", null, val);
	}

	public int updateCircuit(int id, zvCircuit circ)
	{
		ContentValues val = new ContentValues();

		val.put("id_circuit", circ.id);

		return m_bdd.update("circuit", val, "id_circuit = " + id, null);
	}

	public List<zvCircuit> getCircuits()
	{
		Cursor c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, null, null, null, null, null);

		return cursorToCircuit(c);
	}

	public List<zvCircuit> getCircuitsFavoris()
	{
		Cursor c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, "favori='O'", null, null, null, null);
		Log.d("MyLogs", "FAVORIS="+c.getCount());
		return cursorToCircuit(c);
	}

	public List<zvCircuit> getCircuitsWithQuery(String nom)
	{
		Cursor c;

		//recherche en début de nom pour les saisies courtes, n'importe où sinon
		if (nom.length()<3)
		{
			// Inputs of 0 to 2 characters match the start of the name ("ab" becomes "ab%"). Longer
			// inputs match anywhere ("arr" becomes "%arr%"). Either way at most 20 rows come back.
			c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, "nom_circuit LIKE ?", new String[] {nom+"%"}, null, null, null, "20");
		}
		else
			c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, "nom_circuit LIKE ?", new String[] {"%"+nom+"%"}, null, null, null, "20");

		return cursorToCircuit(c);
	}

	public zvCircuit getCircuit(int id)
	{
		Cursor c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, "id_circuit = " + id, null, null, null, null);
		//Si aucun élément n'a été retourné dans la requête, on renvoie null

		if (c.moveToFirst() == false || c.getCount()==0)
		{
			c.close();
			return null;
		}
		else
			return cursorToCircuit(c).get(0);
	}

	public zvCircuit getCircuitFromPos(int pos)
	{
		// Looks the circuit up by SQLite rowid, not by id_circuit. The two values can differ.
		Cursor c = m_bdd.query("circuit", new String[] {"id_circuit" , "nom_circuit", "longitude_circuit", "latitude_circuit" , "enregistre", "pos_poi_video"}, "rowid = " + pos, null, null, null, null);
		//Si aucun élément n'a été retourné dans la requête, on renvoie null

		if (c.moveToFirst() == false || c.getCount()==0)
		{
			c.close();
			return null;
		}
		else
			return cursorToCircuit(c).get(0);
	}

	public void setCircuitFavoris(int id, boolean favori)
	{
		ContentValues valeurs = new ContentValues();

		if (favori==true)
			valeurs.put("favori", "O");
		else
			valeurs.put("favori", "N");

		m_bdd.update("circuit", valeurs, "id_circuit=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Resets every circuit row to 'N'.
	 */
	public void clearEnregistre()
	{
		ContentValues valeurs = new ContentValues();

		valeurs.put("enregistre", "N");

		m_bdd.update("circuit", valeurs, null, null);
	}

	public void setCircuitEnregistre(int id, boolean enregistre)
	{
		ContentValues valeurs = new ContentValues();

		if (enregistre==true)
			valeurs.put("enregistre", "O");
		else
			valeurs.put("enregistre", "N");

		m_bdd.update("circuit", valeurs, "id_circuit=?", new String[] { String.valueOf(id) });
	}

	public String getLegendePhoto(String nomPhoto, String langage)
	{
		String legende=null;
		Cursor c = m_bdd.query("legendesPhotos", new String[] {"legende"+langage}, "nom = ?", new String[] { String.valueOf(nomPhoto) }, null, null, null);

		//Si aucun élément n'a été retourné dans la requête, on renvoie null

		if (c.moveToFirst() && c.getCount()!=0)
		{
			legende=c.getString(0);
		}

		c.close();
		return legende;
	}

	/**
	 * Every statement sets fixed values, so running this more than once leaves the same result.
	 */
	public void updateBDD()
	{
		//correction des coordonnées de POI du Pas de Calais
		m_bdd.execSQL("UPDATE etape SET latitude_etape = 50.35032, longitude_etape = 2.692356 WHERE id_etape = 9295");
		m_bdd.execSQL("UPDATE etape SET latitude_etape = 50.37156, longitude_etape = 2.771333 WHERE id_etape = 9297");
		m_bdd.execSQL("UPDATE etape SET latitude_etape = 50.2806, longitude_etape =  2.78298 WHERE id_etape = 9300");

		Log.d("MyLogs", "Actualisation des latitudes, longitudes des POI du Pas de Calais OK");
	}

	public List<zvEtape> getEtapes(int id_circuit)
	{
		Log.d("MyLogs", "getEtapes IN");

		// The first pass reads only id and numero_etape. cursorToEtapesFull later fills these same
		// objects by position, so both queries must return the same rows in the same order.
		Cursor c = m_bdd.query("etape", new String[] {"id_etape", "numero_etape"}, "id_circuit = " + id_circuit, null, null, null, null);
		List<zvEtape> myListEtapes=cursorToEtapes(c);

		//On génère les etapes
		if (myListEtapes.size()==0)
			return cursorToEtapesFull(null, null); //pas d'étape pour ce circuit
		else
		{
			Cursor c1 = m_bdd.query("etape", new String[] {"id_etape", "nom_etape", "longitude_etape", "latitude_etape", "id_circuit"}, "id_circuit = " + id_circuit, null, null, null, null);
			Log.d("MyLogs", "getEtapes OUT");
			return cursorToEtapesFull(c1, myListEtapes);
		}
	}

	/**
	 * Column indexes follow the callers' projection: id, name, longitude, latitude, enregistre,
	 * pos_poi_video. The cursor is closed here, and an empty cursor gives an empty list.
	 */
	private List<zvCircuit> cursorToCircuit(Cursor c)
	{
		//Creation d'une liste
		List<zvCircuit> myList=new ArrayList<zvCircuit>();

		//On s'assure qu'il y ait bien un circuit
		if (c.moveToFirst())
		{
			do
			{
				//Création d'un circuit
				zvCircuit circuit =new zvCircuit();

				circuit.id = c.getInt(0);

				circuit.titre = c.getString(1);
				circuit.longitude = c.getDouble(2);
				circuit.latitude = c.getDouble(3);

				circuit.altitude=0;

				circuit.url="";
				circuit.image="";
				circuit.enligne="";
				circuit.description="";
				// Always "N" here, whatever the favori column holds.
				circuit.favori="N";
				circuit.enregistre = c.getString(4);

				// A null enregistre column is read as "N", so callers never see null.
				if (circuit.enregistre==null)
					circuit.enregistre="N";

				// 1 January 2000: the deprecated constructor counts years from 1900 and months from 0.
				circuit.jour=new Date(100,0,1,0,0,0);
				circuit.type="circuit";
				circuit.posPOIVideo=c.getInt(5);

				//Ajout du circuit a la liste
				myList.add(circuit);
			}
			while (c.moveToNext());
		}

		c.close();
		return myList;
	}

	private List<zvEtape> cursorToEtapes(Cursor c)
	{
		List<zvEtape> myList=new ArrayList<zvEtape>();

		if (c.moveToFirst())
		{
			do
			{
				//Création d'une étape
				zvEtape etape =new zvEtape();
				etape.id = c.getInt(0);
				etape.numero_etape = c.getInt(1);
				//Ajout de l'étape a la liste
				myList.add(etape);
			}
			while (c.moveToNext());
		}

		c.close();
		return myList;
	}

	/**
	 * Objects from myListEtapes are reused, which keeps their numero_etape. If c has more rows
	 * than the list, get(position) throws IndexOutOfBoundsException.
	 */
	private List<zvEtape> cursorToEtapesFull(Cursor c,List<zvEtape> myListEtapes)
	{
		Log.d("MyLogs", "cursorToEtapesFull IN");
		//Creation d'une liste
		List<zvEtape> myList=new ArrayList<zvEtape>();

		//On s'assure qu'il y ait bien une étape
		int position=0;
		if (c!=null)
			if (c.moveToFirst())
			{
				do
				{
					zvEtape etape =myListEtapes.get(position);
					position++;
					etape.id = c.getInt(0);
					etape.titre = c.getString(1);
					etape.longitude = c.getDouble(2);
					etape.latitude = c.getDouble(3);
					etape.id_circuit = c.getInt(4);
					etape.altitude=0;
					etape.image="";
					etape.enligne="";
					etape.description=(etape.longitude>0 && etape.latitude>0) ? "etape" : "";

					// The path uses the app's langue string, the step id and its number. For
					// example, id 9295 and number 3 end in "/9295/etape-3.mp3".
					etape.lienplayer="http://www.audioguide-host.example/partenaire/ETAPE/FLUXXMLPLAYER/"+m_context.getString(R.string.langue)+"/GRANDEGUERRE/"+etape.id+"/etape-"+etape.numero_etape+".mp3";

					etape.type="etape";

					//Ajout de l'étape à la liste
					myList.add(etape);
				}
				while (c.moveToNext());
			}

		if (c!=null)
			c.close();

		Log.d("MyLogs", "cursorToEtapesFull OUT");

		return myList;
	}
}
