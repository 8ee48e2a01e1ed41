/*
 * Starts CopieDesMedias with external storage mounted and the five intro files already in the
 * cache folder. The test polls up to 100 times at 50 ms (5 s in all) for the activity to start the
 * main menu, then checks that it is finishing and that its progress bar ends at 100.
 */
package com.ixroza.zvGrandeGuerre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CopieDesMediasTest {
	@Test
	public void avecLesIntrosOuvreLeMenu() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.repertoire_cache));
		cache.mkdirs();
		// Empty files zvEtapeMedia_FR_1.aac to zvEtapeMedia_FR_5.aac are placed before the
		// activity starts.
		for (int i = 1; i <= 5; i++)
			new File(cache, "zvEtapeMedia_FR_" + i + ".aac").createNewFile();

		CopieDesMedias a = Robolectric.buildActivity(CopieDesMedias.class).setup().get();
		Intent suivant = null;
		// The menu may be started from another thread after setup returns, so the test polls for
		// it.
		for (int i = 0; i < 100 && (suivant = shadowOf(a).getNextStartedActivity()) == null; i++)
			Thread.sleep(50);
		assertEquals(zvGrandeGuerreActivity.class.getName(), suivant.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(100, ((SeekBar) a.findViewById(R.id.pbCopie)).getProgress());
	}
}
