/*
 * Drives the download service in Robolectric through its binder. Each test binds in lie, records
 * every dataChanged callback in recu, and reads circuit 944's steps from the bundled database.
 * Tests either seed the external cache with empty files named by the MD5 of each media name, or
 * route HTTP through a local server. They then call downloadCircuit while holding the queue's
 * lock, so the loader thread only starts once every item is pushed. Outcomes are read from the
 * received status Data, the circuit's notification and the circuit's enregistre flag, and
 * arreteLeChargeur stops the loader after each test.
 */
package com.fenvevel.serviceDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.fenvevel.download.Data;
import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.zvTools;
import com.ixroza.zvGrandeGuerre.R;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceDownloadTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service-side callback adds to this list while attends iterates it on the test thread; a
	 * copy-on-write list allows both without a ConcurrentModificationException.
	 */
	private final List<Data> recu = new CopyOnWriteArrayList<Data>();
	private BackgroundServiceDownload service;
	private IRemoteBackgroundServiceDownload dl;
	private List<zvEtape> etapes;
	private HttpServer proxy;

	@Before
	public void lie() throws Exception {
		// Storage must be mounted before the service is created, since the cache folder read by
		// cache() lives on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = Robolectric.buildService(BackgroundServiceDownload.class).create().get();
		// onBind returns the service's own binder; asInterface wraps it so the test calls the same
		// interface a bound client would.
		dl = IRemoteBackgroundServiceDownload.Stub.asInterface(service.onBind(new Intent(app, BackgroundServiceDownload.class)));
		dl.registerCallback(new IRemoteBackgroundServiceDownloadCallback.Stub() {
			public void dataChanged(Data data) {
				recu.add(data);
			}
		});
		zvCircuitsBdd bdd = new zvCircuitsBdd(app);
		bdd.open();
		// Circuit 944's steps in database order, which fichiers() and the link checks below rely
		// on.
		etapes = bdd.getEtapes(944);
		bdd.close();
	}

	@After
	public void arreteLeChargeur() throws Exception {
		// Stops the loader, then waits up to 30 s for its thread to end so no download runs on
		// into the next test.
		service.stopThread();
		service.itemLoaderThread.join(30000);
		assertTrue(!service.itemLoaderThread.isAlive());
		// Clears the proxy properties so a later test does not send requests to this stopped
		// server.
		if (proxy != null) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
	}

	/** Serveur local utilisé comme proxy HTTP : les hôtes .example ne sont jamais appelés. */
	private void serveur(HttpHandler h) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for http.proxyPort.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", h);
		proxy.start();
		// Requests that honour the JVM's standard proxy properties then reach this handler,
		// whatever host the link names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
	}

	private File cache() {
		return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.repertoire_cache));
	}

	/** Noms des fichiers du circuit 944 : la vidéo puis le son de chaque étape. */
	private List<String> fichiers() {
		// Names in the same order downloadCircuit pushes them; the cache stores each one under
		// zvTools.md5 of its name.
		List<String> noms = new ArrayList<String>();
		noms.add("zvEtapeMedia_944.mp4");
		for (zvEtape e : etapes)
			noms.add("zvEtapeMedia_FR_" + e.id + ".mp3");
		return noms;
	}

	/**
	 * Polls every 50 ms, up to 600 times (about 30 s), and returns the first update with the
	 * wanted status. Older updates stay in recu, so one left from an earlier circuit also matches
	 * unless the list is cleared.
	 */
	private Data attends(int statut) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			for (Data d : recu)
				if (d.status == statut)
					return d;
			Thread.sleep(50);
		}
		throw new AssertionError("statut " + statut + " jamais reçu");
	}

	private Notification notification(int idCircuit) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each circuit has its own notification id, the base constant plus the circuit id, so 944
		// and 945 never share one.
		return shadowOf(nm).getNotification(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_NOTIFICATION + idCircuit);
	}

	private String circuitEnregistre(int id) throws Exception {
		zvCircuitsBdd bdd = new zvCircuitsBdd(app);
		bdd.open();
		// enregistre reads "O" once a circuit has fully downloaded and "N" otherwise, as the tests
		// below check.
		String e = bdd.getCircuit(id).enregistre;
		bdd.close();
		return e;
	}

	/** Le chargeur attend ce verrou pour dépiler : tant qu'on le tient, la file reste telle que downloadCircuit la fait. */
	private Stack<?> file() {
		// Reads the private Stack inside the service's queue by reflection; tests synchronize on
		// it to hold the loader back.
		return ReflectionHelpers.getField(service.itemsQueue, "itemsToLoad");
	}

	@Test
	public void downloadCircuitMetEnFileLaVideoEtLesSonsDesEtapes() throws Exception {
		Stack<?> file = file();
		List<String> noms = new ArrayList<String>();
		List<String> liens = new ArrayList<String>();
		// While this lock is held the loader cannot pop, so the loop sees every item
		// downloadCircuit pushed, and the download notification is already showing.
		synchronized (file) {
			dl.downloadCircuit(944, "FR");
			// A Stack iterates from bottom to top, that is in push order: video first, then each
			// step's sound. The loader pops the other way, starting with the last step's sound.
			for (Object item : file) {
				noms.add((String) ReflectionHelpers.getField(item, "itemFileName"));
				liens.add((String) ReflectionHelpers.getField(item, "url"));
			}
			assertEquals(R.layout.download_notification_layout, notification(944).contentView.getLayoutId());
		}
		assertEquals(fichiers(), noms);
		// The video link is built from the circuit id and language, while each step's link is
		// copied from the database as is.
		assertTrue(liens.get(0), liens.get(0).endsWith("/VIDEO/FR/944/ETAPE_944_FR.mp4"));
		for (int i = 0; i < etapes.size(); i++)
			assertEquals(etapes.get(i).lienplayer, liens.get(i + 1));
	}

	@Test
	public void avecTousLesFichiersEnCacheLeCircuitEstEnregistre() throws Exception {
		// Empty files under the MD5 names count as already cached, so nothing is fetched.
		for (String nom : fichiers())
			assertTrue(new File(cache(), zvTools.md5(nom)).createNewFile());

		// le chargeur ne part qu'une fois la file complète
		synchronized (file()) {
			dl.downloadCircuit(944, "FR");
		}

		// Progress 100 and the switch to the plain notification layout mark the end of the
		// circuit.
		Data fin = attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_COMPLETED);
		assertEquals(944, fin.id);
		assertEquals(100, fin.progress);
		assertEquals("O", circuitEnregistre(944));
		Notification n = notification(944);
		assertEquals(app.getString(R.string.tickerTelechargementOK), n.tickerText);
		assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
	}

	@Test
	public void unHoteInconnuFinitEnErreur() throws Exception {
		// file complète avant le premier fichier : le son de la dernière étape, puis l'erreur vide la file
		synchronized (file()) {
			// No proxy is set in this test, so the first request goes to the host in the link and
			// ends in the error status.
			dl.downloadCircuit(944, "FR");
		}

		assertEquals(944, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_ERROR).id);
		assertEquals(app.getString(R.string.tickerTelechargementError), notification(944).tickerText);
		// A failed circuit is not marked as saved.
		assertEquals("N", circuitEnregistre(944));
	}

	@Test
	public void uneErreurNEmpechePasLeCircuitSuivant() throws Exception {
		// le son de l'avant-dernière étape du circuit 946 manque, tout le reste est servi
		serveur(echange -> {
			// Paths containing /9339/ get a 404 with no body (length -1); every other path gets a
			// three-byte body.
			byte[] son = "son".getBytes();
			boolean manque = echange.getRequestURI().getPath().contains("/9339/");
			echange.sendResponseHeaders(manque ? 404 : 200, manque ? -1 : son.length);
			try (OutputStream os = echange.getResponseBody()) {
				if (!manque)
					os.write(son);
			}
		});
		// la dernière étape est copiée, puis l'avant-dernière finit en 404
		synchronized (file()) {
			dl.downloadCircuit(946, "FR");
		}
		// Circuit 946 reports the error under its own id.
		assertEquals(946, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_ERROR).id);

		synchronized (file()) {
			// The loader still works after the error: 944 completes and is marked, while 946 stays
			// unmarked.
			dl.downloadCircuit(944, "FR");
		}
		assertEquals(944, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_COMPLETED).id);
		assertEquals("O", circuitEnregistre(944));
		assertEquals(app.getString(R.string.tickerTelechargementOK), notification(944).tickerText);
		assertEquals("N", circuitEnregistre(946));

		// annuler un circuit déjà fini ne touche pas le premier fichier du suivant
		dl.cancelCircuitDownload(944, BackgroundServiceDownload.TYPE_CANCEL);
		// Clearing drops the earlier COMPLETED update for 944, which attends would otherwise
		// return before 945's.
		recu.clear();
		synchronized (file()) {
			dl.downloadCircuit(945, "FR");
		}
		assertEquals(945, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_COMPLETED).id);
	}

	@Test
	public void annulerPendantLaCopieArreteEtNeGardeRien() throws Exception {
		// sons des étapes en cache : seule la vidéo, longue et lente, est copiée
		for (String nom : fichiers().subList(1, fichiers().size()))
			assertTrue(new File(cache(), zvTools.md5(nom)).createNewFile());
		// Counts the 1 KiB chunks the server gets to send.
		AtomicInteger envoyes = new AtomicInteger();
		serveur(echange -> {
			// 400 chunks of 1 KiB, each followed by a 10 ms pause, take at least 4 s, which leaves
			// time to cancel mid-copy. An interrupt ends the response early.
			echange.sendResponseHeaders(200, 400 * 1024);
			try (OutputStream os = echange.getResponseBody()) {
				for (int i = 0; i < 400; i++) {
					os.write(new byte[1024]);
					envoyes.incrementAndGet();
					os.flush();
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
			}
		});
		synchronized (file()) {
			dl.downloadCircuit(944, "FR");
		}
		// INPROCESS shows the video copy has started before the cancel is sent.
		attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_INPROCESS);
		dl.cancelCircuitDownload(944, BackgroundServiceDownload.TYPE_CANCEL);
		assertEquals(944, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_CANCELED).id);
		// Waits until the loader thread is idle again, so the checks on the partial file are not
		// racing the copy.
		while (service.itemLoaderThread.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		// Fewer than 400 chunks means the copy stopped before the end of the stream.
		assertTrue("copie menée jusqu'au bout", envoyes.get() < 400);
		// The partly written video does not remain in the cache.
		assertTrue(!new File(cache(), zvTools.md5("zvEtapeMedia_944.mp4")).exists());
		assertEquals("N", circuitEnregistre(944));
	}

	@Test
	public void cancelCircuitDownloadAnnonceLAnnulationEtEffaceLesFichiers() throws Exception {
		// Circuit 945's steps give the cached sound names to seed.
		zvCircuitsBdd bdd = new zvCircuitsBdd(app);
		bdd.open();
		List<zvEtape> etapes945 = bdd.getEtapes(945);
		bdd.close();
		List<File> enCache = new ArrayList<File>();
		for (zvEtape e : etapes945) {
			enCache.add(new File(cache(), zvTools.md5("zvEtapeMedia_FR_" + e.id + ".mp3")));
			assertTrue(enCache.get(enCache.size() - 1).createNewFile());
		}

		// Nothing is downloading here, yet cancel still posts the cancelled notification and
		// callback and deletes the circuit's cached sounds.
		dl.cancelCircuitDownload(945, BackgroundServiceDownload.TYPE_CANCEL);

		assertEquals(app.getString(R.string.tickerTelechargementAnnule), notification(945).tickerText);
		assertEquals(945, attends(BackgroundServiceDownload.CIRCUIT_DOWNLOAD_CANCELED).id);
		for (File f : enCache)
			assertTrue(f.getName(), !f.exists());
	}

	@Test
	public void leRecepteurDemarreLeService() {
		// An intent with no action is enough for the receiver to start the download service.
		new BackgroundServiceReceiverDownload().onReceive(app, new Intent());

		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, BackgroundServiceDownload.class), i.getComponent());
	}
}
