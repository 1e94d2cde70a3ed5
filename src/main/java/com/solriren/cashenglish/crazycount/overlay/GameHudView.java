/*
 * Builds the in-game heads-up display in code and then updates it as the game runs. createView
 * must run first: it creates every child view and stores the ones later methods touch in fields,
 * so calling any other method before it hits null fields. A tutorial bar and a status bar share
 * the same top strip, and showTutorial and hideTutorial swap which one is shown. Score, time and
 * the time-limit warning post their work to the root view so they may be called from other
 * threads, while the remaining methods change views directly and belong on the UI thread. Button
 * taps are forwarded to the hosting activity.
 */
package com.solriren.cashenglish.crazycount.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;

public class GameHudView {
    private Context context;
    /**
     * Reused while building; every step assigns a fresh params object, so views already built keep
     * the params they were given.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout root;
    private LinearLayout statusBar;
    private LinearLayout tutorialBar;
    private TextView scoreText;
    private TextView timeText;
    private TextView tutorialText;
    private TextView comboText;
    private ImageView timeLimitImage;

    /**
     * Supplies the shared typeface used by every text label in the display.
     */
    private AppState appState = AppState.getInstance();

    /**
     * The context must be a NumberGameActivity: the click handlers cast it to one and would throw
     * a ClassCastException otherwise.
     */
    public GameHudView(Context context) {
        this.context = context;
    }

    public RelativeLayout createView() {
        // Main BG
        relativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        root = new RelativeLayout(context);
        root.setLayoutParams(relativeParams);
        root.setBackgroundResource(R.drawable.number_game_bg);

        // Tutorial Bar
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(178));
        tutorialBar = new LinearLayout(context);
        tutorialBar.setLayoutParams(relativeParams);
        // GONE until showTutorial, so the status bar is what shows by default.
        tutorialBar.setVisibility(View.GONE);
        root.addView(tutorialBar);

        // Skip Button
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(160), RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout skipButton = new LinearLayout(context);
        skipButton.setLayoutParams(linearParams);
        skipButton.setBackgroundColor(0x7F000000);
        skipButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        skipButton.setOrientation(LinearLayout.VERTICAL);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press effect plays on the tapped skip button before the activity is told to
                // end the tutorial.
                AppUtils.playButtonEffect(context, v);
                ((NumberGameActivity) context).finishTutorial();
            }
        });
        tutorialBar.addView(skipButton);

        // Skip Arrow
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(48), AppUtils.scaleWidth(48));
        linearParams.topMargin = AppUtils.scaleWidth(30);
        ImageView skipArrow = new ImageView(context);
        skipArrow.setLayoutParams(linearParams);
        skipArrow.setScaleType(ImageView.ScaleType.FIT_XY);
        skipArrow.setImageResource(R.drawable.crazycount_tutorial_skip_arrow);
        skipButton.addView(skipArrow);

        // Skip Text
        linearParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.scaleWidth(15);
        TextView skipText = new TextView(context);
        skipText.setLayoutParams(linearParams);
        skipText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        skipText.setTypeface(appState.typeface);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        skipText.setTextColor(Color.WHITE);
        skipText.setText("Skip");
        skipButton.addView(skipText);

        // Tutorial Text
        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        linearParams.leftMargin = AppUtils.scaleWidth(6);
        tutorialText = new TextView(context);
        tutorialText.setLayoutParams(linearParams);
        tutorialText.setGravity(Gravity.CENTER_VERTICAL);
        tutorialText.setTypeface(appState.typeface);
        tutorialText.setPadding(AppUtils.scaleWidth(45), 0, AppUtils.scaleWidth(45), 0);
        tutorialText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
        tutorialText.setBackgroundColor(0xFF4BBA6D);
        // Starts with the first tutorial message on green; showStartHint later replaces both the
        // message and the colour.
        tutorialText.setText(context.getString(R.string.crazycount_tutorial_desc1));
        tutorialText.setTextColor(Color.BLACK);
        tutorialBar.addView(tutorialText);

        // Pause, score and time bar
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(178));
        statusBar = new LinearLayout(context);
        statusBar.setLayoutParams(relativeParams);
        root.addView(statusBar);

        // PAUSE Btn
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(178), AppUtils.scaleWidth(178));
        LinearLayout pauseBtn = new LinearLayout(context);
        pauseBtn.setLayoutParams(linearParams);
        pauseBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        pauseBtn.setBackgroundColor(Color.BLACK);
        statusBar.addView(pauseBtn);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(60), AppUtils.scaleWidth(60));
        final ImageView pauseIcon = new ImageView(context);
        pauseIcon.setLayoutParams(linearParams);
        pauseIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        pauseIcon.setImageResource(R.drawable.number_game_pause_btn);
        pauseBtn.addView(pauseIcon);

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press effect runs on the icon rather than on the whole black square around
                // it.
                AppUtils.playButtonEffect(context, pauseIcon);
                ((NumberGameActivity) context).pauseGame();
            }
        });

        // Score Info
        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout scoreBox = new LinearLayout(context);
        scoreBox.setLayoutParams(linearParams);
        scoreBox.setBackgroundColor(0x7F000000);
        statusBar.addView(scoreBox);

        // The weighted spacer absorbs all free width, which pushes the score and time labels, 430
        // units each, to the right end of the bar.
        linearParams = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout spacer = new LinearLayout(context);
        spacer.setLayoutParams(linearParams);
        scoreBox.addView(spacer);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(430), RelativeLayout.LayoutParams.MATCH_PARENT);
        scoreText = new TextView(context);
        scoreText.setLayoutParams(linearParams);
        scoreText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        scoreText.setTypeface(appState.typeface);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        // Shows a score of 0 until setScore rebuilds the same two-colour HTML with the real value.
        scoreText.setText(Html.fromHtml("<font color='#adafb2'>Score </font> <font color='#e2e4e7'>0</font>"));
        scoreBox.addView(scoreText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(430), RelativeLayout.LayoutParams.MATCH_PARENT);
        timeText = new TextView(context);
        timeText.setLayoutParams(linearParams);
        timeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        timeText.setTypeface(appState.typeface);
        timeText.setText(Html.fromHtml("<font color='#adafb2'>Time </font> <font color='#fcd522'>00:00</font>"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        scoreBox.addView(timeText);

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(204));
        // A top margin equal to the status bar's height places the warning image directly beneath
        // that bar.
        relativeParams.topMargin = AppUtils.scaleWidth(178);
        timeLimitImage = new ImageView(context);
        timeLimitImage.setLayoutParams(relativeParams);
        timeLimitImage.setScaleType(ImageView.ScaleType.FIT_XY);
        timeLimitImage.setImageResource(R.drawable.crazycount_timelimit);
        // Hidden until showTimeLimitWarning makes it visible.
        timeLimitImage.setVisibility(View.INVISIBLE);
        root.addView(timeLimitImage);

        // Combo Text
        relativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The combo label starts with no text and sits over the board area, 250 units from the
        // top; only showCombo fills it.
        relativeParams.topMargin = AppUtils.scaleWidth(250);
        comboText = new TextView(context);
        comboText.setLayoutParams(relativeParams);
        comboText.setTextColor(Color.WHITE);
        comboText.setTypeface(appState.typeface, Typeface.BOLD);
        comboText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        comboText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(90));
        root.addView(comboText);

        return root;
    }

    /**
     * The update is posted to the root view so it runs on the UI thread; a score of 120 shows a
     * grey "Score" followed by 120 in light grey.
     */
    public void setScore(final int score) {
        root.post(new Runnable() {
            public void run() {
                scoreText.setText(Html.fromHtml("<font color='#adafb2'>Score </font> <font color='#e2e4e7'>" + score + "</font>"));
            }
        });
    }

    /**
     * Only the seconds part is passed in and the minutes are always written as 00, so passing "07"
     * shows 00:07; the update is posted to run on the UI thread.
     */
    public void setTime(final String time) {
        root.post(new Runnable() {
            public void run() {
                timeText.setText(Html.fromHtml("<font color='#adafb2'>Time </font> <font color='#fcd522'>" + "00:" + time + "</font>"));
            }
        });
    }

    /**
     * The status bar is made INVISIBLE so the tutorial bar takes its place in the same strip;
     * hideTutorial reverses both changes.
     */
    public void showTutorial() {
        tutorialBar.setVisibility(View.VISIBLE);
        statusBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches to the other tutorial message and turns the background from green to red; it does
     * not change visibility, so the text is seen only while the tutorial bar is shown.
     */
    public void showStartHint() {
        tutorialText.setText(context.getString(R.string.crazycount_tutorial_desc0));
        tutorialText.setBackgroundColor(0xFFB94648);
    }

    public void hideTutorial() {
        tutorialBar.setVisibility(View.GONE);
        statusBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs directly, so it must be called on the UI thread. For a combo of 3 it shows "3 Combo",
     * plays the show animation, and when that ends starts the hide animation with a 600 ms start
     * offset; a later call sets new text and starts the show animation again.
     */
    public void showCombo(int combo) {
        comboText.setText(combo + " Combo");
        comboText.setVisibility(View.VISIBLE);

        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.crazycount_show_combo);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                hideAnim.setStartOffset(600);
                comboText.startAnimation(hideAnim);
                // The label is marked INVISIBLE right after its hide animation starts; the parent
                // keeps drawing a child while its animation runs, so the fade still plays out.
                comboText.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        comboText.startAnimation(showAnim);
    }

    /**
     * The image is made visible and a pulsing animation begins; each time a run reaches its end,
     * the listener loads a fresh copy and starts it, so the warning repeats without a fixed count.
     */
    public void showTimeLimitWarning() {
        root.post(new Runnable() {
            public void run() {
                timeLimitImage.setVisibility(View.VISIBLE);
                Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.crazycount_timelimit);
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.crazycount_timelimit);
                        // Registering this same listener on the new copy is what keeps the loop
                        // going after every run.
                        showAnim.setAnimationListener(this);
                        timeLimitImage.startAnimation(showAnim);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                timeLimitImage.startAnimation(showAnim);
            }
        });
    }

    /**
     * Runs directly rather than posting, so it must be called on the UI thread; the fade-out
     * starts and the image is marked INVISIBLE in the same step, and the fade is still drawn while
     * it runs.
     */
    public void hideTimeLimitWarning() {
        Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
        timeLimitImage.startAnimation(hideAnim);
        timeLimitImage.setVisibility(View.INVISIBLE);
    }
}
