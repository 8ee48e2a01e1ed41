/*
 * Shows the main menu of circuits. On creation it loads every circuit from the local database,
 * sets each circuit's distance to the last known position, wires the info, map and sharing
 * buttons, then starts and binds the background download service. Location listeners are
 * registered in onResume and removed in onPause. Each fix is stored in the static
 * m_currentLocation and triggers a distance recompute on a new thread. The map button opens zvMap
 * with the first TAILLE_LISTE circuits, and onActivityResult turns the map's result code back into
 * a circuit position that opens zvCircuitScroll.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.sbstrm.appirater.Appirater;
import com.fenvevel.map.zvMap;
import com.fenvevel.serviceDownload.BackgroundServiceDownload;
import com.fenvevel.serviceDownload.IRemoteBackgroundServiceDownload;
import com.fenvevel.serviceDownload.IRemoteBackgroundServiceDownloadCallback;
import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.InfosActivity;
import com.fenvevel.tools.zvAdapterCircuit;
import com.fenvevel.tools.zvTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class zvGrandeGuerreActivity extends Activity {

	Context m_context;
	public Activity m_mySearch;
	private SensorManager m_SensorManager;

	/**
	 * Static handles to the running instance and its relaunch intent, overwritten on every
	 * onCreate.
	 */
	static Activity ACTIVITY;
	static PendingIntent RESTART_INTENT;

	public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID"; // publicité
	public static String MY_FLURRY_ID = "YOUR_FLURRY_API_KEY"; // flurry

	// Composants
	ImageView m_splash;
	RelativeLayout m_titreAppli;
	RelativeLayout m_fondMenuPrincipal;
	ImageView m_pictoListeDeCircuits;
	TextView m_titreListeDeCircuits;
	FrameLayout m_fondRecherche;
	RelativeLayout m_fondListeDesCircuits;
    RelativeLayout m_layoutPartage;
    IRemoteBackgroundServiceDownload m_downloadService;
	IRemoteBackgroundServiceDownloadCallback m_downloadCallback;
	private ServiceConnection m_remoteConnectionDownload;
	Button m_boutonToutTelecharger;
	zvAdapterCircuit adapterCircuit;
	RelativeLayout m_headerMenuPrincipal;

	LinearLayout m_listeDesBoutons;

	List<zvCircuit> m_currentListe;
	List<zvCircuit> m_Circuits;
	List<zvCircuit> m_favoris;

	/**
	 * Number of circuits shown and sent to the map. Both onCreate and the map button take
	 * subList(0, TAILLE_LISTE), so the database must return at least this many circuits, or
	 * subList throws IndexOutOfBoundsException.
	 */
	static public int TAILLE_LISTE = 5;
	ListView m_ListView;

	private boolean m_sublistDisplay = false;
	
	private static int CODE_RETOUR = 1;

	/**
	 * Request codes that tag startActivityForResult calls; only MAP_REQUEST_CODE results are acted
	 * on in onActivityResult.
	 */
	public static int MAP_REQUEST_CODE = 1001;
	public static int SCROLL_CIRCUIT_CODE = 1002;

	private int m_currentPosition;

	/**
	 * Latest fix, static so the static geoloc methods can fall back to it when given a null
	 * location; written by both listeners and by registerLocationListeners.
	 */
	private static Location m_currentLocation;
	private LocationManager locationManager;
	private LocationListener listenerFine;
	private LocationListener listenerCoarse;

	/**
	 * Set from provider status callbacks: false on temporarily unavailable or out of service, true
	 * on available.
	 */
	private boolean locationAvailable = true;

	private int[] audioIntros = {R.raw.intro_1, R.raw.intro_2, R.raw.intro_3, R.raw.intro_4, R.raw.intro_5};

	/***********************************************************
	 * Partie Android
	 ***********************************************************/

	@Override
	protected void onPause() {
		// Unregisters both listeners while the screen is paused; onResume requests updates again
		// through registerLocationListeners.
		if (locationManager!=null)
		{
			if (listenerCoarse!=null) locationManager.removeUpdates(listenerCoarse);
			if (listenerFine!=null) locationManager.removeUpdates(listenerFine);
		}
		super.onPause();
		
	}
	
	// repasser en mode géoloc
	@Override
	protected void onResume() {
		// Re-requests location updates each time the screen comes back; the listener objects
		// themselves are created only once.
		registerLocationListeners();
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		// Releases the binding made in RunTheApp, which runs during onCreate, so the connection
		// exists by now.
		unbindService(m_remoteConnectionDownload);
		super.onDestroy();
		Log.d("MyLogs", "MainActivity:Destroy");
	}

	// lance l'application en passant l'intent de redémarrage
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ACTIVITY = this;
		// This keeps a pending intent that relaunches this screen with a copy of the launching
		// intent, its flags included.
		RESTART_INTENT = PendingIntent.getActivity(
				getBaseContext(), 0, new Intent(getIntent()),
				PendingIntent.FLAG_IMMUTABLE);

		Appirater.appLaunched(this);

		m_context = this;
		setContentView(R.layout.menu_principal_layout);

		m_fondMenuPrincipal = (RelativeLayout) findViewById(R.id.mainLayout);
		m_titreAppli = (RelativeLayout) findViewById(R.id.titreAppli);
		m_splash = (ImageView) findViewById(R.id.splash);
		m_listeDesBoutons = (LinearLayout) findViewById(R.id.listeDesBoutons);
		
		m_headerMenuPrincipal = (RelativeLayout) findViewById(R.id.headerMenuPrincipal);

		// When zvTools.presenterAide returns false for the "MP" key, the main-menu help view is
		// made visible.
		if (!zvTools.presenterAide("MP", m_context)) {
			Log.d("HG", "---> Afficher l'aide ");
			View l_aide_MP = findViewById(R.id.aide_mp);
			l_aide_MP.setVisibility(View.VISIBLE);
		}

		// RunTheApp must run first: it fills m_Circuits, which the next line slices.
		RunTheApp();
		
		// Passes a view of the first TAILLE_LISTE entries, so the same circuit objects are shared
		// with m_Circuits and later distance updates show through m_currentListe.
		afficheListeCircuits(m_Circuits.subList(0, TAILLE_LISTE));

	}

	// méthode principale de l'application
	public void RunTheApp() {

		Log.d("MyLogs", "Extraction des données de la BDD");
		// Opens the database, lets updateBDD bring it up to date, reads all circuits, then closes
		// it; an IOException is only printed, and m_Circuits is left unset.
		try {
			zvCircuitsBdd l_circuitDB = new zvCircuitsBdd(m_context);
			l_circuitDB.open();

			l_circuitDB.updateBDD();

			m_Circuits = l_circuitDB.getCircuits();

			l_circuitDB.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Fills each circuit's distance from m_currentLocation, or 0 when no fix is known. The
		// listeners register only later, in onResume, so m_currentLocation is null here unless an
		// earlier instance stored a fix.
		geolocCircuits(m_Circuits, m_context, m_currentLocation);

		List<zvCircuit> l_favoris = new ArrayList<zvCircuit>();
		
		
		for(zvCircuit l_circuit : m_Circuits)
			if (l_circuit.favori.equals("O"))
				l_favoris.add(l_circuit);
		

		// Création de la liste des circuits
		creationListeDesCircuits();

		// Lance le service de téléchargement
		Intent backgroundServiceDownload = new Intent(this,
				BackgroundServiceDownload.class);
		// Starting the service before binding keeps it running after the activity unbinds in
		// onDestroy.
		startService(backgroundServiceDownload);

		m_remoteConnectionDownload = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				Log.d("MyLogs", "ON SERVICE CONNECTED");
				// Wraps the binder as the AIDL interface and registers m_downloadCallback on it; a
				// RemoteException during registration is ignored.
				m_downloadService = IRemoteBackgroundServiceDownload.Stub.asInterface(service);

					try {
						m_downloadService
								.registerCallback(m_downloadCallback);
					} catch (RemoteException re) {
					}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("MyLogs", "Remote onServiceConnected");

			}
		};

		// BIND_AUTO_CREATE creates the service if needed; onServiceConnected is called later on
		// the main thread.
		bindService(backgroundServiceDownload, m_remoteConnectionDownload,
				Context.BIND_AUTO_CREATE);

	}

	public void fermerAide(View v) {
		v.setVisibility(View.GONE);
	}

	// construit la liste des circuits
	private void creationListeDesCircuits() {

		m_fondRecherche = new FrameLayout(m_context);
		m_fondRecherche.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		m_fondRecherche.setBackgroundColor(Color.WHITE);


		// Définition des composants

		m_fondListeDesCircuits = (RelativeLayout) findViewById(R.id.fondListeCircuits);
		m_layoutPartage = (RelativeLayout) findViewById(R.id.rl_partage);

        // Définition du listener du bouton Infos
		ImageButton bt_infos = (ImageButton) findViewById(R.id.boutonInfos);
        bt_infos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	// InfosActivity receives page "0" as a string extra.
            	Bundle bundle=new Bundle();
            	bundle.putString("page","0");

                //On crée un intent pour ouvrir la page InfosActivity
                Intent intent = new Intent(m_context,InfosActivity.class);
                intent.putExtras(bundle);
                //on démarre la nouvelle activité
                startActivity(intent);
            }

        });
                
        // Définition du listener du bouton Carte
		ImageButton bt_carte = (ImageButton) findViewById(R.id.boutonCarte);
		bt_carte.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The arrays are sized TAILLE_LISTE and filled in list order, so index i holds
				// circuit i and positionCir gives it the 1-based number i + 1; for example, the
				// third circuit gets 3.
				double[] longitudes = new double[TAILLE_LISTE];
				double[] latitudes = new double[TAILLE_LISTE];
				double[] altitudes = new double[TAILLE_LISTE];
				int[] positionCir = new int[TAILLE_LISTE];
				ArrayList<String> titres = new ArrayList<String>();

				int i = 0;
				
				for (zvCircuit circuit : m_Circuits.subList(0, TAILLE_LISTE)) {
					Log.d("MyLogs", circuit.titre + ":(" + circuit.latitude
							+ "," + circuit.longitude + ")");
					longitudes[i] = circuit.longitude;
					latitudes[i] = circuit.latitude;
					altitudes[i] = circuit.altitude;
					positionCir[i] = i + 1;
					titres.add(circuit.titre);
					i++;
				}

				Bundle bundle = new Bundle();
				bundle.putStringArrayList("titres", titres);
				bundle.putDoubleArray("longitudes", longitudes);
				bundle.putDoubleArray("latitudes", latitudes);
				bundle.putDoubleArray("altitudes", altitudes);
				bundle.putIntArray("numero_etape", positionCir);
				// The map is started for a result, so the circuit picked there comes back through
				// onActivityResult with MAP_REQUEST_CODE.
				bundle.putInt("current", -1);
				bundle.putCharArray("titre", "Les circuits".toCharArray());
				Intent intent = new Intent(m_context, zvMap.class);
				intent.putExtras(bundle);

				// on démarre la nouvelle activité
				startActivityForResult(intent, MAP_REQUEST_CODE);
			}
		});
		
		ImageButton m_partage = (ImageButton) findViewById(R.id.boutonPartage);
		m_partage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Boite de dialogue pour choisir le moyen de partage
            	Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// Generic share: a plain-text chooser over the apps accepting ACTION_SEND, with a
				// subject built from the application and title strings and the long app link
				// appended to the message.
				i.setType("text/plain");
				String text = m_context.getString(R.string.messageTwitterP1) + " " +
				  				  m_context.getString(R.string.messageTwitterP2);

				String subject = m_context.getString(R.string.application) + " " + m_context.getString(R.string.grandeGuerre);
		        i.putExtra(android.content.Intent.EXTRA_SUBJECT, 
		                subject);
		        i.putExtra(android.content.Intent.EXTRA_TEXT, text + " " + m_context.getString(R.string.lienApplication));
		        startActivity(Intent.createChooser(i,
				        m_context.getString(R.string.partage_titre)));
            }
                    });
		
		// Définition des listener des menus de partage
		
		// Bouton Annuler
		Button m_cancel = (Button) findViewById(R.id.bt_cancel);
		m_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only hides the sharing panel.
				m_layoutPartage.setVisibility(View.GONE);
			}
			
		});
		
		// Bouton Mail
		Button m_mail = (Button) findViewById(R.id.bt_mail);
		m_mail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// Same message through a chooser but typed text/html, so the chooser offers apps
				// registered for that type; the panel is hidden after launching.
				i.setType("text/html");
				String text = m_context.getString(R.string.messageMailP1) + " " +
				  				  m_context.getString(R.string.messageMailP2);

				String subject = m_context.getString(R.string.application) + " " + m_context.getString(R.string.grandeGuerre);
		        i.putExtra(Intent.EXTRA_SUBJECT, 
		                subject);
		        i.putExtra(Intent.EXTRA_TEXT, text + " " + m_context.getString(R.string.lienApplication));
		        startActivity(Intent.createChooser(i,
				        m_context.getString(R.string.partage_titre)));
		        
		        m_layoutPartage.setVisibility(View.GONE);
			}
			
		});
		
		// Bouton Twitter
		Button m_twitter = (Button) findViewById(R.id.bt_twitter);
		m_twitter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Looks up the activities that can receive a plain-text ACTION_SEND and
					// directly launches the first whose package name contains "twitter", with the
					// short link appended. If none matches, nothing is launched and the panel
					// stays visible.
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					String text = m_context.getString(R.string.messageTwitterP1) + " " +
			  				  m_context.getString(R.string.messageTwitterP2) + " " +
			  				  m_context.getString(R.string.lienShortApplication);
					
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.setType("text/plain");				

					i.putExtra(Intent.EXTRA_TEXT, text);

					List<ResolveInfo> resInfo = m_context.getPackageManager()
							.queryIntentActivities(i, 0);
					if (!resInfo.isEmpty()) {

						for (ResolveInfo info : resInfo) {
							if (info.activityInfo.packageName
									.contains("twitter")) {
								ActivityInfo activity = info.activityInfo;
								ComponentName name = new ComponentName(
										activity.applicationInfo.packageName,
										activity.name);
								Intent shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								// The explicit component skips the chooser; NEW_TASK with
								// RESET_TASK_IF_NEEDED opens the target in its own task.
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(name);
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
								m_context.startActivity(shareIntent);
							
								m_layoutPartage.setVisibility(View.GONE);
								break;
							}
						}
					}
				} catch (ActivityNotFoundException e) {
					// A matched activity that cannot be started is only logged.
					Log.i("MyLogs", "no twitter native", e);
				}
			}
			
		});

		// Bouton Facebook
		Button m_fb = (Button) findViewById(R.id.bt_fb);
		m_fb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Same lookup as the Twitter button, matching "facebook" in the package name,
					// but the shared text is only the long app link.
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					String text = m_context.getString(R.string.lienApplication);
					
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.setType("text/plain");				

					List<ResolveInfo> resInfo = m_context.getPackageManager()
							.queryIntentActivities(i, 0);
					if (!resInfo.isEmpty()) {

						for (ResolveInfo info : resInfo) {
							if (info.activityInfo.packageName
									.contains("facebook")) {
								ActivityInfo activity = info.activityInfo;
								ComponentName name = new ComponentName(
										activity.applicationInfo.packageName,
										activity.name);
								Intent shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
								shareIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								shareIntent.setComponent(name);
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
								m_context.startActivity(shareIntent);
							
								m_layoutPartage.setVisibility(View.GONE);
								break;
							}
						}
					}
				} catch (ActivityNotFoundException e) {
					Log.i("MyLogs", "no fb native", e);
				}
			
			}
			
		});
			
	}

	private void afficheListeCircuits(List<zvCircuit> circuits) {

		// Stores the displayed list, then switches visibility on the UI thread. The list
		// background is shown and the header goes INVISIBLE, which keeps its layout space, and
		// m_sublistDisplay records that the sublist is on screen.
		m_currentListe = circuits;

		runOnUiThread(new Runnable() {
			public void run() {
				m_fondListeDesCircuits.setVisibility(RelativeLayout.VISIBLE);
				m_headerMenuPrincipal.setVisibility(View.INVISIBLE);
				m_sublistDisplay = true;
			}
		});

	}

	// Synchronized: each location fix recomputes the distances on a thread of its own.
	public static synchronized void geolocCircuits(List<zvCircuit> listeCircuits,
			Context context, Location aLoc) {

		// A null aLoc falls back to m_currentLocation; if that is null too, every circuit gets
		// distance 0.
		Location loc;
		if (aLoc==null)
		{
			loc = m_currentLocation;
		}
		else
		{
			loc=aLoc;
		}

		for (zvCircuit circ : listeCircuits) {
			if (loc == null)
				circ.distance = 0;
			else {

				// Distance des circuits à la position courante.

				Location loc2 = new Location(loc);
				// A copy of the fix is moved to the circuit's coordinates, so distanceTo measures
				// from circuit to fix in metres, truncated to int; for example, 1234.9 m becomes
				// 1234.
				loc2.setLatitude(circ.latitude);
				loc2.setLongitude(circ.longitude);
				circ.distance = (int) loc2.distanceTo(loc);

			}
		}

	}

	/******************************************************************
	 * 			GEOLOCALISATION DES ETAPES
	 ******************************************************************/
	public static void geolocEtapes(zvCircuit circuit,
			Context context, Location aLoc) {

		// Same fallback and measurement as geolocCircuits, applied to each stage of the given
		// circuit; it is not synchronized, so it neither waits on nor blocks geolocCircuits.
		List<zvEtape> listeEtapes = circuit.etapes;
		

		Location loc;
		if (aLoc==null)
		{
			loc = m_currentLocation;
		}
		else
		{
			loc=aLoc;
		}

		for (zvEtape etape : listeEtapes) {
			
			if (loc == null)
				etape.distance = 0;
			else {

				// Distance des étapes à la position courante.

				Location loc2 = new Location(loc);
				loc2.setLatitude(etape.latitude);
				loc2.setLongitude(etape.longitude);
				etape.distance = (int) loc2.distanceTo(loc);

			}
		}

	}
	/*****************************************************************/
	
	/*****************************************************************
	 * 			GESTION DU RETOUR SUR LA MAP
	 *****************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only map results are handled; SCROLL_CIRCUIT_CODE results are ignored.
		if (requestCode == MAP_REQUEST_CODE) {

		// Result codes above 1 carry a circuit, and posCircuit is one less; for example, code 3
		// gives position 2. RESULT_CANCELED (0), RESULT_OK (-1) and 1 open nothing.
		if (resultCode!=RESULT_CANCELED && resultCode != RESULT_OK && resultCode>1){
			int posCircuit = resultCode-1;
			Intent intent = new Intent(m_context,
					zvCircuitScroll.class);				
			// zvCircuitScroll gets circuit id 0, the computed position and stage -1; the position
			// is also kept in m_currentPosition.
			intent.putExtra("idCircuit", 0);	
			intent.putExtra("positionCircuit", posCircuit);	
			Log.d("MyLogs", "Position circuit : " + posCircuit);	
			intent.putExtra("idEtape", -1);	
			startActivityForResult(intent,SCROLL_CIRCUIT_CODE);
			m_currentPosition = posCircuit;
		}
		}
	}

	private void registerLocationListeners () {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
		// Two criteria pick providers: fine for the last known location and for the 100 m updates,
		// coarse for the 1000 m updates. enabledOnly true lets getBestProvider return null when no
		// enabled provider fits.
		Criteria criteriaFine = new Criteria();
	    criteriaFine.setAccuracy(Criteria.ACCURACY_FINE);
		Criteria criteriaCoarse = new Criteria();
	    criteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE);

		try	    
		{
			// A null provider makes this call throw IllegalArgumentException, which is swallowed,
			// leaving m_currentLocation as it was.
			m_currentLocation=locationManager.getLastKnownLocation(locationManager.getBestProvider(criteriaFine, true));
		}
		catch(IllegalArgumentException e)
		{
			
		}
		
		// The listeners are created once and reused across pause and resume, so onPause removes
		// the same instances that were registered.
		if (listenerFine==null || listenerCoarse==null) createLocationListeners();

		try
		{
			// Both requests use a 1000 ms minimum interval; the coarse listener needs 1000 m of
			// movement, the fine one 100 m. A null provider again throws and is swallowed, so that
			// stream is simply not registered.
			locationManager.requestLocationUpdates(locationManager.getBestProvider(criteriaCoarse,true),
				1000, 1000f, listenerCoarse);
		}
		catch(IllegalArgumentException e)
		{
			
		}
		
		try
		{
			locationManager.requestLocationUpdates(locationManager.getBestProvider(criteriaFine,true),
				1000, 100f, listenerFine);
		}
		catch(IllegalArgumentException e)
		{
			
		}

	}

	private void createLocationListeners()
	{		
		listenerCoarse=new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			    switch (status) {
			        case LocationProvider.TEMPORARILY_UNAVAILABLE:
			        case LocationProvider.OUT_OF_SERVICE:
			        	locationAvailable=false;
			            break;
	
			        case LocationProvider.AVAILABLE:
			        	locationAvailable=true;		            	
			            break;
			        default:
			            break;
			    }
			}

			public void onProviderEnabled(String provider) {

			}
			public void onProviderDisabled(String provider) {
				
			}
			// Stores the fix, recomputes every circuit's distance on a new thread, and stops this
			// listener once a fix reports an accuracy radius above 1000 m.
			public void onLocationChanged(Location location) {
	            m_currentLocation = location;				
				
				if (m_Circuits!=null)
				{
					 
					// The thread measures from the captured location, not from m_currentLocation,
					// so a later fix cannot change what this run uses.
					new Thread() {
						public void run() {
							geolocCircuits(m_Circuits, m_context, location);
						}
					}.start();

				}
				// A fix without accuracy reports 0, which fails the first test, so only a reported
				// radius above 1000 m unregisters this listener until onResume registers it again.
				if(location.getAccuracy()>1000.0 && location.hasAccuracy())
				{
					locationManager.removeUpdates(this);
				}
			}
			};
	
			// Same handling as the coarse listener; the two differ only in the provider and
			// minimum distance they are registered with.
			listenerFine=new LocationListener() {

				public void onStatusChanged(String provider, int status, Bundle extras) {
				    switch (status) {
				        case LocationProvider.TEMPORARILY_UNAVAILABLE:
				        case LocationProvider.OUT_OF_SERVICE:
				        	locationAvailable=false;
				         	break;	
				        case LocationProvider.AVAILABLE:
				        	locationAvailable=true;
				            break;
				        default:
				            break;
					 	}
					}
					public void onProviderEnabled(String provider) {
	
					}
	
					public void onProviderDisabled(String provider) {
					}
	
					public void onLocationChanged(Location location) {
						m_currentLocation = location;
	
						if (m_Circuits!=null)
						{
							 
							new Thread() {
								public void run() {
									geolocCircuits(m_Circuits, m_context, location);
								}
							}.start();
	
						}
						if(location.getAccuracy()>1000.0 && location.hasAccuracy())
						{
							locationManager.removeUpdates(this);
						}
					}
					};
	}
	 /**
	  * The Flurry session starts here and ends in onStop, so each visible period gets one session.
	  */
	 @Override
	    public void onStart()
	    {
	      super.onStart();

	      // Flurry analytics
	      FlurryAgent.onStartSession(this, MY_FLURRY_ID);
	    }

	    @Override
	    public void onStop()
	    {
	      super.onStop();

	      // Flurry analytics
	      FlurryAgent.onEndSession(this);
	    }


}
