/*
 * Shows the how-to-play screen, where a HowToPlayLayout supplies a pager and a second layout that
 * are both added to main_layout. onCreate reports the "HowToPlay" screen view, and background
 * music follows resume and pause through AppState.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.HowToPlayLayout;
import com.solriren.cashenglish.util.AppState;

public class HowToPlayActivity extends Activity {

	private RelativeLayout rootLayout = null;
	private HowToPlayLayout howToPlayView = null;
	private AppState appState = AppState.getInstance();
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);
		
		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("HowToPlay");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		this.setupViews();
	}

	// Intentionally saves no instance state.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		appState.playBgm(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState.pauseBgm();
	}

	/*
	 * Set up the views.
	 */

	private void setupViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.main_layout);

		howToPlayView = new HowToPlayLayout(this);

		// The pager is added first, so the RelativeLayout draws the second layout over it.
		rootLayout.addView(howToPlayView.createPager());
		rootLayout.addView(howToPlayView.buildLayout());
	}
}
