/*
 * Shows an augmented-reality compass screen. Place coordinates and titles arrive as intent extras,
 * and each place becomes a text label held by an ARLayout over a live camera view, with a radar
 * view tied to the same layout. onCreate reads the extras, builds and stacks these views, then
 * calls setupTheViews to create the labels. The info button and the layout's closer-location
 * callback both close the AR layout, finish and open the video screen through lanceVideo. Exit
 * only closes and finishes, and the map button finishes with RESULT_OK for the caller.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvevel.ar.ARLayout;
import com.fenvevel.ar.ARSphericalView;
import com.fenvevel.ar.CustomCameraView;
import com.fenvevel.ar.zvRadarBoussole;

import java.util.ArrayList;

public class zvBoussole extends Activity {
	public String m_Titre;

	public Context ctx;
	CustomCameraView cameraView;
	ARLayout arLayout;
	String m_titre;
	ArrayList<String> m_titres;
	double m_altitudes[];
	double m_longitudes[];
	double m_latitudes[];
	int m_currentPlace;
	Context m_context;
	public RelativeLayout theLayout;
	private zvRadarBoussole m_Radar;
	private int m_idVideo;

    /**
     * Rebuild the ar views from the places
     */
    public void setupTheViews() {
    	// remove all the ar views from the list
		arLayout.clearARViews();
        // Add the new places to ar views.
		addLoadingLayouts();
    }
    
    /**
     Add one ar view per place
   */
   private void addLoadingLayouts(){
    	// Get the dimensions of the view
        Display display = getWindowManager().getDefaultDisplay();
        
        // Latitudes and titles are read at the same index as longitudes, so both must hold at
        // least as many entries as the longitudes array.
        for (int i = 0; i < m_longitudes.length ; i++) {
			ARSphericalView fs = new ARSphericalView(getApplicationContext());
			// Each label is a quarter of the screen width, for example 120 pixels on a
			// 480-pixel-wide display.
			fs.setWidth(display.getWidth()/4);
			fs.setHeight(fs.getMaxWidth()*4);
			fs.location = new Location("GrandeGuerre");
			fs.location.setLatitude(m_latitudes[i]);
			fs.location.setLongitude(m_longitudes[i]);
			fs.inclination = 0.0f;
			fs.azimuth = 0;
			fs.setPadding(2, 0, fs.getHeight(), 0);
			fs.setTextSize(11);
			fs.setTextColor(Color.GRAY);
			fs.setBackgroundColor(Color.WHITE);
			fs.setSingleLine(false);
			fs.setFocusable(true);
			fs.setText(m_titres.get(i)); 
    		// The label is registered with arLayout, whose list setupTheViews clears, and is also
    		// added as a child of the root layout.
    		arLayout.addARView(fs);
			theLayout.addView(fs);
		}
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras bundle and the titre char array must be present, because these reads sit
		// outside the try and a missing one throws here. idVideo defaults to -1, which lanceVideo
		// treats as no video.
		android.os.Bundle extras = getIntent().getExtras();
		m_context = this;
		m_longitudes = extras.getDoubleArray("longitudes");
		m_latitudes = extras.getDoubleArray("latitudes");
		m_altitudes = extras.getDoubleArray("altitudes");

		m_titres = extras.getStringArrayList("titres");
			
		m_currentPlace = extras.getInt("current");
		
		m_titre = new String(extras.getCharArray("titre"));
		m_idVideo = extras.getInt("idVideo", -1);
		try {
		    this.ctx = this.getApplicationContext();
			
			// the ar view
			arLayout = new ARLayout(this.getApplicationContext());
			
	    	arLayout.setOnLocationCloserListener(new ARLayout.OnLocationCloserListener(){

				@Override
				public void onLocationCloser(Location etapeLocation) {
					// finish only schedules this activity to close, so lanceVideo still runs
					// afterwards and starts the video screen.
					arLayout.close();
					finish();
					
					lanceVideo();
				}
			}); 

			Display display = getWindowManager().getDefaultDisplay();

			arLayout.screenHeight = display.getHeight();
			arLayout.screenWidth = display.getWidth();
			
			//the camera view
			cameraView = new CustomCameraView(getApplicationContext(), arLayout);
		 	
			LayoutInflater li = getLayoutInflater();
	    	
	    	theLayout = (RelativeLayout) li.inflate(R.layout.boussoleview, null);
	    	
	    	
	    	ImageButton btnArInfosBoussole = (ImageButton) theLayout.findViewById(R.id.btnArInfosBoussole);
	    	btnArInfosBoussole.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					arLayout.close();
					finish();
					lanceVideo();
				}
			});
	    	
			ImageView exit = (ImageView) theLayout.findViewById(R.id.boutonExit);
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					arLayout.close();
					finish();
				}
			});

			ImageButton map = (ImageButton) theLayout.findViewById(R.id.boutonMap);
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK, null);
					finish();
				}
			});
			
			RelativeLayout fondRa = (RelativeLayout) theLayout.findViewById(R.id.fondRa);
			ImageView radar = (ImageView) theLayout.findViewById(R.id.radar);
			// Add the radar view in the boussoleView
			m_Radar = new zvRadarBoussole(ctx); 
			// The radar copies the layout params of the placeholder radar image and is given the
			// same arLayout.
			m_Radar.setLayoutParams(radar.getLayoutParams());
			m_Radar.m_ArLayout = arLayout;
			// Add our CustomCameraView
	        fondRa.addView(cameraView, display.getWidth(), display.getHeight());
	        fondRa.addView(m_Radar);
	        // show the radar or not
	        arLayout.debug = false;
	        // Add our ARLayout
	        fondRa.addView(arLayout, display.getWidth(), display.getHeight());

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        setContentView(theLayout);

	        // Must run after arLayout and theLayout exist, since it clears and refills the AR
	        // views and adds the labels to theLayout.
	        setupTheViews();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void lanceVideo() {
		Log.d("MyLogs", "Lancement de la vidéo depuis la boussole");

		// -1 means the intent carried no idVideo, so no video screen is opened.
		if(m_idVideo !=-1)
		{
			Intent i = new Intent(m_context, zvEcranVideo.class);
			i.putExtra("idVideo", m_idVideo);
			m_context.startActivity(i);
		} 
	}
	
	@Override
	public void onDestroy () {
		// Closing here also covers exits that none of the buttons handle, such as back navigation.
		arLayout.close();
		super.onDestroy();
	}
}
