package com.fenvevel.tools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixroza.zvGrandeGuerre.R;

/**
 * Page d'informations : extra "page" à "0" pour l'application, "1" à "5" pour un circuit,
 * lue dans assets/infos/infos_<page>.html.
 */
public class InfosActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infos);

		String page = getIntent().getExtras().getString("page");
		WebView web = (WebView) findViewById(R.id.page_web);
		web.loadUrl("file:///android_asset/infos/infos_" + page + ".html");
	}
}
