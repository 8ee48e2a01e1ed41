/*
 * Shows one circuit as a horizontally paged zvHorizontalScrollView of its steps, with share, map,
 * info, video and play/pause controls around it. onCreate loads the circuit and its steps from
 * zvCircuitsBdd by id or by position, copies the steps that have coordinates into parallel arrays
 * for the map screens, builds the pager, wires every button and starts media once. Page 0 is where
 * the menu button and the back key return, so a step number from the intent or from a map result
 * is turned into a page number before scrolling. The map screen is started for a result so it can
 * send back a page to open, and onDestroy stops and releases the pager's media.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvevel.map.zvMap;
import com.fenvevel.scrollView.zvHorizontalScrollView;
import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.InfosActivity;
import com.fenvevel.tools.zvLazyImageDownloader;
import com.fenvevel.tools.zvTools;
import com.selbetro.cartehorsligne.zvMapHorsLigne;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class zvCircuitScroll extends Activity {

	/**
	 * Set to this activity in onCreate so the anonymous listeners can reach resources and start
	 * activities through it.
	 */
	Context m_context;
	zvCircuit m_circuit;
	/**
	 * Parallel with m_latitudes, m_altitudes, m_numero_etape and m_titres: index i in each
	 * describes the same located step, in the order of m_circuit.etapes.
	 */
	double m_longitudes[];
	double m_latitudes[];
	double m_altitudes[];
	int m_numero_etape[];
	ArrayList <String>m_titres;
	Bundle bundle;
	boolean isPlaying=false;
	ImageView m_TitreCircuitFond;
	/**
	 * Help overlays indexed by positionCircuit-1, so positions 1 to 5 map to aide_c1 to aide_c5.
	 */
	private int[] imagesAide={R.id.aide_c1,R.id.aide_c2,R.id.aide_c3,R.id.aide_c4,R.id.aide_c5};
	private zvLazyImageDownloader imagesLoader;

	/**
	 * Request code for both map activities; onActivityResult only reacts to results carrying it.
	 */
	public static int MAP_REQUEST_CODE=1001;

	ProgressBar m_barreDeTelechargement;
	ImageButton m_telecharge;

	ImageButton m_partage;
	RelativeLayout m_layoutPartage;

	FrameLayout.LayoutParams m_layoutHeader;

	ImageButton m_favori;
	zvHorizontalScrollView m_hsv;
	/**
	 * One-based circuit position from the intent; it indexes dansVille and imagesAide with an
	 * offset of one and names the help key.
	 */
	int positionCircuit;
	String dansVille[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context=this;
		imagesLoader =new zvLazyImageDownloader(m_context);
		Bundle extras=getIntent().getExtras();

		//on est un circuit:
		int idCircuit=1;
		// Stays -1 only when the intent has no extras; getInt returns 0 for a missing key in a
		// present bundle.
		int idEtape=-1;
		Log.d("MyLogs", "ONCREATE");
		if(extras !=null){
			Log.d("MyLogs", "ONCREATE:(extras !=null");
			idCircuit=extras.getInt("idCircuit");
			idEtape=extras.getInt("idEtape");
			positionCircuit=extras.getInt("positionCircuit");

			Log.d("MyLogs", "ONCREATE:(extras !=null :"+idCircuit+"::"+idEtape+"::PosCircuit::"+positionCircuit);
		}
		Log.d("MyLogs", "ONCREATE:(extras !=null");
		setContentView(R.layout.scroll_circuits_layout);


		//partage
		m_layoutPartage=(RelativeLayout) findViewById(R.id.rl_partage);


		Resources res = getResources();
		dansVille = res.getStringArray(R.array.dans_ville);

		// When zvTools.presenterAide returns false for key "C"+position, that position's help
		// overlay is shown; for example position 2 checks "C2" and reveals aide_c2.
		if(!zvTools.presenterAide("C"+positionCircuit,m_context))
			findViewById(imagesAide[positionCircuit-1]).setVisibility(View.VISIBLE);
		try{

			/* recuperer le circuit */
			zvCircuitsBdd circuitBdd=new zvCircuitsBdd(this);
			circuitBdd.open();
			// A positive id loads the circuit directly; otherwise it is looked up by position and
			// its id is taken from the loaded record.
			if(idCircuit>0)
			{
				m_circuit=circuitBdd.getCircuit(idCircuit);
			}
			else
			{
				m_circuit=circuitBdd.getCircuitFromPos(positionCircuit);
				idCircuit=m_circuit.id;
			}
			Log.d("MyLogs", "ONCREATE:(Circuit=)"+m_circuit.titre);
			//recherche les etapes

			m_circuit.etapes= circuitBdd.getEtapes(m_circuit.id);

			// The database is closed once the circuit and its steps are in memory, before any view
			// work.
			circuitBdd.close();
			// These arrays have one slot per step with coordinates (the closing page usually has
			// none).
			int nbEtapes=0;
			// First pass only counts steps whose latitude and longitude are both strictly
			// positive, to size the arrays.
			for (zvEtape etape : m_circuit.etapes)
				if((etape.latitude>0)&&(etape.longitude>0)) nbEtapes++;
			m_longitudes=new double[nbEtapes];
			m_latitudes=new double[nbEtapes];
			m_altitudes=new double[nbEtapes];
			m_numero_etape=new int[nbEtapes];
			m_titres=new ArrayList<String>();
			zvGrandeGuerreActivity.geolocEtapes(m_circuit, m_context, null);
			int indexEtape=0;
			// Second pass copies each step that passes the same positive-coordinates test into the
			// next free slot, so steps without coordinates leave no gap.
			for (zvEtape etape : m_circuit.etapes) {
				if((etape.latitude>0)&&(etape.longitude>0)){
					Log.d("MyLogs", etape.titre+":("+etape.latitude+","+etape.longitude+")");
					m_longitudes[indexEtape]=etape.longitude;
					m_latitudes[indexEtape]=etape.latitude;
					m_altitudes[indexEtape]=etape.altitude;
					m_numero_etape[indexEtape]=etape.numero_etape;
					m_titres.add(etape.titre);
					indexEtape++;

				}
			}

			m_partage=(ImageButton)findViewById(R.id.boutonPartage);
			m_partage.setOnClickListener(new OnClickListener() {

				

				public void onClick(View v)
				{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The city name comes from dansVille[positionCircuit-1]; with positionCircuit
					// 3 it reads dansVille[2].
					String shareBody = m_context.getString(R.string.messageTwitterP1)+ " "+ dansVille[positionCircuit-1]+" "+m_context.getString(R.string.messageTwitterP2);
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,m_context.getString(R.string.application)+" "+ m_context.getString(R.string.grandeGuerre));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody+" "+m_context.getString(R.string.lienApplication));
					startActivity(Intent.createChooser(sharingIntent, m_context.getString(R.string.partage_titre)));
				}
			});

			Button m_cancel= (Button) findViewById(R.id.bt_cancel);
			m_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v)
				{
					// Cancel only hides the share panel; nothing is sent.
					m_layoutPartage.setVisibility(View.GONE);
				}
			});


			Button m_mail = (Button) findViewById(R.id.bt_mail);
			m_mail.setOnClickListener(new OnClickListener() {

				

				public void onClick(View v)
				{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					// The mail chooser gets the mail wording plus the full application link, then
					// the share panel is hidden.
					sharingIntent.setType("text/html");
					String shareBody = m_context.getString(R.string.messageMailP1)+ " "+ dansVille[positionCircuit-1]+" "+m_context.getString(R.string.messageMailP2);
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,m_context.getString(R.string.application)+" "+ m_context.getString(R.string.grandeGuerre));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody+" "+m_context.getString(R.string.lienApplication));
					startActivity(Intent.createChooser(sharingIntent, m_context.getString(R.string.partage_titre)));
					m_layoutPartage.setVisibility(View.GONE);
				}
			});

			Button m_twitter = (Button) findViewById(R.id.bt_twitter);
			m_twitter.setOnClickListener(new OnClickListener() {

				

				public void onClick(View v) {
					try {
						Intent tweetIntent = new Intent(Intent.ACTION_SEND);
						String message = m_context.getString(R.string.messageTwitterP1)+ " "+ dansVille[positionCircuit-1]+" "+m_context.getString(R.string.messageTwitterP2) +" "+ m_context.getString(R.string.lienShortApplication);
						tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
						tweetIntent.setType("text/plain");

						tweetIntent.putExtra(Intent.EXTRA_TEXT, message);

						// Lists the activities that accept a plain-text ACTION_SEND and launches
						// the first one whose package name contains "twitter" directly by
						// component, bypassing the chooser.
						PackageManager pm = m_context.getPackageManager();
						List<ResolveInfo> resInfo = pm.queryIntentActivities(tweetIntent, 0);
						for (int i = 0; i < resInfo.size(); i++) {
							ResolveInfo ri = resInfo.get(i);
							// If no package matches, the loop ends without starting anything and
							// the share panel stays visible.
							if (ri.activityInfo.packageName.contains("twitter")) {
								ActivityInfo activity = ri.activityInfo;
								ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
								Intent intentCory = new Intent(Intent.ACTION_SEND);
								intentCory.addCategory(Intent.CATEGORY_LAUNCHER);
								intentCory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								intentCory.setComponent(name);
								intentCory.putExtra(Intent.EXTRA_TEXT, message);
								m_context.startActivity(intentCory);
								m_layoutPartage.setVisibility(View.GONE);
								break;
							}
						}
					} catch (ActivityNotFoundException e) {
						Log.i("MyLogs", "no twitter native", e);
					}
				}
			});

			Button m_fb = (Button) findViewById(R.id.bt_fb);
			m_fb.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						Intent fbIntent = new Intent(Intent.ACTION_SEND);
						// Only the application link is sent here, not the city message used by the
						// other share targets.
						String message =m_context.getString(R.string.lienApplication);
						fbIntent.putExtra(Intent.EXTRA_TEXT, message);
						fbIntent.setType("text/plain");

						PackageManager pm = m_context.getPackageManager();
						List<ResolveInfo> resInfo = pm.queryIntentActivities(fbIntent, 0);
						for (int i = 0; i < resInfo.size(); i++) {
							ResolveInfo ri = resInfo.get(i);
							// Same lookup as the Twitter button, matching package names that
							// contain "facebook".
							if (ri.activityInfo.packageName.contains("facebook")) {
								ActivityInfo activity = ri.activityInfo;
								ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
								Intent intentCory = new Intent(Intent.ACTION_SEND);
								intentCory.addCategory(Intent.CATEGORY_LAUNCHER);
								intentCory.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								intentCory.setComponent(name);
								intentCory.putExtra(Intent.EXTRA_TEXT, message);
								m_context.startActivity(intentCory);
								m_layoutPartage.setVisibility(View.GONE);
								break;
							}
						}
					} catch (ActivityNotFoundException e) {
						Log.i("MyLogs", "no fb native", e);
					}
				}
			});


			m_barreDeTelechargement=(ProgressBar) findViewById(R.id.indicateurTelechargement);
			// All eight corner radii are zero, so the progress shape is a plain rectangle.
			float[] roundedCorners = new float[] {0,0,0,0,0,0,0,0};
			ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			// Fill is fully transparent, so the clipped progress drawn on this bar shows no
			// colour.
			pgDrawable.getPaint().setColor(Color.parseColor("#00000000"));
			// Clipping from the left horizontally makes the drawn width follow the progress level.
			ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

			m_barreDeTelechargement.setProgressDrawable(progress);
			m_barreDeTelechargement.setProgress(0);

			// creer la liste des etapes
			LinearLayout ll=(LinearLayout)findViewById(R.id.listeDesEtapes);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// Each page gets the full screen width in pixels and the parent's height, which the
			// pager receives together with the circuit and position.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(displayMetrics.widthPixels, LayoutParams.MATCH_PARENT);

			m_hsv=new zvHorizontalScrollView(this,m_circuit ,fl, positionCircuit);
			ll.addView(m_hsv);

			ImageButton back=(ImageButton) findViewById(R.id.boutonHome);
			back.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// bouton infos
			ImageButton bt_infos=(ImageButton)findViewById(R.id.boutonInfos);
			bt_infos.setOnClickListener(new OnClickListener() {

				

				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					// The info screen receives the circuit position as a string under "page".
					bundle.putString("page", Integer.toString(positionCircuit));
					Intent intent = new Intent(m_context, InfosActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});






			//finalement, configuration des boutons Pause/Play


			RelativeLayout miniPlayPauseView = (RelativeLayout) findViewById(R.id.miniPlayerView);
			RelativeLayout largePlayPauseView = (RelativeLayout) findViewById(R.id.largePlayerView);
			ImageButton playPause = (ImageButton) findViewById(R.id.boutonPlayPause);
			ImageButton playPauseMini = (ImageButton) findViewById(R.id.boutonPlayPauseMini);
			// Initial state shows only the mini player and its button; both waiting spinners start
			// hidden before the views are handed to the pager.
			playPause.setVisibility(View.INVISIBLE);
			playPauseMini.setVisibility(View.VISIBLE);
			miniPlayPauseView.setVisibility(View.VISIBLE);
			largePlayPauseView.setVisibility(View.INVISIBLE);

			playPause.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					isPlaying = m_hsv.playPauseMedia();
				}
			});
			playPauseMini.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					isPlaying = m_hsv.playPauseMedia();
				}
			});
			ProgressBar pb = (ProgressBar) findViewById(R.id.playPauseWaiting);
			ProgressBar pbMini = (ProgressBar) findViewById(R.id.playPauseWaitingMini);
			pb.setVisibility(View.INVISIBLE);
			pbMini.setVisibility(View.INVISIBLE);
			// The pager gets both button and spinner pairs plus both containers so it can switch
			// them during playback.
			m_hsv.setControl(playPause,pb, playPauseMini,pbMini,miniPlayPauseView,largePlayPauseView);

			//lancer la lecture automatique
			isPlaying = m_hsv.playPauseMedia();

			// menu
			Button menu =(Button)findViewById(R.id.boutonMenu);
			menu .setOnClickListener(new OnClickListener() {

				

				public void onClick(View v)
				{	
					// Page 0 is the circuit's first page, the same target used by the back key.
					m_hsv.ScrollToPage(0);
				}
			});


			//Carte
			ImageButton carte=(ImageButton) findViewById(R.id.boutonCarte);
			carte.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Circuit 944 on a screen whose size class is not extra large opens
					// zvMapHorsLigne; every other case opens zvMap with the same bundle.
					if((m_circuit.id==944) && (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)) != Configuration.SCREENLAYOUT_SIZE_XLARGE)){
						bundle = new Bundle();
						bundle.putStringArrayList("titres", m_titres);
						bundle.putDoubleArray("longitudes", m_longitudes);
						bundle.putDoubleArray("latitudes", m_latitudes);
						bundle.putDoubleArray("altitudes", m_altitudes);
						bundle.putIntArray("numero_etape",m_numero_etape);
						// "current" carries the visible page only while the large play button is
						// selected; otherwise -1 is sent.
						if(playPause.isSelected())
							bundle.putInt("current",m_hsv.getCurrentPage());
						else
							bundle.putInt("current",-1);

						// The title travels as a char array under "titre".
						bundle.putCharArray("titre",m_circuit.titre.toCharArray() );
						Intent intent = new Intent(m_context, zvMapHorsLigne.class);
						intent.putExtras(bundle);
						startActivityForResult(intent,MAP_REQUEST_CODE);
					}
					else
					{
						bundle = new Bundle();
						bundle.putStringArrayList("titres", m_titres);
						bundle.putDoubleArray("longitudes", m_longitudes);
						bundle.putDoubleArray("latitudes", m_latitudes);
						bundle.putDoubleArray("altitudes", m_altitudes);
						bundle.putIntArray("numero_etape",m_numero_etape);
						if(playPause.isSelected())
							bundle.putInt("current",m_hsv.getCurrentPage());
						else
							bundle.putInt("current",-1);
						bundle.putCharArray("titre",m_circuit.titre.toCharArray() );
						Intent intent = new Intent(m_context, zvMap.class);
						intent.putExtras(bundle);
						startActivityForResult(intent,MAP_REQUEST_CODE);
					}
				}
			});	
			// Step numbers are shifted by one to become pages because page 0 comes before the
			// steps; idEtape 2 opens page 3.
			int n=idEtape+1;
			if(idEtape!=-1)
			{
				// The background thread only posts to the UI thread, so the scroll and second
				// playPauseMedia call are queued and run after onCreate has returned.
				Thread t = new Thread() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								m_hsv.ScrollToPage(n);
								isPlaying = m_hsv.playPauseMedia();
							}
						});

					}
				};
				t.start();
			}


		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the view it receives, as a layout onClick handler on a help overlay would pass it.
	 */
	public void fermerAide(View v){
		v.setVisibility(View.GONE);
	}

	public void ouvrirCetteEtape(View v)
	{		
		// The view's tag holds the page number as text; a non-numeric tag is logged and no scroll
		// happens.
		String sNumEtape= v.getTag().toString();
		Integer numEtape=-1;
		try {
			numEtape=Integer.parseInt(sNumEtape);
			m_hsv.ScrollToPage(numEtape);

		} catch (NumberFormatException e) {
			Log.e("MyLogs", "Impossible de recuperer numero etape");
		}

	}


	@Override
	protected void onStop() {
		Log.d("MyLogs", "calling ONSTOP");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("MyLogs", "calling ONDESTROY");
		// Media is stopped before the pager is cleaned and released.
		m_hsv.stopMedia();
		m_hsv.clean();
		m_hsv=null;
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back on page 0 closes the screen; from any other page it returns to page 0 first.
		if(m_hsv.getCurrentPage()==0)
		{
			finish();
		}
		else
		{
			m_hsv.ScrollToPage(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only map results above 1 that are neither RESULT_CANCELED nor RESULT_OK select a page,
		// as resultCode minus one; a result of 4 scrolls to page 3.
		if ( (requestCode == MAP_REQUEST_CODE) && (resultCode!=RESULT_CANCELED) && (resultCode!=RESULT_OK) && (resultCode >1)) {
			int page=resultCode-1;
			m_hsv.ScrollToPage(page);

		}
	}

	public void lancerVideo(View v){
		// Pager media is stopped before zvEcranVideo starts, which receives the circuit id as
		// "idVideo".
		m_hsv.stopMedia();

		Intent intent=new Intent(m_context,zvEcranVideo.class);
		intent.putExtra("idVideo", m_circuit.id);
		m_context.startActivity(intent);

	}
}
