/*
 * Builds a full-screen "Get Ready" overlay that shows a number over a badge image. It runs a 3-2-1
 * countdown on that overlay and hands control to the game once it reaches 1. createView must run
 * first, because start, hide and tick all use the views it stores in fields. start resets the
 * count and schedules the first tick. Each tick shows the current number and spins the badge, and
 * the spin's end callback either steps the count down and ticks again or, after 1, hides the
 * overlay and calls startGame on the activity.
 */
package com.solriren.cashenglish.crazycount.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class CountdownPanel {
    /**
     * Expected to be a NumberGameActivity, because finishCountdown casts it and would throw
     * ClassCastException otherwise.
     */
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView countText;
    private ImageView countdownImage;
    /**
     * Scratch fields reused for each child in createView; a fresh params object is built before
     * each assignment, so no two views share one.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private AppState appState = AppState.getInstance();
    /**
     * Number currently on screen; it counts 3 down to 1 and is reset by start.
     */
    private int count = 3;

    public CountdownPanel(Context context) {
        this.context = context;
    }

    public LinearLayout createView() {
        // The root takes RelativeLayout params and matches its parent in both directions.
        relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(relativeParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundResource(R.drawable.number_game_bg);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setClipChildren(false);

        linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(linearParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setClipChildren(false);
        rootLayout.addView(contentLayout);

        linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(linearParams);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setClipChildren(false);
        contentLayout.addView(imageLayout);

        // The badge and the number get the same size and no placement rules, so both sit at the
        // top-left of imageLayout, and the number, centered by gravity, lies over the middle of
        // the badge.
        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(225), AppUtils.scaleWidth(201));
        countdownImage = new ImageView(context);
        countdownImage.setScaleType( ScaleType.FIT_XY);
        countdownImage.setImageResource( R.drawable.crazy_count_countdown_bg);
        countdownImage.setLayoutParams(relativeParams);
        imageLayout.addView(countdownImage);

        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(225), AppUtils.scaleWidth(201));
        countText = new TextView(context);
        countText.setLayoutParams(relativeParams);
        countText.setTextSize( TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(120));
        countText.setTypeface( appState.typeface, Typeface.BOLD);
        countText.setTextColor( Color.BLACK);
        countText.setGravity( Gravity.CENTER);
        imageLayout.addView(countText);

        linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.scaleWidth(45);
        TextView readyText = new TextView(context);
        readyText.setLayoutParams(linearParams);
        readyText.setTextSize( TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(80));
        readyText.setTypeface( appState.typeface, Typeface.BOLD);
        readyText.setTextColor( Color.WHITE);
        readyText.setGravity( Gravity.CENTER);
        readyText.setText("Get Ready");
        contentLayout.addView(readyText);

        return rootLayout;
    }

    public void start() {
        count = 3;
        // Sets "3" at once so it is already showing during the one-second wait before the first
        // tick.
        countText.setText(count+"");
        rootLayout.setVisibility( View.VISIBLE);

        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    public void hide() {
        // The animation is started before the view is marked invisible; Android keeps drawing a
        // child while it has a running animation, so the fade plays out and the view then stays
        // hidden.
        Animation animation = AnimationUtils.loadAnimation(context,  R.anim.hide_comment);
        rootLayout.startAnimation(animation);
        rootLayout.setVisibility( View.INVISIBLE);
    }

    private void finishCountdown() {
        hide();
        ((NumberGameActivity)context).startGame();
    }

    private void tick() {
        countText.setText(count+"");

        // Only the badge is animated; the number text stays still while the image under it
        // rotates.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.count_down_rotate);
        // The first tick already follows start's own 1000 ms delay, so only later ticks get the
        // offset; each number after 3 is set at once, but its spin waits one second.
        if (count!=3) {
            animation.setStartOffset( 1000);
        }
        animation.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Count 1 is the last step: ticks run for 3, 2 and 1, so there are three spins in
                // all before the game starts.
                if (count==1) {
                    finishCountdown();
                }
                else {
                    count--;
                    tick();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        countdownImage.startAnimation(animation);
    }
}
