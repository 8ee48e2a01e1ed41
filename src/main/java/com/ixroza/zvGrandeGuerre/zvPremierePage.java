/*
 * Makes a stage view by calling the zvEtapeView constructor with the given values and null for its
 * last two arguments.
 */
package com.ixroza.zvGrandeGuerre;

import android.content.Context;
import android.widget.LinearLayout;

import com.fenvevel.structures.zvEtape;

public class zvPremierePage extends zvEtapeView {
	
	public zvPremierePage(Context context, zvEtape etape, LinearLayout.LayoutParams lp, int positionEtape, int numEtapeVideo) {
		super(context, etape, lp, positionEtape, numEtapeVideo, null,null);
	}
	
}
