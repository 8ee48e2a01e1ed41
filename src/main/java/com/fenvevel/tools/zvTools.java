/*
 * Gives an MD5 hex digest of a string's UTF-8 bytes and a once-per-window help flag kept in
 * log.gg, a text file in a directory on external storage. presenterAide reads lines of the form
 * name=value, turns the requested window's 0 into 1 and rewrites the file. It returns false when
 * that help had not been shown yet, and also on the first call, which creates the file.
 */
package com.fenvevel.tools;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixroza.zvGrandeGuerre.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class zvTools {

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10, so 0x0A gives "0a" instead of "a" and the 16-byte digest
			// always gives 32 characters.
			if ((b & 0xFF) < 0x10) hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}


    public static boolean presenterAide(String fenetre, Context context) {
	boolean dejaPresente = true; 
	Log.d("HG", "fenetre : "+fenetre);
	String nomFichier = "log.gg";
	try {
	Log.d("HG", "fenetre : "+fenetre);
	File root = new File(android.os.Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.repertoire_main));
	File fichierAide = new File(root, nomFichier);
	Log.d("HG", "fichier existe ? "+fichierAide.exists());
	if (fichierAide.exists()) {
	    Log.i("HG", "Fichier existe on cherche la valeur pour " + fenetre);
	    BufferedReader br = new BufferedReader(new FileReader(fichierAide));
	    String tmp;
	    StringBuilder nouveauContenu = new StringBuilder("");
	    while ((tmp = br.readLine()) != null) {
		// Blank lines are skipped, so they are dropped from the rewritten file.
		if (!tmp.equalsIgnoreCase("")) {
		    Log.d("HG", tmp);
		    String[] data = tmp.split("=");
		    // A line with no '=' makes data[1] throw, which the catch below only logs, so the file
		    // is then not rewritten.
		    if (data[0].equalsIgnoreCase(fenetre) && data[1].equalsIgnoreCase("0")) { //aide pas encore presentee
			dejaPresente = false;
			nouveauContenu.append(fenetre+"=1\n");
		    } else {
			nouveauContenu.append(tmp);
	    		nouveauContenu.append('\n');
		    }
		}
	    }
	    br.close();
	    Log.d("HG", "Nouveau contenu : "+nouveauContenu);
	    FileWriter writer = new FileWriter(fichierAide);
	    writer.append(nouveauContenu);
	    writer.flush();
	    writer.close();
	    
	} else {
	    Log.i("HG", "Fichier n'existe pas on le crée");
	    fichierAide.createNewFile();
	    // On first run every window is written as 0 but the requested one, whose help is shown now.
	    dejaPresente = false;
	    // If fenetre is none of the six names, replace matches nothing and every entry stays 0;
	    // "C3" gives C3=1 with the rest at 0.
	    String premierContenu = ("MP=0\n"
		+ "C1=0\n"
		+ "C2=0\n"
		+ "C3=0\n"
		+ "C4=0\n"
		+ "C5=0").replace(fenetre+"=0", fenetre+"=1");
	    FileWriter writer = new FileWriter(fichierAide);
	    writer.append(premierContenu);
	    writer.flush();
	    writer.close();	    
	}
	} catch (java.lang.Exception ex) {
	    // Any read, write or parse failure is only logged, and dejaPresente is returned as it
	    // stood.
	    Log.d("MyLogs", "Erreur lors de la lecture du fichier des aides "+ex.getMessage());
	}

	return dejaPresente;
    }


}
