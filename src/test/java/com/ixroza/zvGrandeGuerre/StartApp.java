/*
 * Runs the app's start-up in order and saves a PNG of each screen to target/screenshots: splash,
 * help, opening video, main menu. A last known GPS position is set and external storage is marked
 * mounted before the start screen is built. The help view is awaited by sleeping and idling the
 * main looper, since the copy runs on another thread. NATIVE graphics mode gives real drawing, so
 * the captured bitmaps show the layouts.
 */
package com.ixroza.zvGrandeGuerre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvevel.serviceDownload.BackgroundServiceDownload;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as its host would: launcher, splash and copy, help, opening video, main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location ici = new Location(LocationManager.GPS_PROVIDER);
		ici.setLatitude(49.19);
		ici.setLongitude(4.96);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, ici);

		// The package manager's launch intent, the one the launcher sends.
		Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The splash is drawn as soon as the content is set, while the copy thread still waits.
		ActivityController<ecranAccueil> controleur = Robolectric.buildActivity(ecranAccueil.class, lanceur).create();
		Activity accueil = controleur.get();
		capture(accueil, "1_splash");
		// The rest of the lifecycle runs only after the splash has been captured.
		controleur.start().postCreate(null).resume().visible();
		View aide = accueil.findViewById(R.id.aide_dl);
		// Up to 100 rounds of 100 ms (10 s); idling runs whatever the copy thread has posted to
		// the UI thread.
		for (int i = 0; i < 100 && aide.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		capture(accueil, "2_aide");
		aide.performClick();
		capture(accueil, "3_video");
		accueil.findViewById(R.id.passerGenerique).performClick();

		Intent menu = shadowOf(accueil).getNextStartedActivity();
		// Android creates and binds the download service the menu asks for; Robolectric needs its binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroundServiceDownload.class),
				Robolectric.buildService(BackgroundServiceDownload.class).create().get().onBind(null));
		// The menu is built from the intent the start screen sent.
		Activity principal = Robolectric.buildActivity(zvGrandeGuerreActivity.class, menu).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		capture(principal, "4_menu");
	}

	private static void capture(Activity a, String nom) throws Exception {
		// Size comes from the display metrics, so each capture covers the whole screen.
		int l = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		// The decor's frame (title and content): it draws before the window is attached too.
		View vue = ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
		// EXACTLY specs force that size and layout places the view at the origin, so it draws the
		// same whether or not its window is attached.
		vue.measure(View.MeasureSpec.makeMeasureSpec(l, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		vue.layout(0, 0, l, h);
		Bitmap image = Bitmap.createBitmap(l, h, Bitmap.Config.ARGB_8888);
		vue.draw(new Canvas(image));
		File dossier = new File("target/screenshots");
		dossier.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dossier, nom + ".png"))) {
			// Each call overwrites the PNG of the same name from an earlier run.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
