// Small working replacement for the Appirater rating prompt (com.sbstrm.appirater), which no
// registry serves. Counts the launches and the first launch date, then asks the user to rate the
// app once launches_until_prompt launches and days_until_prompt days are reached (or test_mode).
package com.sbstrm.appirater;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.ixroza.zvGrandeGuerre.R;

public class Appirater {
	private static final String PREFS = "appirater";
	private static final String LANCEMENTS = "lancements";
	private static final String PREMIER_LANCEMENT = "premier_lancement";
	private static final String NE_PLUS_DEMANDER = "ne_plus_demander";

	public static void appLaunched(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		if (prefs.getBoolean(NE_PLUS_DEMANDER, false)) return;

		long lancements = prefs.getLong(LANCEMENTS, 0) + 1;
		long premier = prefs.getLong(PREMIER_LANCEMENT, 0);
		if (premier == 0) premier = System.currentTimeMillis();
		prefs.edit().putLong(LANCEMENTS, lancements).putLong(PREMIER_LANCEMENT, premier).commit();

		long jours = Long.parseLong(context.getString(R.string.days_until_prompt));
		if ("true".equals(context.getString(R.string.test_mode))
				|| (lancements >= Long.parseLong(context.getString(R.string.launches_until_prompt))
					&& System.currentTimeMillis() >= premier + jours * 24 * 60 * 60 * 1000)) {
			afficherDialogue(context, prefs);
		}
	}

	private static void afficherDialogue(final Context context, final SharedPreferences prefs) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.rate_title);
		dialog.setContentView(R.layout.appirater);

		dialog.findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName())));
				prefs.edit().putBoolean(NE_PLUS_DEMANDER, true).commit();
				dialog.dismiss();
			}
		});
		// Plus tard : le compte des lancements et des jours repart de zéro.
		dialog.findViewById(R.id.rateLater).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().remove(LANCEMENTS).remove(PREMIER_LANCEMENT).commit();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs.edit().putBoolean(NE_PLUS_DEMANDER, true).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
