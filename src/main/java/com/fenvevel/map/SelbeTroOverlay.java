/*
 * Shows map markers and, when one is tapped, opens a dialog titled from a parallel list of titles.
 * Confirming ends the hosting activity with result code index plus two. Markers are appended
 * through addOverlay, and the map framework reads them back through size and createItem.
 */
package com.fenvevel.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.ixroza.zvGrandeGuerre.R;

import java.util.ArrayList;
import java.util.List;

public class SelbeTroOverlay extends ItemizedOverlay<OverlayItem>
{
  /**
   * List order defines each marker's tap index, which also indexes mTitres.
   */
  public ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
  private Context mContext;
  private List<String> mTitres;
  
  public SelbeTroOverlay (Drawable defaultMarker)
  {
	  super(boundCenterBottom(defaultMarker));
  }

  public SelbeTroOverlay (Drawable defaultMarker, Context context, List<String> titres)
  {
	  super(boundCenterBottom(defaultMarker));
	  mContext = context;
	  mTitres = titres;
  }

  public void addOverlay(OverlayItem overlay)
  {
	  mOverlays.add(overlay);
	  // Calling populate after each add makes the overlay reread its items through size and
	  // createItem.
	  populate();
  }

  @Override
  protected OverlayItem createItem(int i) 
  {
	  return mOverlays.get(i);
  }
  
  @Override
  public int size() 
  {
	  return mOverlays.size();
  }
  
  @Override
  protected boolean onTap(final int idx) 
  {
	    // Inflate the custom view of the dialog
	  	LayoutInflater adbFactory = LayoutInflater.from(mContext);
	  	View alertDialogView = adbFactory.inflate(R.layout.alertdialogperso, null);
	  	AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
	  	adb.setView(alertDialogView);
		// Titles share the marker index, so mTitres needs at least as many entries as there are
		// markers.
		adb.setTitle(mTitres.get(idx));
		adb.setIcon(R.drawable.icone57);
		// Confirming sets result idx+2 on the context, which must be an Activity, and then
		// finishes it; the third marker (idx 2) returns 4.
		adb.setPositiveButton(mContext.getString(R.string.titre_bouton_ecouter), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Return the activity with result
				Log.d("MyLogs", "==================>INDEX" + idx);
				((Activity)mContext).setResult(idx+2,null);
				((Activity)mContext).finish();
			}
		});
		adb.setNegativeButton(mContext.getString(R.string.titre_bouton_annuler), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Nothing to do
			}
		});
		adb.show();
		// Returning true marks the tap as handled.
		return true;
  }
}
