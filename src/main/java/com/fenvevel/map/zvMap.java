package com.fenvevel.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.zvRA;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the tour's POIs. It can hand over to the AR screen and pass a chosen POI's result code
 * back to its caller.
 */
public class zvMap extends MapActivity
{
	Context m_context;
	double[] m_longitudes;
	double[] m_latitudes;
	double[] m_altitudes;
	int[] m_numero_etape;
	ArrayList<String> m_titres;
	int m_currentPlace;
	MyLocationOverlay myLocationOverlay;
	private int[] imagesPin = {R.drawable.gg_poi_pin_1, R.drawable.gg_poi_pin_2, R.drawable.gg_poi_pin_3,
			R.drawable.gg_poi_pin_4, R.drawable.gg_poi_pin_5, R.drawable.gg_poi_pin_6, R.drawable.gg_poi_pin_7,
			R.drawable.gg_poi_pin_8, R.drawable.gg_poi_pin_9, R.drawable.gg_poi_pin_10, R.drawable.gg_poi_pin_11,
			R.drawable.gg_poi_pin_12, R.drawable.gg_poi_pin_13};
	PackageManager m_packageManager;
	String m_titre;
	public static int RA_REQUEST_CODE = 1002;
	
    public String m_Titre;

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    @Override
    protected void onPause() 
    {
		// Stops location updates while paused. onResume turns them back on.
		myLocationOverlay.disableMyLocation();
        super.onPause();
    }

    @Override
    protected void onResume() 
    {
		myLocationOverlay.enableMyLocation();
        super.onResume();
    }    
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Memorize the current context
		m_context = this;
		
		// All listed extras must be present. A missing "titre" fails in the String constructor,
		// and a missing array fails below.
		Bundle bundle = getIntent().getExtras();
		
		// Extract the data…
		m_longitudes = bundle.getDoubleArray("longitudes");
		m_latitudes = bundle.getDoubleArray("latitudes");
		m_altitudes = bundle.getDoubleArray("altitudes");
		m_numero_etape = bundle.getIntArray("numero_etape");
		m_titres = bundle.getStringArrayList("titres");
		m_currentPlace = bundle.getInt("current");
		m_titre = new String(bundle.getCharArray("titre"));
		
		// If the device has a camera then we can use the Augmented Reality Activity
		m_packageManager = m_context.getPackageManager();
		
		setContentView(R.layout.zvmap);
		MapView mapView = (MapView) findViewById(R.id.zvmap);
		mapView.setBuiltInZoomControls(true);
	    MapController mc = mapView.getController();
	    // Looking for the biggest size of the rectangle surrounding the POIs……
	    double top = m_latitudes[0];
	    double bottom = m_latitudes[0];
	    double left = m_longitudes[0];
	    double right = m_longitudes[0];
	    for (int idx = 0; idx < m_longitudes.length; idx++)
	    {
	    	top = Math.min(top, m_latitudes[idx]);
	    	bottom = Math.max(bottom, m_latitudes[idx]);
	    	left = Math.min(left, m_longitudes[idx]);
	    	right = Math.max(right, m_longitudes[idx]);
	    }
	    double centreLatitude = top + (bottom - top)/2.0;
	    double centreLongitude = left + (right - left)/2.0;
	    // GeoPoint uses integer microdegrees, so 50.85 becomes 50850000. The cast truncates toward
	    // zero.
	    GeoPoint p = new GeoPoint((int)(centreLatitude * 1E6), (int)(centreLongitude * 1E6));
	    mc.animateTo(p);
	    // A 0.01-degree floor (10000 microdegrees) keeps a single point from asking for a zero
	    // span. Latitudes 50.85 and 50.90 give 50000.
	    mc.zoomToSpan((int)(Math.max((bottom-top), 0.01)*1E6), (int)(Math.max((right - left), 0.01)*1E6));
	    
	    // Show the position of the user on the map
	    myLocationOverlay = new MyLocationOverlay(this, mapView);
	    mapView.getOverlays().add(myLocationOverlay);
	    myLocationOverlay.enableMyLocation();		
		
		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
		SelbeTroOverlay itemizedoverlay = new SelbeTroOverlay(drawable, this, m_titres);

		// latitudes and titres must be at least as long as longitudes. Points other than the
		// current one need an imagesPin entry, so there can be at most 13 of them.
		for (int idx = 0; idx < m_longitudes.length; idx++)
		{
		    // Create a small overlay based on the document icon
		    GeoPoint currentPoint = new GeoPoint((int)(m_latitudes[idx] * 1E6), (int)(m_longitudes[idx] * 1E6));
		    OverlayItem overlayitem = new OverlayItem(currentPoint, "", "");
		    // use a different drawable if it's the current POI
		    Drawable d = null;
		    // "current" is 1-based, so 1 highlights the point at index 0.
		    if (idx == (m_currentPlace - 1))
		    {
			    d = this.getResources().getDrawable(R.drawable.gg_poi_pin_play);
		    }
		    else
		    {
			    d = this.getResources().getDrawable(imagesPin[idx]);
		    }
		    // These markers get bounds from (0,0), which anchors them by their top-left corner,
		    // unlike the default marker's center-bottom.
		    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		    overlayitem.setMarker(d);
		    itemizedoverlay.addOverlay(overlayitem);
		}
		mapOverlays.add(itemizedoverlay);
		
		mapView.setSatellite(true);
		mapView.invalidate();
		
		// Only show the RA button in the case the device is capable of it (i.e. if a camera is included)
		ImageButton bouton = (ImageButton)findViewById(R.id.boutonRa);
		if (m_packageManager.hasSystemFeature("android.hardware.camera") == false)
		{
			bouton.setVisibility(View.GONE);
		}
		bouton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
		        // Add data to the bundle
				bundle.putStringArrayList("titres", m_titres);
				bundle.putDoubleArray("longitudes", m_longitudes);
				bundle.putDoubleArray("latitudes", m_latitudes);
				bundle.putDoubleArray("altitudes", m_altitudes);
				bundle.putIntArray("numero_etape", m_numero_etape);
				bundle.putInt("current", m_currentPlace);
				bundle.putCharArray("titre", m_titre.toCharArray());
				// Instaciate the Intent using the bundle and the name of the targeted Activity
	        	Intent intent = new Intent(m_context, zvRA.class);
		        // Attach Bundle with Data to the Intent
	        	intent.putExtras(bundle);
	        	// Start the new Activity and get the result in "zvMap.onActivityResult" method
	        	startActivityForResult(intent, RA_REQUEST_CODE);
	        }
        });
		ImageButton bouton2 = (ImageButton)findViewById(R.id.boutonExit);
		bouton2.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Quit the current activity (zvMap) and go back to the initial caller
				finish();
	        }
        });
	}


	// Method called by the AR Activity when returning to the map (in case of an internal state the user wants to listen to the POI)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Codes 0 (cancelled) and -1 (OK) keep the map open. Any code of 1 or more from the AR
	    // screen is passed on unchanged.
	    if ((requestCode == RA_REQUEST_CODE) && (resultCode >= 1))
	    {
	    	// Exit the map and return the code to the initial caller	    	
	        setResult(resultCode, null);
	        finish();
	    }
	}
	

}
