/*
 * Checks zvCircuitsBdd against the database bundled with the app, opening a fresh connection
 * before each test and closing it after. Tests cover circuit order by position, the shape of each
 * circuit's steps, the coordinate update made by updateBDD, the saved and favourite flags, name
 * search and photo captions. Tests that set a flag set it back at the end.
 */
package com.fenvevel.sqlDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class zvCircuitsBddTest {

	private zvCircuitsBdd bdd;

	@Before
	public void ouvre() throws Exception {
		bdd = new zvCircuitsBdd(RuntimeEnvironment.getApplication());
		bdd.open();
	}

	@After
	public void ferme() {
		bdd.close();
	}

	/**
	 * Reduces circuits to their ids so that lists compare with assertEquals.
	 */
	private static List<Integer> ids(List<zvCircuit> circuits) {
		List<Integer> l = new ArrayList<Integer>();
		for (zvCircuit c : circuits)
			l.add(c.id);
		return l;
	}

	@Test
	public void getCircuitsDonneLesCinqCircuitsDansLOrdreDesPositions() {
		List<zvCircuit> circuits = bdd.getCircuits();
		// getCircuits follows position order: its entry i equals getCircuitFromPos(i + 1).
		assertEquals(5, circuits.size());
		assertEquals(944, circuits.get(0).id);
		for (int pos = 1; pos <= 5; pos++)
			assertEquals(circuits.get(pos - 1).id, bdd.getCircuitFromPos(pos).id);
	}

	@Test
	public void lesEtapesDUnCircuitOntDesCoordonneesSaufLaPageDeFin() {
		// Expected step counts for positions 1 to 5.
		int[] nombres = {10, 11, 10, 8, 11};
		for (int pos = 1; pos <= 5; pos++) {
			zvCircuit c = bdd.getCircuitFromPos(pos);
			List<zvEtape> etapes = bdd.getEtapes(c.id);
			assertEquals(nombres[pos - 1], etapes.size());
			for (zvEtape e : etapes) {
				// numero_etape runs from 1 to n in list order. Only the last step (number n) lacks
				// positive coordinates and has an empty description.
				boolean derniere = e.numero_etape == etapes.size();
				assertEquals(etapes.indexOf(e) + 1, e.numero_etape);
				assertEquals(!derniere, e.latitude > 0 && e.longitude > 0);
				assertEquals(derniere ? "" : "etape", e.description);
				// A step with id X and number 3 must have a link ending in
				// /FR/GRANDEGUERRE/X/etape-3.mp3.
				assertTrue(e.lienplayer.endsWith("/FR/GRANDEGUERRE/" + e.id + "/etape-" + e.numero_etape + ".mp3"));
			}
		}
	}

	@Test
	public void updateBDDDeplaceLesTroisEtapesDuPasDeCalais() {
		bdd.updateBDD();
		// All three of these ids must be among circuit 944's steps; vues counts them.
		List<Integer> deplacees = Arrays.asList(9295, 9297, 9300);
		int vues = 0;
		for (zvEtape e : bdd.getEtapes(944)) {
			if (e.id == 9295) assertEquals(50.35032, e.latitude, 1e-9);
			if (e.id == 9297) assertEquals(2.771333, e.longitude, 1e-9);
			if (e.id == 9300) assertEquals(50.2806, e.latitude, 1e-9);
			if (deplacees.contains(e.id)) vues++;
			// la carte hors ligne couvre ce cadre
			if (e.latitude > 0)
				assertTrue(e.titre, e.latitude > 50.25 && e.latitude < 50.42 && e.longitude > 2.60 && e.longitude < 2.85);
		}
		assertEquals(3, vues);
	}

	@Test
	public void setCircuitEnregistreMarqueLeCircuit() {
		// Setting 945 leaves 946 untouched, and false writes "N" back.
		bdd.setCircuitEnregistre(945, true);
		assertEquals("O", bdd.getCircuit(945).enregistre);
		assertEquals("N", bdd.getCircuit(946).enregistre);
		bdd.setCircuitEnregistre(945, false);
		assertEquals("N", bdd.getCircuit(945).enregistre);
	}

	@Test
	public void favoris() {
		// No circuit is a favourite in the bundled data.
		assertEquals(0, bdd.getCircuitsFavoris().size());
		bdd.setCircuitFavoris(946, true);
		assertEquals(Arrays.asList(946), ids(bdd.getCircuitsFavoris()));
		bdd.setCircuitFavoris(946, false);
		assertEquals(0, bdd.getCircuitsFavoris().size());
	}

	@Test
	public void rechercheEnDebutDeNomPourLesSaisiesCourtesPartoutSinon() {
		// The two-letter inputs match only at the start of a name ("Vi" finds none), while "vimy"
		// also matches inside a name and ignores case.
		assertEquals(Arrays.asList(947), ids(bdd.getCircuitsWithQuery("Le")));
		assertEquals(0, bdd.getCircuitsWithQuery("Vi").size());
		assertEquals(Arrays.asList(944), ids(bdd.getCircuitsWithQuery("vimy")));
	}

	@Test
	public void legendePhoto() {
		assertEquals("La tour-lanterne et la basilique de Notre-Dame-de-Lorette", bdd.getLegendePhoto("1_01_01", "FR"));
		assertNull(bdd.getLegendePhoto("1_10_01", "FR"));
	}
}
