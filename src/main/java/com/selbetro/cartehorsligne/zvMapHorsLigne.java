/*
 * Shows an offline map image with a pin button for each stop, a marker for the device's GPS
 * position, zoom buttons, and a button that opens zvRA. Stops arrive from the intent extras as
 * parallel arrays. readMapInfos loads the coordinate bounds from an asset, and latitudeToPixels
 * and longitudeToPixels turn coordinates into layout margins using zoomScale and topLeftCorner. A
 * zoom runs a ScaleAnimation on the image; its listener removes all pins when the animation starts
 * and re-adds them at recomputed positions when it ends. Picking a stop finishes with code
 * index+1, and codes of 1 or more returned by zvRA are passed on unchanged.
 */
package com.selbetro.cartehorsligne;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.zvRA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class zvMapHorsLigne extends Activity implements LocationListener, View.OnTouchListener, View.OnClickListener, GestureDetector.OnGestureListener {
	
	/**
	 * Lets onActivityResult recognise results coming back from zvRA.
	 */
	public static int RA_REQUEST_CODE = 1002;

	private double[] m_latitudes;
	private double[] m_longitudes;
	private double[] m_altitudes;
	private int[] m_numero_etape;
	private ArrayList<String> m_titres;
	private Context m_context;
	private LocationManager m_locationManager;
	int m_currentPlace;
	String m_titre;
	
	private Button mBackBtn;
	private ImageButton mBoussoleBtn;
	
	private RelativeLayout mMapView;
	private ImageView mMapImage;
	private RelativeLayout mHeaderView;
	
	private Button btZoomMoins;
	private Button btZoomPlus;
	
	private Bitmap bitmap;
	
	/**
	 * Filled by readMapInfos. In the conversions, the xMin/xMax pair bounds latitude against
	 * screen height, and yMin/yMax bounds longitude against screen width.
	 */
	private float yMax;
	private float yMin;
	private float xMax;
	private float xMin;
	
	private int nbPois;
	
	/**
	 * Last GPS fix. Both are 0.0 until onLocationChanged first runs.
	 */
	private double maLatitude;
	private double maLongitude;
	
	private int defaultFlagSize;
	
	/**
	 * defaultZoomScale is the floor that zoom() resets to. zoomScale is the scale the pins are
	 * placed with, and toScale is the target of the latest zoom step.
	 */
	private float defaultZoomScale = 1.f;
	private float zoomScale = 1.f;
	private float headerHeight;
	
	private static final int NONE = 0;
	private static final int ZOOM = 1;
	
	/**
	 * onScroll pans only while mode is not ZOOM.
	 */
	private int mode = NONE;
	
	private float newPinchDistance = 1.f;
	float toScale = 1.f;
	private PointF center = new PointF();
	/**
	 * topLeftCorner is the offset of the scaled map that the coordinate conversions add.
	 * currentTopLeftCorner also accumulates the pan applied in onScroll.
	 */
	private PointF topLeftCorner = new PointF(0F, 0F);
	private PointF currentTopLeftCorner = new PointF(0F, 0F);
	
	private Animation.AnimationListener animListener;
	private boolean initAnimation;
	
	private DisplayMetrics metrics;
	
	private GestureDetector mGestureDetector; 	
	/**
	 * Stop i uses imagesPin[i] as its pin, unless it is the current stop.
	 */
	private int imagesPin[] = new int[] {R.drawable.gg_poi_pin_1, R.drawable.gg_poi_pin_2,
			R.drawable.gg_poi_pin_3, R.drawable.gg_poi_pin_4, R.drawable.gg_poi_pin_5, R.drawable.gg_poi_pin_6,
			R.drawable.gg_poi_pin_7, R.drawable.gg_poi_pin_8, R.drawable.gg_poi_pin_9, R.drawable.gg_poi_pin_10,
			R.drawable.gg_poi_pin_11, R.drawable.gg_poi_pin_12, R.drawable.gg_poi_pin_13};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_context = this;
		Bundle bundle = getIntent().getExtras();
		m_longitudes = bundle.getDoubleArray("longitudes");
		m_latitudes = bundle.getDoubleArray("latitudes");
		m_altitudes = bundle.getDoubleArray("altitudes");
		m_numero_etape = bundle.getIntArray("numero_etape");
		m_titres = bundle.getStringArrayList("titres");
		m_titre = new String(bundle.getCharArray("titre"));
		m_currentPlace = bundle.getInt("current");
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_horsligne);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		m_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
		mHeaderView = (RelativeLayout) findViewById(R.id.headerView);
		
		mBackBtn = (Button) findViewById(R.id.map_retour); 
		mBackBtn.setOnClickListener(this);
		
		mBoussoleBtn = (ImageButton) findViewById(R.id.map_ra); 
		mBoussoleBtn.setOnClickListener(this);
		
		mMapView = (RelativeLayout) findViewById(R.id.mapView);
	    mMapView.setOnTouchListener(this);
	    mMapImage = (ImageView) findViewById(R.id.mapImage);
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.map, options);
	    // Decodes the map with inSampleSize fixed at 2, so each side is halved, for example
	    // 2000x1000 to 1000x500.
	    bitmap = decodeSampledBitmapFromResource(getResources(),
	    				R.drawable.map, 468, 220);
	    
	    mMapImage.setImageBitmap(bitmap);
	    
	    btZoomMoins = (Button) findViewById(R.id.map_zoom_moins);
	    btZoomMoins.setOnClickListener(this);
	    btZoomPlus = (Button) findViewById(R.id.map_zoom_plus);
	    btZoomPlus.setOnClickListener(this);
	    
	    defaultFlagSize = dpToPixels(50F);
	    
	    // Bounds must be read before addFlags converts any coordinates.
	    readMapInfos();
	    addFlags();
	    
	    mGestureDetector = new GestureDetector(this);
	    
	    // At the start of an animation all pins are removed; at the end they are re-placed with
	    // the new scale and offset.
	    animListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				removeFlags();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(initAnimation) {
					// Zoom-out to default: restores scale 1 offsets and undoes any pan with
					// scrollTo(0, 0).
					zoomScale = defaultZoomScale;
					topLeftCorner.set(0F, 0F);
					currentTopLeftCorner.set(topLeftCorner);
					mMapView.scrollTo(0, 0);
				} else {
					// Centres the scaled image. For a 480-pixel width at zoomScale 1.5, x = (480 -
					// 720) / 2 = -120.
					float x = (mMapView.getMeasuredWidth() - (mMapView.getMeasuredWidth() * zoomScale))/2F;
					float y = (mMapView.getMeasuredHeight() - (mMapView.getMeasuredHeight() * zoomScale))/2F;
					topLeftCorner.set(x, y);
					currentTopLeftCorner.set(topLeftCorner);
				}
				addFlags();
			}
		};
	}
	
	/**
	 * Picks a power-free sample factor from the smaller side. For a 2000x1000 image with a 468x220
	 * request, width is larger, so the result is round(1000/220) = 5. If the image fits within the
	 * request, it returns 1.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        if(width > height)
	        	inSampleSize = Math.round((float)height / (float)reqHeight);
	        else inSampleSize = Math.round((float) width / (float)reqWidth);
	        
	    }
	    return inSampleSize;
	}
	
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	        int reqWidth, int reqHeight) {

	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 2;
	    
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Reads lines such as "xmin=1.5". The key is compared ignoring case but is not trimmed; the
	 * value is trimmed. Unknown keys are skipped, and a missing key leaves its bound at 0.
	 */
	public void readMapInfos() {
		try {
			InputStream is = getAssets().open("infos_map.txt");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br =  new BufferedReader(isr);
			String line;
			String[] data;
			while ((line = br.readLine()) != null) {
				data = line.split("=");
				if(data[0].equalsIgnoreCase("xmin"))
					xMin = Float.valueOf(data[1].trim());
				else if(data[0].equalsIgnoreCase("ymin"))
					yMin = Float.valueOf(data[1].trim());
				else if(data[0].equalsIgnoreCase("xmax"))
					xMax = Float.valueOf(data[1].trim());
				else if(data[0].equalsIgnoreCase("ymax"))
					yMax = Float.valueOf(data[1].trim());
			}
			is.close();
		} catch (IOException e) {
			// On a read failure the bounds keep whatever values they had, 0 if never set.
			e.printStackTrace();
		}
	}
	
	public void addFlags() {
		// Stored so that removeFlags later removes the same number of pins.
		nbPois =  m_longitudes.length;
		for(int i = 0; i < nbPois; i++) {
			Button flag = new Button(this);
			// Ids start at 1 because onTap subtracts one to find the title. The user-position
			// marker uses 999.
			flag.setId(i+1);
			// m_currentPlace is 1-based, so current 3 highlights the pin at index 2 with the play
			// icon.
			if(i == m_currentPlace-1)
				flag.setBackgroundResource(R.drawable.gg_poi_pin_play);
			else
				flag.setBackgroundResource(imagesPin[i]);
			flag.setOnClickListener(this);
			RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(defaultFlagSize,defaultFlagSize);
			int x = longitudeToPixels(m_longitudes[i]);
			int y = latitudeToPixels(m_latitudes[i]);
			// The margins position the pin's top-left corner within mMapView.
			lP.setMargins(x, y, 0, 0);
			flag.setLayoutParams(lP);
			mMapView.addView(flag);
		}
		addMaPosition();
		mMapView.invalidate();
	}

	public void addMaPosition() {
			Button flag = new Button(this);
			flag.setId(999);
			// Replaced on each location update through removeMaPosition and addMaPosition.
			flag.setBackgroundResource(R.drawable.position_mobile);
			RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(dpToPixels(25F),dpToPixels(25F));
			int x = longitudeToPixels(maLongitude);
			int y = latitudeToPixels(maLatitude);
			lP.setMargins(x, y, 0, 0);
			flag.setLayoutParams(lP);
			mMapView.addView(flag);
	}
	
	public void removeMaPosition() {
		Button flag = (Button) mMapView.findViewById(999);
		mMapView.removeView(flag);
	}
	
	/**
	 * Uses nbPois from the last addFlags and looks the pins up by the same ids.
	 */
	public void removeFlags() {
		for(int i = 0; i < nbPois; i++) {
			Button flag = (Button) mMapView.findViewById(i+1);
			mMapView.removeView(flag);
		}
		removeMaPosition();
		mMapView.invalidate();
	}
	
	/**
	 * Scales the position between xMin and xMax onto the zoomed screen height, then lifts it by
	 * the pin size so the pin's bottom edge sits on the point. With bounds 49 to 50, latitude
	 * 49.5, 800-pixel height, zoom 1, offset 0 and a 50-pixel pin: 0.5 * 799 = 399.5, minus 50
	 * gives 349.5, rounded to 350.
	 */
	public int latitudeToPixels(double lat) {
		float y = (float)(((lat - xMin)/(xMax - xMin))*((metrics.heightPixels * zoomScale) - 1F)+ topLeftCorner.y)-defaultFlagSize;
		return Math.round(y);
	}
	
	public int longitudeToPixels(double lng) {
		// With bounds 2 to 4, longitude 3, 480-pixel width, zoom 1 and offset 0: 0.5 * 479 =
		// 239.5, rounded to 240.
		float x = (float) (((lng - yMin)/(yMax - yMin))*((metrics.widthPixels * zoomScale) - 1F) + topLeftCorner.x);
		return Math.round(x);
	}
	
	public int dpToPixels(float dp) {
	    float scale = metrics.density;
	    // Rounds to the nearest pixel. 50 dp at density 2 gives (int) 100.5 = 100.
	    return (int) (dp * scale + 0.5f);
	}
	
	public float pixelsToDp(float pixels) {
	    float scale = metrics.density;
	    return (pixels - 0.5f)/scale;
	}

	/**
	 * Each step moves toScale by val, capped at 2. Zooming in from 1 gives 1.25. Zooming out from
	 * 1.25 gives 1.0, which is not above the default, so the else branch resets to the default
	 * scale. At 2, a further +0.25 is capped and animates 2 to 2.
	 */
	public void zoom(float val) {
		Log.d("HG", (toScale + val) + "(" + defaultZoomScale + ")");
		if(toScale + val > defaultZoomScale) {
			toScale += val;
			initAnimation = false;
			if(toScale > 2F)
				toScale = 2F;
			ScaleAnimation animation = new ScaleAnimation(zoomScale, toScale, zoomScale, toScale,
			Animation.ABSOLUTE, center.x,
			Animation.ABSOLUTE, center.y);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			animation.setAnimationListener(animListener);
			mMapImage.startAnimation(animation);
			// Set before the animation ends, so onAnimationEnd places the pins with the new scale.
			zoomScale = toScale;
		} else {
			// zoomScale is reset only in onAnimationEnd, so this animation still starts from the
			// current scale.
			initAnimation = true;
			toScale = defaultZoomScale;
			ScaleAnimation animation = new ScaleAnimation(zoomScale,
			defaultZoomScale, zoomScale, defaultZoomScale,
			Animation.ABSOLUTE, center.x,
			Animation.ABSOLUTE, center.y);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			animation.setAnimationListener(animListener);
			mMapImage.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		headerHeight = mHeaderView.getMeasuredHeight();
		// The zoom animation pivots on this centre, measured on each click.
		center.set(mMapView.getMeasuredWidth()/2, mMapView.getMeasuredHeight()/2);
		if(v.getId() == R.id.map_zoom_moins) zoom(-0.25F);
		else if(v.getId() == R.id.map_zoom_plus) zoom(0.25F);
		else if(v.getId() == R.id.map_ra) {
			
            // Packs the same keys that zvRA reads from its extras.
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("titres", m_titres);
            bundle.putDoubleArray("longitudes", m_longitudes);
            bundle.putDoubleArray("latitudes", m_latitudes);
            bundle.putDoubleArray("altitudes", m_altitudes);
            bundle.putIntArray("numero_etape", m_numero_etape);
            bundle.putInt("current", m_currentPlace);
            bundle.putCharArray("titre", m_titre.toCharArray());
            
            final Intent intent = new Intent(m_context, zvRA.class);
            intent.putExtras(bundle);
		
			// Results come back in onActivityResult under RA_REQUEST_CODE.
			startActivityForResult(intent,RA_REQUEST_CODE);
		}
		else if(v.getId() == R.id.map_retour) {
			onBackPressed();
		}
		else {
			// flag buttons carry the stop's position plus one as their id
			onTap (v.getId());
		}
		
	}
	
	
	/**
	 * index is the pin id, the stop position plus 1. Stop 0 has id 1, shows m_titres.get(0) and
	 * returns code 2, the same numbering zvRA uses.
	 */
	protected boolean onTap(int index) {
		
        final View alertDialogView;
        final LayoutInflater factory = LayoutInflater.from(m_context);  
        alertDialogView = factory.inflate(R.layout.alertdialogperso, null);  
		 AlertDialog.Builder adb =new AlertDialog.Builder(m_context);
		 adb.setView(alertDialogView);
    	adb.setTitle(m_titres.get(index-1));
    	adb.setIcon(R.drawable.icone57);
    	adb.setPositiveButton(getString(R.string.titre_bouton_ecouter), 
    			new AlertDialog.OnClickListener() {
    				 public void onClick(DialogInterface dialog, int which) {  
    					 setResult(index+1, null);
    					 finish();
    				 }  
    			});
    	adb.setNegativeButton(getString(R.string.titre_bouton_annuler), 	        		
    			 new AlertDialog.OnClickListener() {
    				 public void onClick(DialogInterface dialog, int which) {         					 
    				 }  
    			});
    	adb.show();
        
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds the gesture detector so that drags reach onScroll.
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
        	headerHeight = mHeaderView.getMeasuredHeight();
			center.set(mMapView.getMeasuredWidth()/2, mMapView.getMeasuredHeight()/2);
			Log.d("HG", "ACTION_DOWN");
            break;
        }


        case MotionEvent.ACTION_POINTER_UP: {
        	Log.d("HG", "MODE NONE");
            mode = NONE;
            break;
        }
		}
		// Returning true keeps the touch events of this gesture coming to this listener.
		return true;
	}

	/**
	 * A positive distance means the content moves right or down. When the move passes a limit,
	 * that axis's distance is zeroed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		boolean doScrolling = false;
		if (mode != ZOOM) {
			doScrolling = true;
			if (zoomScale > 1F) {
				if(distanceX >= 0F) {
					// When zoomed, with topLeftCorner.x = -120 and distanceX 10, the move is
					// refused once currentTopLeftCorner.x is below -250.
					if((topLeftCorner.x - distanceX)*2F > currentTopLeftCorner.x -distanceX)
						distanceX = 0F;
				} else {
					if(currentTopLeftCorner.x-distanceX > 1F)
						distanceX = 0F;
				}
				
				if(distanceY > 0F) {
					// The vertical limit when zoomed takes the header height into account.
					if((topLeftCorner.y - distanceY)*2F > currentTopLeftCorner.y + headerHeight -distanceY)
						distanceY = 0F;
				} else {
					if(currentTopLeftCorner.y-distanceY > 0F)
						distanceY = 0F;
				}
			} else {
				// At scale 1 there is no horizontal panning.
				distanceX = 0F;
				if(distanceY > 0F) {
					// With a 60-pixel header and y at 0, a distanceY of 80 gives -20 and is
					// refused, while 40 gives 20 and is allowed.
					if(currentTopLeftCorner.y + headerHeight -distanceY < 0)
						distanceY = 0F;
				} else {
					// Stops the map from being pulled down past its top edge.
					if(currentTopLeftCorner.y-distanceY > 0F)
						distanceY = 0F;
				}
			}
			// Tracks the pan opposite to scrollBy's direction, so the limits above see the
			// accumulated offset.
			currentTopLeftCorner.set(currentTopLeftCorner.x -distanceX, currentTopLeftCorner.y - distanceY);
		mMapView.scrollBy(Math.round(distanceX), Math.round(distanceY));
		}
		return doScrolling;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// zvRA returns 1 for exit and 2 or more for a stop, and these are passed on. RESULT_OK
		// (-1) and the RESULT_CANCELED (0) of a back press keep the map open.
		if(requestCode == RA_REQUEST_CODE && resultCode >= 1) {
			setResult(resultCode, null);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onResume() {
		Log.d("HG", "Géolocalisation...");
		// GPS updates at least 60 milliseconds apart and 30 metres apart. onPause removes them
		// again.
		m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60, 30F, this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(m_locationManager != null)
			m_locationManager.removeUpdates(zvMapHorsLigne.this);
		super.onPause();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		maLatitude = location.getLatitude();
		maLongitude = location.getLongitude();
		Log.i("HG", "("+maLatitude+","+maLongitude+")");
		// Moves the marker by replacing it at the new coordinates.
		removeMaPosition();
		mMapView.invalidate();
		addMaPosition();
		mMapView.invalidate();
	}
	
	@Override
	public void onProviderDisabled(String provider) 
	{
		Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_gps), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onProviderEnabled(String provider) 
	{
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		
	}
	
	
	@Override
	protected void onDestroy() {
		// Frees the decoded map pixels.
		bitmap.recycle();
		bitmap = null;
		mMapView = null;
		mMapImage = null;
		super.onDestroy();
		System.gc();
	}
}
