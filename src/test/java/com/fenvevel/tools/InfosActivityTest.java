package com.fenvevel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixroza.zvGrandeGuerre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class InfosActivityTest {

	/** Page "0" as the main menu sends it, "1".."5" as a circuit sends its position. */
	@Test
	public void eachPageShowsItsOwnPage() throws Exception {
		// Text expected in each page's h1, indexed by page number.
		String[] titres = { "propos", "Pas-de-Calais", "Nord", "Somme", "Aisne", "Flandre" };
		for (int page = 0; page <= 5; page++) {
			Bundle bundle = new Bundle();
			bundle.putString("page", Integer.toString(page));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfosActivity.class).putExtras(bundle);
			InfosActivity a = Robolectric.buildActivity(InfosActivity.class, intent).setup().get();
			String url = shadowOf((WebView) a.findViewById(R.id.page_web)).getLastLoadedUrl();
			assertEquals("file:///android_asset/infos/infos_" + page + ".html", url);
			// Stripping the android_asset prefix leaves the path AssetManager.open expects, for
			// example infos/infos_2.html.
			InputStream is = a.getAssets().open(url.substring("file:///android_asset/".length()));
			// With the \A delimiter Scanner returns the whole stream as one token.
			String html = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
			is.close();
			// From the start of <h1> up to, but not including, </h1>.
			String titre = html.substring(html.indexOf("<h1>"), html.indexOf("</h1>"));
			assertTrue(titre, titre.contains(titres[page]));
		}
	}
}
