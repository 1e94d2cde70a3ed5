/*
 * Shows the daily spin for an item id and amount taken from the launching intent, and starts the
 * spin at most once per instance. startSpin sets spinStarted before forwarding to DailySpinView,
 * and the flag is never reset, so later calls are ignored. Back presses are ignored too, so the
 * screen stays open until something else finishes it.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.view.DailySpinView;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SpinActivity extends Activity {

    /** GA tracker */
    private Tracker tracker;
    /** Session */
    private AppState session = AppState.getInstance();
    /** Main layout */
    private RelativeLayout layout = null;
    /** View builder */
    private DailySpinView spinView = null;

    private String itemId;
    private int amount;
    /**
     * Set on the first startSpin call and never cleared.
     */
    private boolean spinStarted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppUtils.applyImmersiveMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Spin");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Get values and set up
        itemId = getIntent().getStringExtra("itemId");
        // Without an itemId extra the id is null; without an amount extra the amount is 0.
        amount = getIntent().getIntExtra("amount", 0);

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        session.playBgm(SpinActivity.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    public void onBackPressed()
    {
        // Do nothing
    }

    /**
     * Init UI
     */
    private void initViews()
    {
        layout = (RelativeLayout)this.findViewById(R.id.main_layout);
        spinView = new DailySpinView(this);
        layout.addView(spinView.createView());
    }

    /**
     * Start spin
     */
    public void startSpin()
    {
        // Prevent multiple spins
        if (!spinStarted) {
            spinStarted = true;
            // Passes on the values read from the intent in onCreate unchanged.
            spinView.startSpin(itemId, amount);
        }
    }

}
