package com.fenvevel.ar;

import android.content.Context;
import android.view.View;

// SKELETON: to be written for real
public class zvRadarBoussole extends View {
	public ARLayout m_ArLayout;
	public zvRadarBoussole(Context context) { super(context); }
}
