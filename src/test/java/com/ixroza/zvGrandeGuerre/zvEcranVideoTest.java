/*
 * Robolectric tests for how zvEcranVideo picks its video. When external storage is mounted and
 * holds a file named by the md5 of "zvEtapeMedia_<id>.mp4" in the repertoire_cache directory, that
 * file is played. Otherwise the stream URL for the id is used. The end of playback closes the
 * screen, and a missing idVideo closes it at once.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.VideoView;

import com.fenvevel.tools.zvTools;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class zvEcranVideoTest {
	static zvEcranVideo lancer(Intent intent) {
		return Robolectric.buildActivity(zvEcranVideo.class, intent).setup().get();
	}

	static ShadowVideoView video(zvEcranVideo a) {
		return shadowOf((VideoView) a.findViewById(R.id.videoView));
	}

	@Test
	public void joueLaVideoEnCache() throws Exception {
		// The storage must be reported as mounted before the file is made and the screen opens;
		// without it the stream is chosen even when the file exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.repertoire_cache));
		cache.mkdirs();
		File f = new File(cache, zvTools.md5("zvEtapeMedia_7.mp4"));
		f.createNewFile();
		zvEcranVideo a = lancer(new Intent().putExtra("idVideo", 7));
		assertEquals(f.getPath(), video(a).getVideoURIString());
		assertEquals(ShadowVideoView.START, video(a).getCurrentVideoState());
		// La fin de la vidéo ferme l'écran.
		video(a).getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void fluxSansCacheEtFermetureSansIdVideo() {
		String flux = "http://www.videos.example/Columbus/telechargement/etapes/videos/GRANDEGUERRE_7_FR.mp4";
		// The first launch has no mounted storage and the second has storage but no file; both
		// fall back to the same stream URL.
		assertEquals(flux, video(lancer(new Intent().putExtra("idVideo", 7))).getVideoURIString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(flux, video(lancer(new Intent().putExtra("idVideo", 7))).getVideoURIString());

		// Without an idVideo extra the screen is already finishing once setup returns.
		assertTrue(lancer(new Intent()).isFinishing());
	}
}
