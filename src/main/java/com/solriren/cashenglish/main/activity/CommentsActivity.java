/*
 * Shows the Comment list passed in the "commentsData" intent extra, rendered by a MiniWinnersView
 * placed in main_layout. onCreate reports the "Comment" screen view, reads the extra and builds
 * the view. Background music plays on resume and pauses on pause through AppState.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.Comment;
import com.solriren.cashenglish.main.view.MiniWinnersView;
import com.solriren.cashenglish.util.AppState;

import java.util.ArrayList;

public class CommentsActivity extends Activity {

	private AppState appState = AppState.getInstance();
	private RelativeLayout rootLayout = null;
	private ArrayList<Comment> comments;
	private Tracker tracker;
	private MiniWinnersView commentsView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_default_relative);

		tracker = ((CashEnglishApplication) getApplication()).getTracker();
		tracker.setScreenName("Comment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// The cast is unchecked, so the sender must put an ArrayList of Comment. If the extra is
		// absent, null is passed straight to createView.
		comments = (ArrayList<Comment>) this.getIntent().getSerializableExtra("commentsData");
		this.setupViews();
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
	 * Set up the views
	 */
	private void setupViews() {
		rootLayout = (RelativeLayout) this.findViewById(R.id.main_layout);

		commentsView = new MiniWinnersView(this);
		rootLayout.addView(commentsView.createView(comments));
	}
}
