/*
 * Builds the scroller page for a single stage of a circuit: it inflates the etapeview layout,
 * fills in distance, main photo and title image from raw resources named after the circuit
 * position and the two-digit stage number, and wires three buttons. The gallery button opens
 * GalleryPhoto. The directions button opens zvMap with every geolocated stage when the stage is
 * near, or asks Google Maps for directions otherwise. The video button, shown only on the stage
 * matching numEtapevideo, stops the scroller's media and opens either zvBoussole or zvEcranVideo.
 * clean() releases the bitmap loaded by getImageFromAsset.
 */
package com.ixroza.zvGrandeGuerre;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvevel.map.zvMap;
import com.fenvevel.scrollView.zvHorizontalScrollView;
import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.selbetro.gallery.GalleryPhoto;

import java.util.ArrayList;

public class zvEtapeView extends LinearLayout {

	private Context m_context;
	private RelativeLayout m_container;
	public RelativeLayout m_PlayerView;
	zvEtape m_zvEtape;
	private int m_posCircuit;
	public String m_Titre;
	public TextView distance;  //affiche la distance de l'etape
	ImageView photo; //Photo de l'etape dans le cercle
	public TextView m_tempsTotal; //Temps total de la video
	public TextView m_tempsCourant; //Temps actuel de lecture de la musique
	public SeekBar m_seekBar;
	String m_numEtape;  //numero de l'etape affiché sur la vue
	zvCircuit m_circuit;

	/**
	 * Single-element arrays holding only this stage's coordinates and title; they are what the
	 * video button hands to zvBoussole.
	 */
	double[] m_longitudes;
	double[] m_latitudes;
	double[] m_altitudes;
	ArrayList<String> m_titres;
	String m_titre;
	int m_currentPlace;
	zvHorizontalScrollView m_hsv;

	/**
	 * positionCircuit is used both in raw resource names and in the video button's compass check;
	 * numEtapevideo is the stage number on which the video button is made visible.
	 */
	public zvEtapeView(final Context context, zvEtape etape, LayoutParams lp,final int positionCircuit, int numEtapevideo, zvCircuit circuit, zvHorizontalScrollView hsv) {
		super(context);

		m_context = context;
		m_posCircuit = positionCircuit;
		m_circuit = circuit;
		m_zvEtape = etape;
		m_hsv = hsv;
		setLayoutParams(lp);
		setBackgroundColor(Color.TRANSPARENT);

		// Inflated without a parent, so the container joins this layout only through addView at
		// the end of the constructor.
		m_container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.etapeview, null); //conteneur principal de la vue


		m_PlayerView = (RelativeLayout) m_container.findViewById(R.id.blocCurseur);


		/** Boutton gallerie **/
		ImageButton galleryButton = (ImageButton) m_container.findViewById(R.id.boutonImageComp);
		galleryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle objetbundle = new Bundle();

				// m_numEtape is read at click time; it is assigned further down in the
				// constructor, which always finishes before any click can happen.
				objetbundle.putInt("posCircuit", m_posCircuit);
				objetbundle.putString("numEtape", m_numEtape);

				//Creation d'un intent pour ouvir la galerie photos
				Intent intent = new Intent(m_context, GalleryPhoto.class);
				intent.putExtras(objetbundle);
				m_context.startActivity(intent);
			}
		});
		/** Bouton pour afficher l'itinéraire vers l'étape **/
		ImageButton yAller = (ImageButton) m_container.findViewById(R.id.boutonYAller);
		yAller.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Distance is shown in metres further down, so this sends stages within about 5 km
				// to the in-app map and farther ones to external directions.
				if ((m_zvEtape.distance / 1000) <= 5) {
					Bundle bundle = new Bundle();

					// One slot per stage with coordinates (the closing page usually has none).
					int n = 0;
					// A counting pass sizes the arrays so the filling loop below writes exactly n
					// slots; both loops must test the same condition or the index and the array
					// lengths drift apart.
					for (zvEtape etp : m_circuit.etapes)
						if (etp.latitude > 0 && etp.longitude > 0) n++;
					double[] longitudes = new double[n];
					double[] latitudes = new double[n];
					double[] altitudes = new double[n];
					int[] numero_etape = new int[n];
					ArrayList<String> titres = new ArrayList<String>();
					int i = 0;

					//Boucle pour charger tous les points géolocalisés
					for (zvEtape etp : m_circuit.etapes) {
						//Si la coordonnée de l'étape est initialisée 
						if (etp.latitude > 0 && etp.longitude > 0) {
							Log.d("MyLogs", etp.titre + ":(" + etp.latitude + "," + etp.longitude + ")");
							longitudes[i] = etp.longitude;
							latitudes[i] = etp.latitude;
							altitudes[i] = etp.altitude;
							numero_etape[i] = etp.numero_etape;
							titres.add(etp.titre);
							i++;
						}
					}
					bundle.putStringArrayList("titres", titres);
					bundle.putDoubleArray("longitudes", longitudes);
					bundle.putDoubleArray("latitudes", latitudes);
					bundle.putDoubleArray("altitudes", altitudes);
					bundle.putIntArray("numero_etape", numero_etape);
					bundle.putCharArray("titre", m_circuit.titre.toCharArray());
					Log.d("MyLogs", "Lancement de la carte");
					Intent intent = new Intent(m_context, zvMap.class);
					intent.putExtras(bundle);
					m_context.startActivity(intent);
				} else {
					// The destination is given as "lat,long(title)", and setClassName sends the
					// intent straight to the Maps app instead of letting the system pick a
					// handler.
					String uri = "http://maps.google.com/maps?f=d&daddr=" + m_zvEtape.latitude + "," + m_zvEtape.longitude + "(" + m_zvEtape.titre + ")";
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					m_context.startActivity(intent);
				}


			}
		});

		/** Bouton pour enclencher la vidéo **/
		ImageView boutonVideo = (ImageView) m_container.findViewById(R.id.boutonVideo);
		boutonVideo.setVisibility(View.INVISIBLE);
		boutonVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				//Arrêt des médias (son, vidéos) joués dans l'application
				m_hsv.stopMedia();

				Intent intent;
				PackageManager packageManager = m_context.getPackageManager();

				Log.d("HG","Position du circuit : "+m_posCircuit);

				// Both branches pass id_circuit as idVideo, so the video is chosen per circuit
				// rather than per stage; zvEcranVideo uses it in the stream URL and the cache file
				// name.
				if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) && m_posCircuit < 4) {

					Bundle bundle = new Bundle();
					// Création de l'intent
					bundle.putInt("idVideo", m_zvEtape.id_circuit);
					bundle.putStringArrayList("titres", m_titres);
					bundle.putDoubleArray("longitudes", m_longitudes);
					bundle.putDoubleArray("latitudes", m_latitudes);
					bundle.putDoubleArray("altitudes", m_altitudes);
					bundle.putCharArray("titre", m_titre.toCharArray());

					intent = new Intent(m_context, zvBoussole.class);
					intent.putExtras(bundle);
					m_context.startActivity(intent);
				} else {
					Intent videoIntent = new Intent(m_context, zvEcranVideo.class);
					videoIntent.putExtra("idVideo", m_zvEtape.id_circuit);
					m_context.startActivity(videoIntent);
				}
			}
		});

		// Filled after the listeners are created but before any click can read them.
		m_longitudes = new double[1];
		m_latitudes = new double[1];
		m_altitudes = new double[1];
		m_titres = new ArrayList<String>();
		m_longitudes[0] = etape.longitude;
		m_latitudes[0] = etape.latitude;
		m_altitudes[0] = etape.altitude;
		m_titres.add(etape.titre);
		m_titre = etape.titre;

		distance = (TextView) m_container.findViewById(R.id.distanceEtape);
		TextView txtYAller = (TextView) m_container.findViewById(R.id.txtYAller);

		// Only the stage whose number equals numEtapevideo shows the video button; every other
		// stage keeps it invisible.
		if (etape.numero_etape == numEtapevideo) {
			boutonVideo.setVisibility(View.VISIBLE);
		}

		// Values under 1000 are shown in metres, for example 850 gives "850m"; from 1000 upward
		// the value is divided by 1000 and suffixed "km".
		if (etape.distance < 1000) {
			distance.setText(etape.distance + "m");
		} else {
			distance.setText((etape.distance / 1000) + "km");
		}

		//Recupere l'image principale de l'etape stockée dans raw
		photo = (ImageView) m_container.findViewById(R.id.imagePrincipal);
		photo.setTag(etape.numero_etape);

		// Zero-pads to two digits, so stage 7 gives "07" and stage 12 gives "12"; this string is
		// used in resource names and in the gallery bundle.
		if (etape.numero_etape < 10) {
			m_numEtape = "0" + etape.numero_etape;
		} else {
			m_numEtape = String.valueOf(etape.numero_etape);
		}
		Log.d("HG", "Image ajoutée : " + positionCircuit + "_" + m_numEtape);
		try {
			// For circuit position 2 and stage 7 this loads raw resource "gg_2_07"; if memory runs
			// out the photo simply stays empty.
			photo.setImageBitmap(getImageFromAsset("gg_" + positionCircuit + "_" + m_numEtape, 224, 250));
		} catch (OutOfMemoryError me) {
			Log.i("HG", "--->" + me.getMessage());

		}

		ImageView titre = (ImageView) m_container.findViewById(R.id.imageNomEtape);
		// A description of "etape", in any letter case, marks a regular stage whose title image is
		// "e_<position>_<stage>"; any other value is treated as the closing page, which gets a
		// fixed title image and hides the gallery, directions and distance views.
		if (etape.description.equalsIgnoreCase("etape")) {
			//Chargement de l'image contenant le titre de l'etape stockée dans raw
			titre.setImageURI(Uri.parse("android.resource://" + m_context.getApplicationContext().getPackageName() + "/raw/e_" + positionCircuit + "_" + m_numEtape));

		} else {
			//Chargement de l'image contenant le titre de l'etape stockée dans raw
			titre.setImageURI(Uri.parse("android.resource://" + m_context.getApplicationContext().getPackageName() + "/raw/gg_e_0_last"));
			galleryButton.setVisibility(View.INVISIBLE);
			yAller.setVisibility(View.INVISIBLE);
			distance.setVisibility(View.INVISIBLE);
			txtYAller.setVisibility(View.INVISIBLE);
		}

		m_seekBar = (SeekBar) m_container.findViewById(R.id.curseurSon);

		// All eight radii are zero, so the fill has square corners; the ClipDrawable anchored left
		// reveals the coloured fill from the left in proportion to the seek bar's progress.
		float[] roundedCorners = new float[] {
                0, 0, 0, 0, 0, 0, 0, 0
        };
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
        pgDrawable.getPaint().setColor(Color.parseColor("#a8272d"));
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	
        m_seekBar.setProgressDrawable(progress);
		m_seekBar.setProgress(0);
		m_tempsCourant = (TextView) m_container.findViewById(R.id.playerCurrentTime);
		m_tempsTotal = (TextView) m_container.findViewById(R.id.playerTotalTime);
		addView(m_container);
	}

	private Bitmap bitmap;

	/**
	 * Charge dans un objet Bitmap l'image stockée dans raw portant le nom donné.
	 * Retourne null en cas de manque de mémoire.
	 * @param nomImage
	 * @return
	 */
	public Bitmap getImageFromAsset(String nomImage, int reqWidth, int reqHeight) {
		// On OutOfMemoryError null is returned. Otherwise the result is the field, so clean() can
		// later recycle it.
		try {
			// The resource id is resolved by name at run time, so nomImage must match a file name
			// under res/raw.
			int resId = getResources().getIdentifier("raw/" + nomImage, null, m_context.getPackageName());

			//fabrication de la photo
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false; // la photo est chargée en memoire
			// Each call overwrites the field, so only the most recently decoded bitmap is kept for
			// clean() to recycle.
			this.bitmap = BitmapFactory.decodeResource(getResources(), resId);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return this.bitmap;
	}


	/**
	 * Recycles the kept bitmap and drops the photo reference; call it only once the page is no
	 * longer drawn, since a recycled bitmap cannot be drawn again.
	 */
	public void clean() {
		Log.i("HG", "Nettoyage de l'image de l'étape");
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.photo = null;
		System.gc();
	}

	public void removeDescription(VideoView vv) {
	}
}
