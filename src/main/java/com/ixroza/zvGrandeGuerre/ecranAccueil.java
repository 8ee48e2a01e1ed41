package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvevel.structures.zvCircuit;
import com.fenvevel.tools.zvTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Entry screen: copies the intro audio to external storage, shows a splash, then plays the opening
 * video before the main menu.
 */
public class ecranAccueil extends Activity {
	static Activity ACTIVITY;
	static PendingIntent RESTART_INTENT;
    public static final int VIDEO_WIDTH = 0;
    public static final int VIDEO_HEIGHT = 0;
    
    public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    public static String MY_FLURRY_ID = "YOUR_FLURRY_ID";
    public static int TAILLE_LISTE = 5;
    
    public static int MAP_REQUEST_CODE = 1001;
    public static int SCROLL_CIRCUIT_CODE = 1002;
    
    //--- définition des composants de la vue graphique ---
	VideoView m_video;
	ImageButton m_passerGenerique;
	LinearLayout m_listeDesBoutons;
	RelativeLayout m_messageIni;
	ImageView splash;
	
    List<zvCircuit> m_currentListe;
	List<zvCircuit> m_favoris;
	List<zvCircuit> m_Circuits;
    
    Context m_context;
    public Activity m_mySearch;
    int m_copieMediasOK = 0;

	//--- détecte si une carte SD est présente
	Boolean sdPresente = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//nous forçons le portrait pour cette vue
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
        setContentView(R.layout.ecran_accueil);
		// Portrait is held only while the layout is inflated. The screen may rotate afterwards,
		// and onConfigurationChanged resizes the video when it does.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);   

		ACTIVITY = this;
		// Relaunches this same activity with the original intent, its flags included. It is
		// static, with ACTIVITY, so it can be reached without an instance.
		RESTART_INTENT = PendingIntent.getActivity(getBaseContext(), 
				0,
				new Intent(getIntent()),
				PendingIntent.FLAG_IMMUTABLE);

	    m_context = this;

		//--- création de la visu GUI ---
	    m_listeDesBoutons = (LinearLayout) findViewById(R.id.listeDesBoutons);
		m_video = (VideoView) findViewById(R.id.videoView);
		m_passerGenerique = (ImageButton) findViewById(R.id.passerGenerique);
		m_messageIni = (RelativeLayout) findViewById(R.id.aide_dl);
		m_messageIni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v){
				afficherVideo();
			}
		});

	    // The media copy runs off the UI thread. m_copieMediasOK is set before splashEtCopieFinis
	    // reads it on this same thread.
	    final Thread th = new Thread() {
	    	public void run() {
	    		try {
	    			synchronized(this) {
	    				m_copieMediasOK = copieMedias(); 
	    				
	    				// wait needs this thread's own monitor, hence synchronized(this). It keeps
	    				// the splash up at least 2 seconds after the copy. If interrupted,
	    				// splashEtCopieFinis is never reached.
	    				wait(2000);

	    			}
	    			
	    			splashEtCopieFinis();
	    			
	    		} catch (InterruptedException e) {
	    			Log.d("MyLogs", e.getMessage());
	    		}
	    	}
	    };

	    // Storage state is read once, when the activity object is built. Without mounted storage,
	    // a non-cancelable dialog offers only a button that closes the activity.
	    if (sdPresente) {
	    	th.start();
	    } else {
			AlertDialog.Builder adb = new AlertDialog.Builder(m_context);
			adb.setTitle(getString(R.string.pas_de_carte_sd_titre));
			adb.setMessage(getString(R.string.pas_de_carte_sd_message));
			adb.setNeutralButton(getString(R.string.fermer), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ecranAccueil.this.finish();
				}
			});
			adb.setCancelable(false);
			adb.show();
	    }

	}

	/********************************************************************************************
	 * Gestion de la rotation de l'écran : quand l'orientation change, la vue se recharge. il
	 * est donc nécessaire de mettre en place cette petite composante qui s'occupe de
	 * redimentionner les composantes graphiques de la vue courante.
	 ********************************************************************************************/ 
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		//--- récupération des composants graphiques ---
		RelativeLayout rlVideoView  = (RelativeLayout) findViewById(R.id.rlVideoView);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		super.onConfigurationChanged(newConfig); 
		//--- vue horizontale ---
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);    
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlVideoView.getLayoutParams();
			//--- modification de la hauteur de la vidéo ---
			ViewGroup.LayoutParams lpVideoView = videoView.getLayoutParams();
	        // Heights are raw pixels: 350 in landscape with the container filling its parent, 200
	        // in portrait with it wrapping its content.
	        lpVideoView.height = 350;
	        videoView.setLayoutParams(lpVideoView);
			
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			rlVideoView.setLayoutParams(lp);
					
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,    
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			//--- modification de la hauteur de la vidéo ---
			ViewGroup.LayoutParams lpVideoView = videoView.getLayoutParams();
	        lpVideoView.height = 200;
	        videoView.setLayoutParams(lpVideoView);
			//--- modification de la taille du conteneur de la vidéo ---
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rlVideoView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rlVideoView.setLayoutParams(lp);
		}
	} 
	
	/*************************************************************************************
	 * Mise en place du splash et de la copie des medias. 
	 * Cette méthode est appelée par un thread de façon à ne pas bloquer le tsp métier.
	 *************************************************************************************/
    private void splashEtCopieFinis()
    {
    	//--- si toutes les opérations se sont bien déroulées, on engage la suite ---
    	if(m_copieMediasOK == 1) {
    		// regarder si 1ère fois => introduction utilitsateur 
    		if(zvTools.presenterAide("INIT", m_context))
    		{
    			// Called from the background thread, so view changes go through runOnUiThread.
    			// When presenterAide returns true the video starts at once; otherwise the help
    			// message shows and a tap on it starts the video.
    			afficherVideo();
    		}else{
    			runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
						m_messageIni.setVisibility(View.VISIBLE);
    				}
    			});
    		}
    	} else {
    		runOnUiThread(new Runnable() {

    			@Override
    			public void run() {
    				Toast.makeText(getApplicationContext(), "NO MEMORY AVAILABLE IN YOUR DEVICE", Toast.LENGTH_SHORT).show();
    			}
    		});
    		// Reached when copieMedias returned 0: the activity closes without opening the next
    		// screen.
    		finish();
    	}
    }

	MediaPlayer.OnCompletionListener oclVideo = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			lanceActiviteSuivante();
		}
	}; 

	private void afficherVideo() {
		// Must match a file name in res/raw; it is played through an android.resource URI.
		final String videoPath = "video_generique";
		final Uri uri = Uri.parse("android.resource://" + getPackageName()
				+ "/raw/" + videoPath);

		/*** on doit réafficher la liste des boutons pour les lancer manuellements */
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_messageIni.setVisibility(View.GONE);
				m_listeDesBoutons.setVisibility(View.VISIBLE);
				RelativeLayout rlVideoView  = (RelativeLayout) findViewById(R.id.rlVideoView);
				rlVideoView.setVisibility(View.VISIBLE);
				// Skipping the video and reaching its end both lead to lanceActiviteSuivante.
				m_passerGenerique.setOnClickListener(oclBouton);
				m_video.setOnCompletionListener(oclVideo);
				m_video.setVideoURI(uri);
				m_video.start();
			}
		});
	}
	
	View.OnClickListener oclBouton = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			lanceActiviteSuivante();
		}
	};
	
	private void lanceActiviteSuivante() {
		Intent menuPrincipalIntent = new Intent(this, zvGrandeGuerreActivity.class);
        startActivity(menuPrincipalIntent);
        finish();
	}
	
	/**
	 * Returns 1 when all five intro files exist in the cache folder or were all copied. Returns 0
	 * when storage is unreadable, when it is read-only with files missing, or when a copy throws.
	 */
	public int copieMedias ()
	{
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;
		boolean mExternalStorageAvailable;
		
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
	    
	    if (mExternalStorageAvailable)
	    {
			boolean allSourcesExist = true;
			Log.d("MyLogs", "Test de la présence des intros et des vidéos dans la sdcard");
			int i;

			File nomfichier = new File(Environment.getExternalStorageDirectory(),
					getString(R.string.repertoire_cache));

			//---création du dossier local en cas de nécessité 
			nomfichier.mkdirs();

			// Files are numbered 1 to 5 and named with the langue string, so each language keeps
			// its own set.
			for (i=1; i<=5; i++) {
				String introfilename = "zvEtapeMedia_" + getString(R.string.langue) + "_" + i + ".aac";
				File introfile = new File(nomfichier, introfilename);
				Log.d("MyLogs", "Ficher à chercher : " + introfilename);
				if (!introfile.exists()) {
					Log.d("MyLogs", "NON TROUVÉ");
					allSourcesExist = false;
				} else {
					Log.d("MyLogs", "intro " + introfilename + " existe");
				}
			}
			
			if (allSourcesExist)  return 1;
			else
			{
				if (mExternalStorageWriteable)
				{
					// à ce stade, elle n'y sont pas présentes,
					// il faut les copier
					try {
						for (i = 1; i <= 5; i++) {
							String introfilename = "zvEtapeMedia_" + getString(R.string.langue) + "_" + i + ".aac";
							File introfile = new File(nomfichier, introfilename);
							
							if (!introfile.exists())
							{
								// Intro i comes from audioIntros[i-1]. Only missing files are
								// copied, so existing ones are left as they are.
								InputStream fIn = getBaseContext().getResources().openRawResource(audioIntros[i-1]);
								OutputStream fOut = new FileOutputStream(introfile);
								copyStream(fIn, fOut);
							}
						}
					} catch (Exception e) {
						Log.d("MyLogs", "FILE:EXCEPTION : " + e.getMessage());
						// A failure stops the loop. Files copied before it stay on disk and are
						// skipped on the next run.
						return 0;
					}
					return 1;
				} else
				{
					return 0;
				}
			}

		} else {
			return 0;
		}
	}
	
	/**
	 * Order must follow the file numbering: index 0 feeds zvEtapeMedia_<langue>_1.aac.
	 */
	private int[] audioIntros = new int[] { R.raw.intro_1, R.raw.intro_2,
			R.raw.intro_3, R.raw.intro_4, R.raw.intro_5 };
	
	/**
	 * Closes both streams when done, or when a read or write fails, so the caller must not reuse
	 * them.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		try {
			for (int length; (length = is.read(buffer)) > 0;) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} finally {
			os.close();
			is.close();
		}
	}

	@Override
	protected void onDestroy() {
			m_video = null;
			super.onDestroy();
	        System.gc();
	}
}
