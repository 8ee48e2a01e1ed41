/*
 * Lays out the circuit menu and one view per step side by side, each page m_largeur wide, and
 * keeps the scroll aligned on whole pages. Page p > 0 shows step p - 1, found at m_etapes.get(p -
 * 1) and m_circuit.etapes.get(p - 1). One MediaPlayer plays the current page's sound, and every
 * page change goes through stopMedia first. m_lecture and m_pret drive majControles, and m_suivi
 * copies playback progress into the step's seek bar.
 */
package com.fenvevel.scrollView;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fenvevel.structures.zvCircuit;
import com.fenvevel.structures.zvEtape;
import com.fenvevel.tools.zvTools;
import com.ixroza.zvGrandeGuerre.R;
import com.ixroza.zvGrandeGuerre.ids;
import com.ixroza.zvGrandeGuerre.zvEtapeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages du circuit, une largeur d'écran chacune : page 0 le menu du circuit, puis une page par
 * étape. Joue le son de la page courante.
 */
public class zvHorizontalScrollView extends HorizontalScrollView {

	private Context m_context;
	private zvCircuit m_circuit;
	private int m_positionCircuit;
	private int m_largeur;
	private int m_page = 0;
	private List<zvEtapeView> m_etapes = new ArrayList<zvEtapeView>();

	private MediaPlayer m_player;
	private boolean m_lecture = false; // lecture demandée
	private boolean m_pret = false; // player préparé

	private ImageButton m_playPause, m_playPauseMini;
	private ProgressBar m_pb, m_pbMini;
	private RelativeLayout m_miniPlayerView, m_largePlayerView;

	public zvHorizontalScrollView(Context context, zvCircuit circuit, FrameLayout.LayoutParams lp, int positionCircuit) {
		super(context);
		m_context = context;
		m_circuit = circuit;
		m_positionCircuit = positionCircuit;
		m_largeur = lp.width;
		setLayoutParams(lp);

		LinearLayout pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.HORIZONTAL);

		// page 0 : seul le panneau de ce circuit est visible
		View menu = LayoutInflater.from(context).inflate(R.layout.menu_circuit_view, null);
		// The first id of each list names one circuit's panel; only the panel whose list is the
		// very object returned for positionCircuit stays visible, and the others are GONE.
		for (List<Integer> boutons : ids.circuits.values())
			menu.findViewById(boutons.get(0)).setVisibility(boutons == ids.circuits.get(positionCircuit) ? View.VISIBLE : View.GONE);
		pages.addView(menu, new LinearLayout.LayoutParams(m_largeur, LinearLayout.LayoutParams.MATCH_PARENT));

		for (zvEtape etape : circuit.etapes) {
			zvEtapeView page = new zvEtapeView(context, etape, new LinearLayout.LayoutParams(m_largeur, LinearLayout.LayoutParams.MATCH_PARENT), positionCircuit, circuit.posPOIVideo, circuit, this);
			// All step pages share m_curseur, which tells them apart by comparing the bar with the
			// current page's bar.
			page.m_seekBar.setOnSeekBarChangeListener(m_curseur);
			m_etapes.add(page);
			pages.addView(page);
		}
		addView(pages);
	}

	public int getCurrentPage() {
		return m_page;
	}

	/**
	 * Se place sur la page donnée et arrête le son.
	 */
	public void ScrollToPage(int page) {
		stopMedia();
		m_page = page;
		scrollTo(page * m_largeur, 0);
		majControles();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After a size or position change, the offset is reapplied so the current page stays
		// aligned.
		if (changed)
			scrollTo(m_page * m_largeur, 0);
	}

	// au lâcher, on se cale sur la page la plus proche
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retour = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Rounds to the nearest page: with m_largeur 1080, scrollX 1700 gives (1700 + 540) /
			// 1080 = 2, and scrollX 1500 gives 1.
			int page = (getScrollX() + m_largeur / 2) / m_largeur;
			if (page != m_page) {
				stopMedia();
				m_page = page;
				majControles();
			}
			smoothScrollTo(page * m_largeur, 0);
		}
		return retour;
	}

	/**
	 * Lance ou met en pause le son de la page courante ; rend vrai s'il joue.
	 */
	public boolean playPauseMedia() {
		if (m_player == null) {
			File cache = new File(Environment.getExternalStorageDirectory(), m_context.getString(R.string.repertoire_cache));
			String langue = m_context.getString(R.string.langue);
			String source;
			if (m_page == 0) {
				// Page 0 plays the circuit's file from the cache folder, named by language and
				// circuit position.
				source = new File(cache, "zvEtapeMedia_" + langue + "_" + m_positionCircuit + ".aac").getPath();
			} else {
				zvEtape etape = m_circuit.etapes.get(m_page - 1);
				// A step plays its cached file if it exists, else streams lienplayer; the cache
				// name is zvTools.md5 of language, step id and lienplayer's extension, so
				// lienplayer needs a '.', or substring(-1) throws.
				File fichier = new File(cache, zvTools.md5("zvEtapeMedia_" + langue + "_" + etape.id + etape.lienplayer.substring(etape.lienplayer.lastIndexOf("."))));
				source = fichier.exists() ? fichier.getPath() : etape.lienplayer;
			}
			m_player = new MediaPlayer();
			try {
				m_player.setDataSource(source);
			} catch (IOException e) {
				// stopMedia releases the player just made and clears both flags, so the next call
				// starts over.
				stopMedia();
				return false;
			}
			m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Only here does m_pret become true; until then, m_lecture true with m_pret
					// false makes majControles show the waiting spinner.
					m_pret = true;
					mp.start();
					majControles();
					post(m_suivi);
				}
			});
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					m_lecture = false;
					majControles();
				}
			});
			m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not then call
					// the completion listener.
					stopMedia();
					return true;
				}
			});
			m_player.prepareAsync();
			m_lecture = true;
		} else if (!m_pret) {
			// A second press while preparing cancels, so m_lecture and the return value end up
			// false.
			stopMedia(); // encore en préparation : on abandonne
		} else if (m_player.isPlaying()) {
			m_player.pause();
			m_lecture = false;
		} else {
			m_player.start();
			m_lecture = true;
			// m_suivi stopped reposting when the sound paused, so it is started again here.
			post(m_suivi);
		}
		majControles();
		return m_lecture;
	}

	// le curseur et les temps de la page suivent le son
	private Runnable m_suivi = new Runnable() {
		public void run() {
			if (m_player == null || !m_pret)
				return;
			if (m_page > 0) {
				zvEtapeView page = m_etapes.get(m_page - 1);
				page.m_seekBar.setMax(m_player.getDuration());
				page.m_seekBar.setProgress(m_player.getCurrentPosition());
				page.m_tempsCourant.setText(temps(m_player.getCurrentPosition()));
				page.m_tempsTotal.setText(temps(m_player.getDuration()));
			}
			// Reposts every second only while playing; a pause or the end of the sound lets the
			// loop lapse.
			if (m_player.isPlaying())
				postDelayed(this, 1000);
		}
	};

	// le curseur tiré par l'utilisateur déplace le son de la page jouée, une fois préparé
	private SeekBar.OnSeekBarChangeListener m_curseur = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// fromUser skips the updates m_suivi makes itself; the seek applies only to the
			// current step's bar, once the player is prepared.
			if (fromUser && m_pret && m_page > 0 && m_etapes.get(m_page - 1).m_seekBar == seekBar)
				m_player.seekTo(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private static String temps(int ms) {
		// Minutes and zero-padded seconds: 125000 ms gives 2:05.
		return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
	}

	public void setControl(ImageButton playPause, ProgressBar pb, ImageButton playPauseMini, ProgressBar pbMini, RelativeLayout miniPlayerView, RelativeLayout largePlayerView) {
		m_playPause = playPause;
		m_pb = pb;
		m_playPauseMini = playPauseMini;
		m_pbMini = pbMini;
		m_miniPlayerView = miniPlayerView;
		m_largePlayerView = largePlayerView;
		majControles();
	}

	// petit lecteur sur la page 0, grand lecteur sur les étapes
	private void majControles() {
		// Does nothing until setControl has supplied the views, which it sets all together.
		if (m_playPause == null)
			return;
		int menu = m_page == 0 ? View.VISIBLE : View.INVISIBLE;
		int etape = m_page == 0 ? View.INVISIBLE : View.VISIBLE;
		int attente = (m_lecture && !m_pret) ? View.VISIBLE : View.INVISIBLE;
		m_miniPlayerView.setVisibility(menu);
		m_playPauseMini.setVisibility(menu);
		m_largePlayerView.setVisibility(etape);
		m_playPause.setVisibility(etape);
		m_playPause.setSelected(m_lecture);
		m_playPauseMini.setSelected(m_lecture);
		m_pbMini.setVisibility(m_page == 0 ? attente : View.INVISIBLE);
		m_pb.setVisibility(m_page == 0 ? View.INVISIBLE : attente);
	}

	/**
	 * Arrête le son et libère le lecteur.
	 */
	public void stopMedia() {
		removeCallbacks(m_suivi);
		if (m_player != null)
			m_player.release();
		m_player = null;
		m_pret = false;
		m_lecture = false;
		majControles();
	}

	public void clean() {
		stopMedia();
		for (zvEtapeView page : m_etapes)
			page.clean();
	}
}
