package com.selbetro.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages côte à côte, chacune de la largeur du pager. Un glissement de plus d'un quart de page
 * amène la page suivante ou précédente (bornée à la première et à la dernière), sinon la page
 * revient en place ; l'écouteur est prévenu quand la page change.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private OnScreenSwitchListener m_listener;
	private int m_currentScreen = 0;
	private float m_downX;
	private float m_lastX;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		m_listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int largeur = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int hauteur = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(largeur, hauteur);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int largeur = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * largeur, 0, (i + 1) * largeur, b - t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_downX = event.getX();
			m_lastX = m_downX;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy(Math.round(m_lastX - event.getX()), 0);
			m_lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float deplacement = m_downX - event.getX();
			int screen = m_currentScreen;
			if (deplacement > getWidth() / 4)
				screen++;
			else if (deplacement < -getWidth() / 4)
				screen--;
			snapToScreen(screen);
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(screen * getWidth(), 0);
		if (screen != m_currentScreen) {
			m_currentScreen = screen;
			if (m_listener != null)
				m_listener.onScreenSwitched(screen);
		}
	}
}
