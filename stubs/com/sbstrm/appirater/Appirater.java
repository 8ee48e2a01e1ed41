// SKELETON: replacement for the Appirater rating prompt, to be written for real
package com.sbstrm.appirater;

import android.content.Context;

public class Appirater {
	public static void appLaunched(Context context) {
	}
}
