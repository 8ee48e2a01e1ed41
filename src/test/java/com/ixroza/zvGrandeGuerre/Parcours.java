/*
 * Static helpers that bring Robolectric tests to a given screen of the app. menu prepares storage,
 * the help file and the download service binding, then builds the main menu, and circuit goes from
 * that menu through its map result to a built circuit screen. position feeds a GPS fix to the
 * location manager, and son registers a media duration so ShadowMediaPlayer accepts that source.
 * circuit needs a menu returned by menu().
 */
package com.ixroza.zvGrandeGuerre;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.fenvevel.serviceDownload.BackgroundServiceDownload;
import com.fenvevel.tools.zvTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The way the app goes: main menu, its map, then a circuit screen. */
public final class Parcours {

	public static File cache() {
		return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.repertoire_cache));
	}

	/** Main menu as ecranAccueil leaves the card (cache folder and help file made) and starts it. */
	public static zvGrandeGuerreActivity menu() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache().mkdirs();
		zvTools.presenterAide("INIT", RuntimeEnvironment.getApplication());
		// the download service the menu binds answers with its own binder
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), BackgroundServiceDownload.class),
				Robolectric.buildService(BackgroundServiceDownload.class).create().get().onBind(null));
		// An explicit intent, with the whole lifecycle run through setup.
		return Robolectric.buildActivity(zvGrandeGuerreActivity.class, new Intent(RuntimeEnvironment.getApplication(), zvGrandeGuerreActivity.class)).setup().get();
	}

	public static void position(double latitude, double longitude) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the location manager's listeners and makes it the last
		// known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	public static void son(String source, int duree) {
		// The MediaInfo holds a duration in ms and no preparation delay; without a registered info
		// ShadowMediaPlayer rejects the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duree, 0));
	}

	/** The menu's map returns position + 1 (marker index + 2); the menu opens the circuit. */
	public static zvCircuitScroll circuit(zvGrandeGuerreActivity menu, int position) {
		// The circuit's intro sound gets a 60 s duration so its player can prepare; position 2,
		// for example, uses zvEtapeMedia_FR_2.aac.
		son(new File(cache(), "zvEtapeMedia_FR_" + position + ".aac").getPath(), 60000);
		menu.findViewById(R.id.boutonCarte).performClick();
		IntentForResult carte = shadowOf(menu).getNextStartedActivityForResult();
		// The result code is position + 1, for example 4 for position 3, and the menu reacts by
		// starting the circuit screen for result.
		shadowOf(menu).receiveResult(carte.intent, position + 1, null);
		IntentForResult ouvre = shadowOf(menu).getNextStartedActivityForResult();
		// The circuit screen is built from the intent the menu started, as Android would build it.
		return Robolectric.buildActivity(zvCircuitScroll.class, ouvre.intent).setup().get();
	}
}
