/*
 * Builds the complete screen in code, with no layout file: createView makes a full-screen
 * RelativeLayout whose children are kept in fields, and showReward later fills the coin text and
 * runs the entrance animations on those same fields. Calling createView again replaces the fields,
 * so showReward then acts only on the newest layout.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

/**
 * The package-complete screen: a title, a subtitle, a rotating background with a coin on it, and the
 * reward amount. Call createView before showReward, since showReward uses the views it creates.
 */
public class PackageCompleteView {

    private Context context;
    /**
     * Read once when the object is built; only its typeface is used, for all three text views.
     */
    private AppState appState = AppState.getInstance();

    /**
     * A shared scratch field: each block of createView assigns a fresh LayoutParams before
     * configuring its view, because a view keeps the object it is given, and reusing one would
     * give every view the same size and margins.
     */
    private RelativeLayout.LayoutParams params;

    private TextView titleText;
    private TextView subtitleText;
    private ImageView levelBgImage;
    private ImageView coinImage;
    private TextView coinText;

    public PackageCompleteView(Context context){
        this.context = context;
    }

    public RelativeLayout createView(){
        // parent layout
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout parentLayout = new RelativeLayout(context);
        parentLayout.setLayoutParams(params);
        // The colour is ARGB, with alpha 0xEF, so the screen is nearly opaque over the content
        // beneath it.
        parentLayout.setBackgroundColor(0xEFFCD107);

        // title
        params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(960), AppUtils.scaleWidth(209));
        // Before scaling, the title spans 141 to 1101 with its centre at 621, the same centre as
        // the level background (323 + 596 / 2) and the coin (493 + 256 / 2), so the three line up.
        params.leftMargin = AppUtils.scaleWidth(141);
        params.topMargin = AppUtils.scaleWidth(400);
        titleText = new TextView(context);
        titleText.setLayoutParams(params);
        titleText.setLayoutParams(params);
        titleText.setText(context.getResources().getString(R.string.congraturations));
        titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
        // COMPLEX_UNIT_PX makes the scaled number a raw pixel size, not one adjusted by the font
        // scale setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(80));
        titleText.setTypeface(appState.typeface);
        titleText.setGravity(Gravity.CENTER);
        parentLayout.addView(titleText);

        // sub title
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The subtitle spans the full width with centred text, so it needs no left margin.
        params.topMargin = AppUtils.scaleWidth(660);
        subtitleText = new TextView(context);
        subtitleText.setLayoutParams(params);
        subtitleText.setText(context.getResources().getString(R.string.package_masterd));
        subtitleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        subtitleText.setTypeface(appState.typeface);
        subtitleText.setGravity(Gravity.CENTER);
        parentLayout.addView(subtitleText);

        // level bg
        params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(596), AppUtils.scaleWidth(550));
        params.topMargin = AppUtils.scaleHeight(840);
        params.leftMargin = AppUtils.scaleWidth(323);
        levelBgImage = new ImageView(context);
        levelBgImage.setLayoutParams(params);
        // FIT_XY stretches the drawable to exactly the scaled box, without keeping its aspect
        // ratio.
        levelBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        levelBgImage.setImageResource(R.drawable.level_bg);
        // The level background starts hidden. Only the reward animation and the later rotation in
        // showReward act on it.
        levelBgImage.setVisibility(View.INVISIBLE);
        parentLayout.addView(levelBgImage);

        // coin image
        params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(256), AppUtils.scaleWidth(256));
        params.topMargin = AppUtils.scaleHeight(960);
        params.leftMargin = AppUtils.scaleWidth(493);
        coinImage = new ImageView(context);
        coinImage.setLayoutParams(params);
        coinImage.setScaleType(ImageView.ScaleType.FIT_XY);
        coinImage.setImageResource(R.drawable.icon_coin_big);
        parentLayout.addView(coinImage);

        // coin text
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // No text is set here; showReward sets it, so until then the view shows nothing.
        params.topMargin = AppUtils.scaleHeight(1260);
        coinText = new TextView(context);
        coinText.setLayoutParams(params);
        coinText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
        coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        coinText.setTypeface(appState.typeface);
        coinText.setGravity(Gravity.CENTER);
        parentLayout.addView(coinText);

        // The layout has no parent yet; the caller must add it to one for it to show.
        return parentLayout;
    }

    /**
     * Throws a NullPointerException if createView has not run, since coinText and the other view
     * fields are still null. The label is built in code rather than from a string resource.
     */
    public void showReward(int reward){

        // For example, a reward of 50 shows "+50 COIN". The method does not check for zero or
        // negative values.
        coinText.setText("+" + reward + " COIN");

        // Each loadAnimation call inflates a new Animation, which is why the subtitle and the
        // reward group can share one resource yet carry different start offsets.
        Animation titleAnim = AnimationUtils. loadAnimation(context, R.anim.game_show_clear_title);
        titleText.startAnimation(titleAnim);

        Animation subtitleAnim = AnimationUtils.loadAnimation(context, R.anim.levelup_show_object);
        // The staggered offsets are: title at once, subtitle at 500 ms, reward group at 600 ms.
        subtitleAnim.setStartOffset(500);
        subtitleText.startAnimation(subtitleAnim);

        Animation rewardAnim = AnimationUtils.loadAnimation(context, R.anim.levelup_show_object);
        rewardAnim.setStartOffset(600);
        // Only onAnimationEnd runs code; the other two callbacks are empty because the interface
        // requires them.
        rewardAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Once the reward animation ends, the level background switches to the rotation
                // animation. The coin and its text keep their end state.
                Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.levelup_rotate);
                // Starting a new animation on the background replaces the reward animation still
                // set on it.
                levelBgImage.startAnimation(rotateAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // One Animation instance drives all three views so they move in step, and its single
        // listener starts the rotation.
        levelBgImage.startAnimation(rewardAnim);
        coinImage.startAnimation(rewardAnim);
        coinText.startAnimation(rewardAnim);

    }
}
