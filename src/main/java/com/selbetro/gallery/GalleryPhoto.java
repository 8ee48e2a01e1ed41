/*
 * Shows a swipeable gallery of raw-resource photos for one stage of a circuit, chosen by the
 * "posCircuit" and "numEtape" extras. onCreate inflates a captioned page per image into a
 * HorizontalPager, with each caption looked up in the database for the app's language. It stops
 * when the next raw name has no resource identifier or after nine pages. The pager's switch
 * listener stores the visible page in currentScreen, which the full-screen button reads to rebuild
 * that page's resource name for PhotoFullscreen.
 */
package com.selbetro.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvevel.sqlDatabase.zvCircuitsBdd;
import com.ixroza.zvGrandeGuerre.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GalleryPhoto extends Activity {

	/**
	 * Zero-based index of the page last reported by the pager; stays 0 until a switch event, so
	 * the button then opens image 01.
	 */
	private int currentScreen;
	private int posCircuit;
	private String numeroEtape;
	/**
	 * Request code passed to startActivityForResult when opening the full-screen view.
	 */
	private static final int ACTIVITY_CODE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryphoto);

		HorizontalPager realViewSwitcher = (HorizontalPager) findViewById(R.id.real_view_switcher);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Bundle bundle = this.getIntent().getExtras();

		posCircuit = bundle.getInt("posCircuit");
		numeroEtape = bundle.getString("numEtape");
		Log.d("MyLogs", "Position Circuit " + posCircuit);
		Log.d("MyLogs", "numero Etape " + numeroEtape);

		// i is the number of the image being added; names pad it to two digits, e.g. posCircuit 3
		// and numEtape "2" give gg_3_2_01.
		int i = 1;
		String numeroImage = "01";
		String resName = "gg_" + posCircuit + "_" + numeroEtape + "_"
				+ numeroImage;
		String idPhoto = "" + posCircuit + "_" + numeroEtape + "_"
				+ numeroImage;
		Uri url = Uri.parse("android.resource://com.ixroza.zvGrandeGuerre/raw/"
				+ resName);
		try {
			boolean imageExistante = true;

			// Opened once for the whole loop and closed after it, so every caption lookup shares
			// one connection.
			zvCircuitsBdd circuitBdd = new zvCircuitsBdd(this);
			circuitBdd.open();
			// Add one page per raw image until the next one is missing
			while (imageExistante && i < 10) {
				View currentLayout = inflater.inflate(R.layout.photo,
						realViewSwitcher, false);

				ImageView img = (ImageView) currentLayout
						.findViewById(R.id.photoImageView);
				// The first page is added without an identifier check; later names are only
				// checked before their page is built.
				img.setImageURI(url);

				TextView t = (TextView) currentLayout
						.findViewById(R.id.photoTextView);
				String legende = circuitBdd.getLegendePhoto(idPhoto,
						getString(R.string.langue));
				if (legende == null) {
					legende = "";
				}
				Log.d("MyLogs", legende);
				t.setText(legende);
				realViewSwitcher.addView(currentLayout);
				i++;
				// i 9 gives "09"; i 10 gives "10", but the loop then ends because i < 10 fails.
				if (i < 10) {
					numeroImage = "0" + i;
				} else {
					numeroImage = "" + i;
				}
				resName = "gg_" + posCircuit + "_" + numeroEtape + "_"
						+ numeroImage;
				url = Uri
						.parse("android.resource://com.ixroza.zvGrandeGuerre/raw/"
								+ resName);

				// getIdentifier returns 0 when no raw resource has this name, which ends the loop
				// before a page is inflated for it.
				int imageResource = getResources().getIdentifier(
						"raw/" + resName, null, getPackageName());
				Log.i("HG", "identifiant image " + imageResource);
				if (imageResource == 0) {
					imageExistante = false;
				}
				// The caption key is the resource name without the "gg_" prefix.
				idPhoto = "" + posCircuit + "_" + numeroEtape + "_"
						+ numeroImage;

			}
			circuitBdd.close();

		} catch (FileNotFoundException e) {

			// Must precede the IOException catch because it is a subclass of it.
			Log.i("HG", "------->Fichier " + url + " inexistant");
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageButton btn_fermer = (ImageButton) findViewById(R.id.bt_fermer);
		btn_fermer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);

		Button fullscreenButton = (Button) findViewById(R.id.buttonFullScreen);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String currentScreenDisplay;
				// Converts the zero-based page to the one-based padded number, e.g. screen 0 gives
				// "01" and screen 9 gives "10".
				if (currentScreen + 1 < 10) {
					currentScreenDisplay = "0" + (currentScreen + 1);
				} else {
					currentScreenDisplay = "" + (currentScreen + 1);
				}

				String resName = "gg_" + posCircuit + "_" + numeroEtape + "_"
						+ currentScreenDisplay;

				// creation de l'objet bundle
				Bundle objetbundle = new Bundle();

				// ajout des information à l'objet bundle
				objetbundle.putString("res", resName);

				// creation objetintent pour appeler le deuxieme écran
				Intent intent = new Intent(GalleryPhoto.this,
						PhotoFullscreen.class);

				intent.putExtras(objetbundle);
				startActivityForResult(intent, ACTIVITY_CODE);

			}
		};

		fullscreenButton.setOnClickListener(onClickListener);

	}

	/**
	 * Returns 1 when the image fits both limits; otherwise it divides the shorter side by its
	 * limit and rounds, e.g. 1200x800 against 274x300 gives round(800/300) = 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes: bounds first, then pixels at the computed sample size; returns null
	 * if the asset cannot be opened.
	 */
	public Bitmap getImageFromAsset(String nomImage) {
		Bitmap bitmap = null;
		AssetManager mngr = getAssets();
		InputStream istr;

		int reqWidth = 274;
		int reqHeight = 300;

		try {
			istr = mngr.open("img_poi/" + nomImage);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Fills only outWidth and outHeight without allocating pixels, so the sample size is
			// known before the real decode.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(istr, null, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			// The bounds pass consumed the stream, so open it again
			istr.close();
			istr = mngr.open("img_poi/" + nomImage);
			bitmap = BitmapFactory.decodeStream(istr, null, options);
			istr.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(int screen) {
			// Keeps currentScreen in step with the pager so the full-screen button opens the
			// visible photo.
			currentScreen = screen;
			Log.d("HorizontalPager", "switched to screen: " + screen);
		}
	};
}
