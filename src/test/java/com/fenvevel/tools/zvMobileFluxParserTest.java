/*
 * Feeds a small XML feed to zvMobileFluxParser through an Android pull parser, then reads the
 * result back with zvCircuitsBdd. The feed holds one circuit, 1001, with two steps: one with
 * coordinates and a player link, and one with an empty image and no child elements. The test
 * checks the circuit's title and coordinates, then each step's id, title, number and description
 * as stored.
 */
package com.fenvevel.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Xml;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class zvMobileFluxParserTest {

	/**
	 * The feed gives no step descriptions, yet the checks below expect "etape" for the first step
	 * and an empty one for the closing step, the same pattern zvCircuitsBddTest checks on the
	 * bundled data.
	 */
	private static final String FLUX = "<circuits>\n"
		+ " <circuit id=\"1001\" titre=\"Verdun\" url=\"http://flux.example/1001\" image=\"v.png\" enligne=\"O\">\n"
		+ "  <description>Rive droite</description><longitude>5.43</longitude><latitude>49.2</latitude>\n"
		+ "  <etape id=\"20001\" numero=\"1\" titre=\"Fort de Douaumont\" image=\"d.png\">\n"
		+ "   <longitude>5.4386</longitude><latitude>49.2164</latitude><player>http://flux.example/1.mp3</player>\n"
		+ "  </etape>\n"
		+ "  <etape id=\"20002\" numero=\"2\" titre=\"Fin du circuit\" image=\"\"></etape>\n"
		+ " </circuit>\n"
		+ "</circuits>\n";

	@Test
	public void leFluxEstEnregistreEtRelu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(FLUX));
		// parse writes to the app's database, so the circuit is read back through a new
		// zvCircuitsBdd.
		new zvMobileFluxParser().parse(parser, app);

		zvCircuitsBdd bdd = new zvCircuitsBdd(app);
		bdd.open();
		zvCircuit c = bdd.getCircuit(1001);
		List<zvEtape> etapes = bdd.getEtapes(1001);
		bdd.close();

		assertEquals("Verdun", c.titre);
		assertEquals(5.43, c.longitude, 1e-9);
		assertEquals(49.2, c.latitude, 1e-9);
		assertEquals(2, etapes.size());
		assertEquals("Fort de Douaumont", etapes.get(0).titre);
		assertEquals(20001, etapes.get(0).id);
		assertEquals(49.2164, etapes.get(0).latitude, 1e-9);
		assertEquals("etape", etapes.get(0).description);
		assertEquals("Fin du circuit", etapes.get(1).titre);
		assertEquals(2, etapes.get(1).numero_etape);
		assertEquals("", etapes.get(1).description);
	}
}
