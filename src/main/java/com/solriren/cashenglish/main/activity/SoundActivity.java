/*
 * Shows the sound settings screen built by SoundSettingsView, and keeps the shared background
 * music tied to this screen by starting it in onResume and pausing it in onPause.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.SoundSettingsView;
import com.solriren.cashenglish.util.AppState;

public class SoundActivity extends Activity {

    /** GA tracker */
    private Tracker tracker;
    /** Session */
    private AppState session = AppState.getInstance();
    /** Main layout */
    private RelativeLayout layout = null;
    /** Builder */
    private SoundSettingsView soundView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the shared relative layout; initViews adds the settings view to its main_layout
        // container.
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Sound");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes the shared music with this activity as context. The sound view itself is built
        // once in onCreate and not rebuilt on resume.
        session.playBgm(SoundActivity.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        session.pauseBgm();
    }

    /**
     * Init UI
     */
    private void initViews()
    {
        layout = (RelativeLayout)this.findViewById(R.id.main_layout);
        soundView = new SoundSettingsView(this);
        layout.addView(soundView.buildView());
    }

}
