/*
 * Reveals a lottery draw that arrives as a JSON string in the "lotteryResult" intent extra.
 * onCreate parses the draw and its grand-winner and item parts. The views then call showWinner
 * with a ball index for each ball the user opens. Each index dispatches to a reveal method that
 * updates the ball, adds a popup to the layout and, for a win, sends an analytics event.
 * winnersShown records which balls have been opened so that allWinnersShown can report when all
 * five are done.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.main.view.LotteryTutorialView;
import com.solriren.cashenglish.main.view.LotteryViews;

import org.json.JSONObject;

public class LotteryActivity extends Activity {
    private Tracker tracker;
    private AppState session = AppState.getInstance();
    private RelativeLayout mainLayout = null;
    private LotteryViews lotteryView = null;
    /**
     * Whole draw result; it stays null if the intent extra cannot be parsed, and showWinner then
     * does nothing.
     */
    private JSONObject lotteryResult = null;
    /**
     * One flag per ball. Ball indices map to slots as 0→0, 1→1, 2→3, 3→4 and 4→2.
     */
    private boolean[] winnersShown = { false, false, false, false, false };
    private JSONObject grandWinner = null;
    private JSONObject item = null;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // Immersive mode is applied before super.onCreate and the content view.
        AppUtils.applyImmersiveMode( this );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);
        tracker = ((CashEnglishApplication)getApplication()).getTracker();
        tracker.setScreenName("Lottery");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            // Parsed in order: result, then grand winner, then item. If one step throws, the later
            // fields stay null and only a toast reports the error.
            lotteryResult = new JSONObject( getIntent().getStringExtra("lotteryResult") );

            grandWinner = new JSONObject( lotteryResult.getString("grand-winner") );
            item = new JSONObject( lotteryResult.getString("item") );
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage() );
        }

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.playBgm(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    /**
     * Leaving the body empty discards the back press, so the user cannot leave through the back
     * button.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        lotteryView = new LotteryViews(this);
        mainLayout.addView(lotteryView.buildLotteryScreen());

        // The tutorial overlay is added on top of the lottery screen until the
        // "isCompleteLotteryTutorial" preference is true.
        if( !session.prefs.getBoolean("isCompleteLotteryTutorial", false )) {
            LotteryTutorialView tutorial = new LotteryTutorialView(this);
            mainLayout.addView(tutorial.buildView());
        }
    }

    /**
     * For example, showWinner(2) sets winnersShown[3] and reveals the weekly ranking. Indices
     * outside 0 to 4 change nothing. Because the mapping covers all five slots, each index must be
     * opened once before allWinnersShown returns true.
     */
    public void showWinner( int ballIdx ) {
        if( lotteryResult != null ) {
            switch( ballIdx ) {
                case 0 :
                    winnersShown[ 0 ] = true;
                    showGrandWinner();
                    break;
                case 1 :
                    winnersShown[ 1 ] = true;
                    showMiniWinner();
                    break;
                case 2 :
                    winnersShown[ 3 ] = true;
                    showWeeklyWinner();
                    break;
                case 3 :
                    winnersShown[ 4 ] = true;
                    showOverallWinner();
                    break;
                case 4 :
                    winnersShown[ 2 ] = true;
                    showItemReward();
                    break;
            }
        }
    }

    private void showGrandWinner() {
        try {
            // is-me chooses how ball 0 is revealed; a cash event is sent only when the grand prize
            // is the current user's.
            boolean isMe = grandWinner.getBoolean("is-me");
            String name = grandWinner.getString("username");
            String imgUrl = grandWinner.getString("img-url");
            int prize = grandWinner.getInt("prize");

            lotteryView.revealBall(0, prize, isMe );
            mainLayout.addView(lotteryView.buildWinnerPopup(name, imgUrl, prize));

            if( isMe ) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("cash")
                        .setAction("get")
                        .setLabel("lottery")
                        .setValue(prize)
                        .build());
            }
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    private void showMiniWinner() {
        try {
            // A JSON null in "mini-winner" comes back from getString as the text "null", which
            // means no mini prize; the ball is shown as a miss and fail popup 0 appears.
            String minijson = lotteryResult.getString("mini-winner");

            if( !minijson.equals("null")) {
                JSONObject miniWinner = new JSONObject(minijson);
                int prize = miniWinner.getInt("prize");
                lotteryView.revealBall(1, prize, true);
                // The rank and fail popups take 0 for mini, 1 for weekly and 2 for overall. The
                // ball index itself is one higher for these three.
                mainLayout.addView(lotteryView.buildRankPopup(0, prize));

                tracker.send(new HitBuilders.EventBuilder().setCategory("cash")
                        .setAction("get")
                        .setLabel("lottery")
                        .setValue(prize)
                        .build());
            } else {
                lotteryView.showNotWinBall( 1 );
                mainLayout.addView(lotteryView.buildFailPopup(0));
            }
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage() );
        }
    }

    private void showWeeklyWinner() {
        try {
            String weeklyjson = lotteryResult.getString("weekly");

            if( !weeklyjson.equals("null")) {
                JSONObject weekly = new JSONObject(weeklyjson);
                int prize = weekly.getInt("prize");
                lotteryView.revealBall(2, prize, true);
                mainLayout.addView( lotteryView.buildRankPopup( 1, prize ));

                // The weekly and overall events carry different labels from the lottery events, so
                // analytics keeps the sources apart.
                tracker.send(new HitBuilders.EventBuilder().setCategory("cash")
                        .setAction("get")
                        .setLabel("round ranking")
                        .setValue(prize)
                        .build());
            } else {
                lotteryView.showNotWinBall(2);
                mainLayout.addView(lotteryView.buildFailPopup(1));
            }
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage() );
        }
    }

    private void showOverallWinner() {
        try {
            String overalljson = lotteryResult.getString("overall");
            if( !overalljson.equals("null")) {
                JSONObject overall = new JSONObject(overalljson);
                int prize = overall.getInt("prize");
                lotteryView.revealBall(3, prize, true);
                mainLayout.addView(lotteryView.buildRankPopup(2, prize));

                tracker.send(new HitBuilders.EventBuilder().setCategory("cash")
                        .setAction("get")
                        .setLabel("overall ranking")
                        .setValue(prize)
                        .build());
            } else {
                lotteryView.showNotWinBall(3);
                mainLayout.addView(lotteryView.buildFailPopup(2));
            }
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast( this, e.getMessage() );
        }
    }

    private void showItemReward() {
        try {
            // An item-get event with value 1 is sent for every item reveal, before the item is
            // looked up in the booster list.
            String itemID = item.getString("item-id");
            int amount = item.getInt("amount");

            tracker.send(new HitBuilders.EventBuilder().setCategory("item")
                    .setAction("get")
                    .setLabel(itemID)
                    .setValue(1L)
                    .build());

            // Stays -1 with an empty name when the item id matches no entry in boosterItems; the
            // views receive that -1 as is.
            int rewardIdx = -1;
            String rewardName = "";

            // A linear search over session.boosterItems takes the first entry whose id equals the
            // item id.
            for( int i = 0; session.boosterItems.size() > i; i ++ ) {
                if( itemID.equals( session.boosterItems.get(i).getId() )) {
                    rewardIdx = i;
                    rewardName = session.boosterItems.get(i).getName();
                    break;
                }
            }

            lotteryView.showFinalBall(rewardIdx);
            mainLayout.addView(lotteryView.buildAwesomePopup(rewardIdx, rewardName, amount));
        } catch( Exception e ) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
        }
    }

    /**
     * Returns true only when all five slots are set, which the index mapping in showWinner reaches
     * after balls 0 to 4 have each been opened.
     */
    public boolean allWinnersShown() {
        return winnersShown[0] && winnersShown[1] && winnersShown[2] && winnersShown[3] && winnersShown[4];
    }
}
