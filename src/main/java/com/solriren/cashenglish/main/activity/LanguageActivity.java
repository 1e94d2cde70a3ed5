/*
 * Shows a language list built by LanguageView. When the user picks one, this class applies that
 * locale, flags MainActivity for recreation through AppState and closes. The choice survives
 * restarts because CashEnglishApplication applies the stored language again on start.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.LanguageView;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

/**
 * Language screen; all controls come from LanguageView, and this class applies the language the
 * user picks.
 */
public class LanguageActivity extends Activity {

    /** GA tracker */
    private Tracker tracker;
    /** Session */
    private AppState session = AppState.getInstance();
    /** Main layout */
    private RelativeLayout layout = null;
    /** Builder */
    private LanguageView languageView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        // The shared tracker from CashEnglishApplication reports this screen once per create.
        tracker = application.getTracker();
        tracker.setScreenName("Language");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Background music starts on resume and pauses on pause, the same as on the other screens.
        session.playBgm(LanguageActivity.this);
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
        languageView = new LanguageView(this);
        layout.addView(languageView.createView());
    }

    /**
     * Applies the language at index in AppUtils.locales (the view lists them in the same order).
     * MainActivity recreates itself on its next resume so it is rebuilt with the new strings.
     */
    public void selectLanguage(int index)
    {
        // index must be within AppUtils.locales, or the array access throws before any change is
        // made.
        AppUtils.changeLanguage(this, AppUtils.locales[index]);
        session.recreateMainPending = true;
        // The flag is set before finish, so it is already in place when the screen below this one
        // resumes.
        finish();
    }

}
