/*
 * Shows full screen a raw resource named by the "res" extra, which the intent must carry.
 */
package com.selbetro.gallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixroza.zvGrandeGuerre.R;

/**
 * Affiche en plein écran l'image raw nommée par l'extra "res".
 */
public class PhotoFullscreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photofullscreen);

		String resName = getIntent().getExtras().getString("res");
		ImageView image = (ImageView) findViewById(R.id.photoFullscreenView);
		// The android.resource URI combines the package name, the raw type and the resource name.
		image.setImageURI(Uri.parse("android.resource://com.ixroza.zvGrandeGuerre/raw/" + resName));
	}
}
