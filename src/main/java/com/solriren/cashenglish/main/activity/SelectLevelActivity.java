/*
 * Shows the stages of one package and starts the word-slide game for a chosen stage. The group and
 * package positions come from the launching intent and select a package from
 * session.packageGroups, which builds the layout. A level button press checks the package's
 * progress, then either starts WordSlideActivity or first shows a tutorial overlay that can call
 * startWordSlide.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.main.view.TutorialView;
import com.solriren.cashenglish.main.view.SelectLevelLayout;
import com.solriren.cashenglish.wordslide.activity.WordSlideActivity;

public class SelectLevelActivity extends Activity {
    private Tracker tracker;
    private RelativeLayout mainLayout = null;
    private SelectLevelLayout levelView = null;
    private AppState session = AppState.getInstance();

    /**
     * Indices into session.packageGroups and its packages; both default to 0 when the intent extra
     * is missing.
     */
    private int groupPosition = 0;
    private int packagePosition = 0;
    /**
     * Stage picked by the last accepted button press, passed on as "level".
     */
    private int stageIndex = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_default_relative);
        tracker = ((CashEnglishApplication)getApplication()).getTracker();
        tracker.setScreenName("SelectLevel");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        packagePosition = getIntent().getIntExtra("position", 0);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.playBgm(this);

        try {
            // Refreshes the levels each time the screen returns, so the view can show a stage
            // cleared in WordSlideActivity. A group index out of range throws here and is only
            // printed.
            if (session.packageGroups != null && session.packageGroups.get(groupPosition).getPackages().size() > packagePosition) levelView.refresh();
        } catch( Exception e ) { e.printStackTrace(); }

    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition( R.anim.end_enter, R.anim.end_exit );
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        levelView = new SelectLevelLayout(this);
        try {
            // If the group or package is missing, the exception becomes a toast and no level view
            // is added.
            mainLayout.addView(levelView.buildView(session.packageGroups.get(groupPosition).getPackages().get(packagePosition)));
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage() );
        }
    }

    /**
     * The button's view id is its stage index. With 3 cleared stages, ids 0 to 3 are accepted and
     * id 4 is rejected with the wrong sound and a toast. A package with no stages rejects every
     * button.
     */
    public void onClickLevelBtn( final View v ) {
        if( session.packageGroups != null && session.packageGroups.size() > groupPosition && session.packageGroups.get(groupPosition).getPackages().size() > packagePosition ) {
            int clearedStageCount = session.packageGroups.get( groupPosition ).getPackages().get( packagePosition ).getClearedStageCount();
            if( clearedStageCount >= v.getId() && session.packageGroups.get( groupPosition ).getPackages().get( packagePosition ).getStages().size() != 0) {
                stageIndex = v.getId();

                AppUtils.playButtonEffect( this, v );

                // Goes straight into the game when the word-slide tutorial preference is set;
                // otherwise the tutorial overlay is added to the layout.
                if( session.prefs.getBoolean("isCompleteWordSlideTutorial", false ) ) {
                    startWordSlide( false );
                } else {
                    TutorialView tutorial = new TutorialView( this );
                    mainLayout.addView( tutorial.createView() );
                }
            } else {
                AppUtils.playWrongEffect(this, v);
                AppUtils.showToast(this, getString(R.string.cant_try_this_stage));
            }
        }
    }

    /**
     * Passes the current group, package and stage indices; showTutorial is sent as the "isFirst"
     * extra.
     */
    public void startWordSlide( boolean showTutorial ) {
        Intent intent = new Intent( this, WordSlideActivity.class );
        intent.putExtra("groupPosition", groupPosition );
        intent.putExtra("level", stageIndex);
        intent.putExtra("packageIdx", packagePosition );
        intent.putExtra("isFirst", showTutorial );

        startActivity(intent);
    }
}
