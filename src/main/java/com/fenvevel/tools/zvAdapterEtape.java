/*
 * Supplies the rows of a list view built from a list of zvEtape items. Each row is inflated from
 * the listecircuits layout, or reused from the view handed back by the list, and its favori image
 * is hidden. The avatar image view is tagged with the item's image value and the row with the
 * item's id as text.
 */
package com.fenvevel.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenvevel.structures.zvEtape;
import com.ixroza.zvGrandeGuerre.R;

import java.util.List;

public class zvAdapterEtape extends ArrayAdapter<zvEtape> {
	
	private List<zvEtape> etapes;
	private Context context;
	
	public zvAdapterEtape(Context c, int textViewResourceId, List<zvEtape> objects) {
    	super(c, textViewResourceId, objects);
    	etapes = objects;
    	context = c;
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.listecircuits, null);
		}

		zvEtape etape = etapes.get(position);
		// For a null item a recycled row keeps the tags and visibility it had for its earlier
		// item.
		if (etape != null) {
		    ImageView photo = (ImageView)v.findViewById(R.id.avatar);
		    ImageView favori = (ImageView)v.findViewById(R.id.favori);
			favori.setVisibility(ImageView.INVISIBLE);
		    photo.setTag(etape.image);
		    v.setTag(String.valueOf(etape.id));
		}

		return v;
	}
}
