package com.fenvevel.ar;

import android.content.Context;
import android.view.View;

// SKELETON: to be written for real
public class zvRadar extends View {
	public ARLayout m_ArLayout;
	public zvRadar(Context context) { super(context); }
}
