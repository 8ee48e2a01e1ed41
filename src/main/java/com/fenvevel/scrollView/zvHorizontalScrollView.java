package com.fenvevel.scrollView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvevel.structures.zvCircuit;

// SKELETON: to be written for real
public class zvHorizontalScrollView extends HorizontalScrollView {
	public zvHorizontalScrollView(Context context, zvCircuit circuit, FrameLayout.LayoutParams lp, int positionCircuit) {
		super(context);
	}
	public void ScrollToPage(int page) {}
	public int getCurrentPage() { return 0; }
	public boolean playPauseMedia() { return false; }
	public void setControl(ImageButton playPause, ProgressBar pb, ImageButton playPauseMini, ProgressBar pbMini, RelativeLayout miniPlayerView, RelativeLayout largePlayerView) {}
	public void stopMedia() {}
	public void clean() {}
}
