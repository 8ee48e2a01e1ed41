package com.selbetro.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

// SKELETON: to be written for real
public class HorizontalPager extends ViewGroup {
	public interface OnScreenSwitchListener { void onScreenSwitched(int screen); }
	public HorizontalPager(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {}
	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {}
}
