/*
 * Shows an augmented-reality view of tour stops. It reads parallel arrays of coordinates, stop
 * numbers and titles from the launching intent's extras. It then stacks a camera view, a radar
 * view and an ARLayout inside the inflated layout, and gives each stop a labelled ARSphericalView.
 * Each result this screen returns is a small integer code: 1 from the exit button, RESULT_OK (-1)
 * from the map button, and the stop's position plus 2 from a confirmed stop dialog. onCreate must
 * fill the arrays and build arLayout before setupTheViews runs, and onDestroy closes arLayout.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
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
import com.fenvevel.ar.zvRadar;

import java.util.ArrayList;

public class zvRA extends Activity {
	/**
	 * Receives every stop view through addARView and is closed in onDestroy.
	 */
	ARLayout arLayout;  
	CustomCameraView cameraView;
	public RelativeLayout theLayout;
	private zvRadar m_Radar;
	public Context ctx;
	public String m_Titre;
	double [] m_longitudes;
	double [] m_latitudes;
	double [] m_altitudes;
	/**
	 * Index-aligned with the coordinate arrays and m_titres; shown as the prefix of each label.
	 */
	int [] m_numero_etape;
	ArrayList<String> m_titres;
	int m_currentPlace;
	String m_titre;
	
	Context m_context;
	
	
	
	/**
	 * Empties the views held by arLayout before adding one per stop again.
	 */
	public void setupTheViews() {
		arLayout.clearARViews();
		
		addLoadingLayouts();
	}	   
	
	private void addLoadingLayouts()
	{
		Display display  = this.getWindowManager().getDefaultDisplay(); 
		int i;
		
		// The loop length comes from m_longitudes, yet the same i indexes latitudes, stop numbers
		// and titles, so each of those must be at least as long.
		for (i = 0; i<m_longitudes.length; i++)
		{
			ARSphericalView fs = new ARSphericalView(this.getApplicationContext());
			// A quarter of the display width, for example 120 pixels on a 480-pixel-wide display.
			fs.setWidth(display.getWidth()/4);
			fs.setHeight(fs.getMaxWidth()*4);
			fs.location = new Location ("GrandeGuerre");
			fs.location.setLatitude(m_latitudes[i]);
			fs.location.setLongitude(m_longitudes[i]);	
			fs.inclination=0;      
			fs.azimuth = 0;
			fs.setPadding(2, 0, fs.getHeight(), 0);
			fs.setTextSize(10);
			fs.setTextColor(Color.WHITE);
			fs.setSingleLine(false);
			fs.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.nuage));  
			fs.setFocusable(true);
			// Label such as "3. Title" followed by a newline and a space, which adds a second line
			// to the view.
			fs.setText(m_numero_etape[i]+". "+m_titres.get(i) + "\n ");
			
			// Registered with arLayout and also added to theLayout so that it sits in the view
			// hierarchy.
			arLayout.addARView(fs);
			theLayout.addView(fs);
			
			// A final copy of the loop index, so each listener keeps its own stop.
			final int idx = i;
			
			fs.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					
		        	 final View alertDialogView;
		        	 // m_context is the activity itself, because a dialog needs an activity window
		        	 // rather than the application context.
		        	 final LayoutInflater factory = LayoutInflater.from(m_context);  
		             alertDialogView = factory.inflate(R.layout.alertdialogperso, null); 
	        		 AlertDialog.Builder adb =new AlertDialog.Builder(m_context);
	        		 adb.setView(alertDialogView);
		         	adb.setTitle(m_numero_etape[idx]+". "+m_titres.get(idx));
		         	adb.setIcon(R.drawable.icone57);
		         	adb.setPositiveButton(m_context.getString(R.string.titre_bouton_ecouter), 
		         			new AlertDialog.OnClickListener() {
		         				 public void onClick(DialogInterface dialog, int which) {  
		         					 // The first stop returns 2 and the second returns 3, which
		         					 // keeps these codes apart from 1 (exit) and RESULT_OK (map).
		         					 setResult(idx+2, null);
		         					 finish();
		         				 }  
		         			});
		        	adb.setNegativeButton(m_context.getString(R.string.titre_bouton_annuler), 	        		
	         			 new AlertDialog.OnClickListener() {
	         				 // No action, so the dialog only closes and the AR view stays open.
	         				 public void onClick(DialogInterface dialog, int which) {         					 
	         				 }  
	         			});
		        	 adb.show();
										
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		m_context = this;
		m_longitudes = bundle.getDoubleArray("longitudes");
		m_latitudes = bundle.getDoubleArray("latitudes");
		m_altitudes = bundle.getDoubleArray("altitudes");
		m_numero_etape = bundle.getIntArray("numero_etape");
		m_titres = bundle.getStringArrayList("titres");
		m_currentPlace = bundle.getInt("current");
		// The title arrives as a char array and is copied into a String.
		m_titre = new String(bundle.getCharArray("titre"));
		
		
		// Any exception during setup is only printed, leaving the screen as far as it was built.
		try {
			
            ctx=this.getApplicationContext();
			
			arLayout = new ARLayout(this.getApplicationContext());
			Display display  = this.getWindowManager().getDefaultDisplay(); 
			// Gives arLayout the screen size in pixels.
			arLayout.screenHeight=display.getHeight();
			arLayout.screenWidth=display.getWidth();
			
			cameraView = new CustomCameraView(this.getApplicationContext(),arLayout);
			
			
			theLayout =  (RelativeLayout)getLayoutInflater().inflate(R.layout.toraview, null);
			ImageButton exit = (ImageButton) theLayout.findViewById(R.id.boutonExit);
			exit.setOnClickListener (new View.OnClickListener() {
				@Override
			public void onClick(View v) {
					// Code 1 is at least 1, so the map activity passes it on to its own caller and
					// closes too.
					setResult(1,null);
					finish();
			}}
			);
			
			ImageButton map = (ImageButton) theLayout.findViewById(R.id.boutonMap);
			map.setOnClickListener (new View.OnClickListener() {
				@Override
			public void onClick(View v) {
					// RESULT_OK is -1, so the map activity ignores it and the user lands back on
					// the map.
					setResult(RESULT_OK,null);
					finish();
			}}
			);
			
			
			
			final RelativeLayout fondRa = (RelativeLayout) theLayout.findViewById(R.id.fondRa);
			final ImageView radar = (ImageView)theLayout.findViewById(R.id.radar);
			m_Radar=new zvRadar(ctx);
			m_Radar.setLayoutParams(radar.getLayoutParams());
			
			
			m_Radar.m_ArLayout=arLayout;
			// Children are added camera first, then radar, then arLayout. A RelativeLayout draws
			// later children above earlier ones, so the labels appear over the camera image.
			fondRa.addView(cameraView,display.getWidth(), display.getHeight());
			fondRa.addView(m_Radar);
			arLayout.debug=false;
			fondRa.addView(arLayout,display.getWidth(), display.getHeight());
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			
			setContentView(theLayout);
			setupTheViews();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onDestroy() {
		// Closes arLayout before the activity is torn down.
		arLayout.close();
		super.onDestroy();
	}
}
