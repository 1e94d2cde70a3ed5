/*
 * Shows an information screen whose content depends on the integer "type" intent extra, which
 * defaults to 0. onCreate reports a screen view to the analytics tracker and then builds an
 * InfoView for that type inside main_layout. Background music plays on resume and pauses on pause
 * through the shared AppState.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.InfoView;
import com.solriren.cashenglish.util.AppState;

public class AboutActivity extends Activity {

	private AppState appState = AppState.getInstance();
	private RelativeLayout contentLayout = null;
	private InfoView contentView = null;
	private Tracker tracker;
	private int screenType;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);

		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		// Analytics uses only two names: 0 reports "About" and every other value reports
		// "CotentsRules". The raw value is still passed unchanged to InfoView.createView.
		screenType = this.getIntent().getIntExtra("type", 0);
		if(screenType == 0){
			tracker.setScreenName("About");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}else{
			tracker.setScreenName("CotentsRules");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		this.setupContent();
	}

	/**
	 * Runs after setContentView and after screenType is read, because it looks up main_layout in
	 * the inflated layout and needs the type.
	 */
	private void setupContent() {
		contentLayout = (RelativeLayout) this.findViewById(R.id.main_layout);

		contentView = new InfoView(this);
		contentLayout.addView(contentView.createView(screenType));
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
}
