package com.fenvevel.tools;

import android.content.Context;

/**
 * Chargeur d'images des circuits ; l'écran de circuit le crée avec son contexte.
 */
public class zvLazyImageDownloader {

	private Context m_context;

	public zvLazyImageDownloader(Context context) {
		m_context = context;
	}
}
