/*
 * Downloads media for a copy screen whose seek bar shows progress, then moves on to the main
 * activity. A background thread checks five language-specific audio files in the external cache
 * folder. For each missing file it calls DownloadFromUrl, which streams a fixed URL into a file
 * under /selbetro/ and reports percentages to the bar. For each file already present it sets the
 * bar to 100. After the loop the same thread starts zvGrandeGuerreActivity and finishes this one.
 */
package com.ixroza.zvGrandeGuerre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CopieDesMedias extends Activity {
	Button mButton;
	SeekBar mSeekBar1;
	SeekBar mSeekBar2;
	SeekBar mSeekBar3;
	TextView mTextViewHaut;
	TextView mTextViewBas;

	public void onCreate(Bundle savedInstanceState) {
		final Context theContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copie_des_medias);
		mSeekBar1 = (SeekBar) findViewById(R.id.pbCopie);

		// The checks and downloads run off the main thread so network and disk work do not block
		// the UI. The next activity is started from this thread once all five passes end.
		new Thread(new Runnable() {
			public void run() {
				int i;
				for (i=1; i<=5; i++) {
						File nomfichier = new File(Environment.getExternalStorageDirectory(),
								getString(R.string.repertoire_cache));
						String introfilename = "zvEtapeMedia_" + getString(R.string.langue) + "_" + i + ".aac";
						File introfile = new File(nomfichier, introfilename);
						if (!introfile.exists()) {
							// A missing file triggers a download of the fixed URL to the fixed
							// name saintmalo_01_fr.m4v. The boolean result is not checked, so the
							// loop goes on whatever the outcome.
							DownloadFromUrl("http://media.example/partenaire/ETAPE/DOWNLOADVIDEOIPHONE/FR/5083/video.m4v", 
									"saintmalo_01_fr.m4v", mSeekBar1);
						} else {
							mSeekBar1.setProgress(100);
						}
				}
				
				Intent myIntent = new Intent(theContext, zvGrandeGuerreActivity.class);
				startActivity(myIntent);
				finish();
			}
		}).start();
	}

	public void clean() {
	}

	/**
	 * Returns true only when the server reports a nonzero length and the whole body is written
	 * under /selbetro/ in external storage. A zero length or any IOException gives false.
	 */
	public boolean DownloadFromUrl(String downloadUrl, String fileName, SeekBar sb) {
		try {
			URL url = new URL(downloadUrl);

			Log.d("Copie des intros", "Download Begin");

			Log.d("ContentDownloader", "URL:" + downloadUrl);
			Log.d("ContentDownloader", "Destination:" + fileName);

			URLConnection ucon = url.openConnection();

			//this is the total size of the file
			int lenOfFile = ucon.getContentLength();
			Log.d("ContentDownloader", "Size:" + lenOfFile);

			if (lenOfFile != 0) {
				InputStream is = ucon.getInputStream();

				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/selbetro/");
				if (!dir.exists()) {
					// mkdir creates only this last folder, so the external storage root must
					// already exist.
					dir.mkdir();
				}

				FileOutputStream fos = new FileOutputStream(dir + "/" + fileName);
				byte[] data = new byte[1024];
				long total = 0;
				int count = 0;
				int progress = 0;
				int progress_temp = 0;
				// Both streams are closed on a read or write error too.
				try {
					while ((count = is.read(data)) != -1) {
						total += count;
						//publishing the progress....
						progress_temp = (int) (total * 100 / lenOfFile);
						// The bar and the log change only when the whole percentage changes, not
						// on every 1024-byte chunk.
						if (progress != progress_temp) {
							progress = progress_temp;
							sb.setProgress(progress);
							Log.d("ContentDownloader", "total = " + progress);
						}
						fos.write(data, 0, count);
					}
				} finally {
					is.close();
					fos.close();
				}
				Log.d("ContentDownloader", "downloading finished");

				return true;
			}

		} catch (IOException e) {
			Log.d("ContentDownloader", "Error:" + e);
		}

		return false;
	}


}
