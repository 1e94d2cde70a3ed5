/*
 * Hosts the settings menu built by SettingsLayout and routes each menu index to a screen or an
 * action. It records the language of the resources' locale at creation. On every resume it
 * compares the current language with that value and finishes if they differ, so coming back after
 * the language has changed closes this menu. Logout clears the session through AppUtils, shows a
 * toast and restarts the app.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.SettingsLayout;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.Locale;

public class SettingsActivity extends Activity {

    /** Application state */
    private AppState session = AppState.getInstance();
    /** Layout */
    private RelativeLayout layout = null;
    /** Builder */
    private SettingsLayout settingsView = null;
    /** Initial locale */
    private Locale initialLocale;
    /** GA tracker */
    private Tracker tracker;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Settings");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Only the language part of this locale is compared later, so a change of country alone
        // keeps the screen open. For example, en_US to en_GB keeps it, while en to ko closes it.
        initialLocale = getResources().getConfiguration().locale;

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        session.playBgm(SettingsActivity.this);
        Configuration config = getResources().getConfiguration();
        // Runs on every resume, including the first, where both values come from the same
        // configuration and therefore match.
        if (!initialLocale.getLanguage().equals(config.locale.getLanguage())) {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Runs after super.finish so the closing animation also covers the finish triggered from
        // onResume.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Init UI
     */
    private void initViews()
    {
        layout = (RelativeLayout)this.findViewById(R.id.main_layout);
        settingsView = new SettingsLayout(this);
        layout.addView(settingsView.buildView());
    }

    /**
     * Open settings menu
     * @param position
     */
    public void openSetting(final int position)
    {
        // Indices 0 to 7 each map to one entry, and any other index does nothing. Cases 4 and 5
        // open the same AboutActivity and differ only in the int extra type, 0 or 1.
        switch (position) {
            case 0:
                // How to play
                startActivity(new Intent(this, HowToPlayActivity.class));
                break;

            case 1:
                // How to earn reward
                startActivity(new Intent(this, HowToWinRewardActivity.class));
                break;

            case 2:
                // Language
                startActivity(new Intent(this, LanguageActivity.class));
                break;

            case 3:
                // Sound
                startActivity(new Intent(this, SoundActivity.class));
                break;

            case 4:
                // About page, type 0
                Intent intentTerms = new Intent(this, AboutActivity.class);
                intentTerms.putExtra("type", 0);
                startActivity(intentTerms);
                break;

            case 5:
                // About page, type 1
                Intent intentPrivacy = new Intent(this, AboutActivity.class);
                intentPrivacy.putExtra("type", 1);
                startActivity(intentPrivacy);
                break;

            case 6:
                // Change password
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;

            case 7:
                // Log out
                settingsView.showLogoutDialog();
                break;
        }
    }

    /**
     * Log out
     */
    public void logout()
    {
        // The order is fixed: the session is cleared first, then the toast is shown, then the app
        // is restarted from this activity's context.
        AppUtils.logout();
        AppUtils.showToast(SettingsActivity.this, getString(R.string.success_logout));
        AppUtils.restartApp(SettingsActivity.this);
    }
}
