/*
 * Plays one video chosen by the "idVideo" intent extra, from a cached file on external storage
 * when one exists, otherwise streamed from a URL built from a fixed prefix, the id and a language
 * suffix. onCreate shows a cancelable progress dialog, and the player's prepared callback posts a
 * message whose handler dismisses it. When playback ends, or when no id was passed, the activity
 * acts as if Back was pressed. checkVideoSource must run before the URI is chosen, because it is
 * what fills m_lienVideo with the local path.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenvevel.tools.zvTools;

import java.io.File;

public class zvEcranVideo extends Activity {

	MediaController m_mediaControlleur; //Barre de controle video
	VideoView m_video; //lecteur video
	String m_lienVideo; //URL de la video
	int m_idVideo;
	ProgressDialog m_progressDialog;
	public static final int LOCAL_SRC = 1;
	public static final int NET_SRC   = 2;
	public static final String lienVideoDebut = "http://www.videos.example/Columbus/telechargement/etapes/videos/GRANDEGUERRE_";
	/**
	 * Static, and rebuilt in every onCreate as "_" plus the langue string plus ".mp4"; with id 3
	 * and langue "fr", the streamed URL is the prefix followed by "3_fr.mp4".
	 */
	public static String lienVideoFinal;

	/**Handler qui stop le ppgressDialog une fois que le video est prete**/
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			m_progressDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecran_video);

		Log.d("MyLogs", "On create Ecran Vidéo");
		lienVideoFinal="_"+getString(R.string.langue)+".mp4";

		m_progressDialog = ProgressDialog.show(zvEcranVideo.this, "Patientez", "Chargement de la vidéo...", true, true);

		OnPreparedListener oplVideo = new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The message carries no data; receiving it is the only signal the handler needs
				// to dismiss the dialog.
				handler.sendMessage(handler.obtainMessage());
			}
		};

		// -1 is the default returned when the extra is absent, so it marks "no video to play".
		m_idVideo= getIntent().getIntExtra("idVideo",-1);

		if(m_idVideo!=-1){

			m_video = (VideoView) findViewById(R.id.videoView);
			m_mediaControlleur = new MediaController(this);
			m_mediaControlleur.setAnchorView(m_video);
			m_video.setMediaController(m_mediaControlleur);
			Uri uri;
			//Verifier le repertoire cache
			if(checkVideoSource()==NET_SRC){
				m_lienVideo = lienVideoDebut+m_idVideo+lienVideoFinal;
				uri=Uri.parse(m_lienVideo);
			}else{
				uri=Uri.parse(m_lienVideo);
			}
			m_video.setVideoURI(uri);
			m_video.setOnPreparedListener(oplVideo);

			OnCompletionListener oclVideo = new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {       
					onBackPressed();
				}
			};
			m_video.setOnCompletionListener(oclVideo);
			m_video.start();

		}else{
			onBackPressed();
		}
	}

	protected void onResume(){
		super.onResume();
		Log.d("MyLogs", "On Resume Ecran Vidéo");
	}

	/**Methode qui teste l'existence de la video dans le répertoire cahce**/
	private int checkVideoSource(){

		// It switches to LOCAL_SRC only when external storage is mounted and the cached file is
		// found.
		int src = NET_SRC;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File downloadsDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.repertoire_cache));
			String itemFileName = "zvEtapeMedia_" + m_idVideo + ".mp4";
			Log.d("MyLogs", "FileName : "+itemFileName);
			// The cached file is stored under zvTools.md5 of the item name, so this lookup must
			// use the exact same name as the code that writes the cache.
			File f = new File(downloadsDir, zvTools.md5(itemFileName));
			if (f.exists())
			{
				src = LOCAL_SRC;
				m_lienVideo = f.getPath();
			}
		}
		return src;
	}    
}
