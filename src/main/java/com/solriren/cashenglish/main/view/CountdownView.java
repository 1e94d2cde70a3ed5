/*
 * Builds a countdown card from two same-sized panels stacked in one root: a front face with four
 * digit boxes labelled DAY, HRS, MIN and SEC, and a back face that shows info text over a faint
 * blurred snapshot of the front. createView must run first, because every other method posts
 * through rootLayout and uses the panels it stores. Tapping the front calls showBackPanel and
 * tapping the back calls showFrontPanel, and the backVisible flag records which face is up.
 * startCountdown is called once per tick and copies AppState.drawRemainingSeconds into the digit
 * boxes on the UI thread.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class CountdownView {

    /**
     * Reused scratch field: every step assigns a new params object before handing it to a view, so
     * no two views share one instance.
     */
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private AppState appState = AppState.getInstance();
    private Context context;

    private RelativeLayout rootLayout;
    private LinearLayout frontPanel;
    /**
     * Digit boxes in the order days, hours, minutes, seconds; startCountdown fills box i from part
     * i of the array returned by AppUtils.splitDuration.
     */
    private TextView[] timeViews = new TextView[4];

    private ImageView blurBackground;
    private RelativeLayout backPanel;
    private TextView infoText;

    /**
     * Set once the blurred snapshot exists, so showBackPanel blurs only on the first flip.
     */
    private boolean blurred = false;
    /**
     * True while the back face is showing; showFrontPanel does nothing unless it is set.
     */
    private boolean backVisible = false;

    public CountdownView(Context context) {
        this.context = context;
    }

    /**
     * Builds the whole tree, stores the panels and digit boxes in fields, and returns the root for
     * the caller to attach.
     */
    public RelativeLayout createView() {

        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        LinearLayout frontWrapperLayout = new LinearLayout(context);
        frontWrapperLayout.setLayoutParams(relativeParams);
        frontWrapperLayout.setGravity(Gravity.CENTER);
        frontWrapperLayout.setOrientation(LinearLayout.VERTICAL);
        // The front wrapper is added first and the back wrapper after it, so the RelativeLayout
        // draws the back face over the front. Both wrappers fill the root and centre their single
        // child, so the two panels land on the same spot.
        rootLayout.addView(frontWrapperLayout);

        frontPanel = createFrontPanel();
        frontWrapperLayout.addView(frontPanel);

        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        LinearLayout backWrapperLayout = new LinearLayout(context);
        backWrapperLayout.setLayoutParams(relativeParams);
        backWrapperLayout.setGravity(Gravity.CENTER);
        backWrapperLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(backWrapperLayout);

        backPanel = createBackPanel();
        backWrapperLayout.addView(backPanel);

        return rootLayout;
    }

    /**
     * Same size and top margin as the front face (full width by scaleWidth(738), top margin
     * scaleHeight(90)), so it covers the front exactly when shown.
     */
    private RelativeLayout createBackPanel() {

        linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(738)
        );
        linearParams.topMargin = AppUtils.scaleHeight(90);
        backPanel = new RelativeLayout(context);
        backPanel.setLayoutParams(linearParams);
        // Starts hidden, and invisible views take no taps, so touches reach the front face until
        // showBackPanel shows this one.
        backPanel.setVisibility(View.INVISIBLE);
        backPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrontPanel();
            }
        });

        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        blurBackground = new ImageView(context);
        blurBackground.setLayoutParams(relativeParams);
        // Shows the blurred snapshot of the front at 10% opacity, leaving only a faint trace
        // behind the text; FIT_XY stretches it to the panel size.
        blurBackground.setAlpha(0.1f);
        blurBackground.setScaleType(ScaleType.FIT_XY);
        backPanel.addView(blurBackground);

        relativeParams = new RelativeLayout.LayoutParams(
                AppUtils.scaleWidth(882),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        relativeParams.leftMargin = AppUtils.scaleWidth(180);
        infoText = new TextView(context);
        infoText.setLayoutParams(relativeParams);
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setTextColor(Color.WHITE);
        infoText.setTypeface(appState.typeface);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
        // Each line's height is the normal height times 0.6, plus scaleWidth(48) extra pixels.
        infoText.setLineSpacing(AppUtils.scaleWidth(48), 0.6f);
        infoText.setText(context.getString(R.string.game_info_text_0));
        backPanel.addView(infoText);

        return backPanel;
    }

    private LinearLayout createFrontPanel() {

        linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(738)
        );
        linearParams.topMargin = AppUtils.scaleHeight(90);
        frontPanel = new LinearLayout(context);
        frontPanel.setLayoutParams(linearParams);
        frontPanel.setGravity(Gravity.CENTER);
        // Needed so showBackPanel can read the front face's rendered bitmap through
        // getDrawingCache.
        frontPanel.setDrawingCacheEnabled(true);
        frontPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackPanel();
            }
        });

        linearParams = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(726),
                AppUtils.scaleWidth(426)
        );
        LinearLayout lottery = new LinearLayout(context);
        lottery.setLayoutParams(linearParams);
        lottery.setGravity(Gravity.CENTER);
        lottery.setBackgroundResource(R.drawable.lottery_bg);
        frontPanel.addView(lottery);

        String[] values = {"DAY","HRS","MIN","SEC"};

        for (int i = 0; timeViews.length > i; i++) {

            linearParams = new LinearLayout.LayoutParams(
                    AppUtils.scaleWidth(126),
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // Only HRS and MIN get a right margin. The gap after DAY comes from the dot added
            // below, with 12 on each side, and SEC is last. The row reads DAY, 12, dot, 12, HRS,
            // 24, MIN, 24, SEC.
            if (i > 0 && i < (timeViews.length-1)) {
                linearParams.rightMargin = AppUtils.scaleWidth(24);
            }
            LinearLayout column = new LinearLayout(context);
            column.setLayoutParams(linearParams);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            lottery.addView(column);

            linearParams = new LinearLayout.LayoutParams(
                    AppUtils.scaleWidth(126),
                    AppUtils.scaleWidth(153)
            );
            timeViews[i] = new TextView(context);
            timeViews[i].setLayoutParams(linearParams);
            timeViews[i].setTextColor(Color.BLACK);
            timeViews[i].setGravity(Gravity.CENTER);
            timeViews[i].setTypeface(appState.typeface);
            timeViews[i].setText("00");
            // Re-applies the typeface set above, in bold style.
            timeViews[i].setTypeface(timeViews[i].getTypeface(), Typeface.BOLD);
            timeViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(84));
            timeViews[i].setBackgroundResource(R.drawable.time_bg);
            column.addView(timeViews[i]);

            linearParams = new LinearLayout.LayoutParams(
                    AppUtils.scaleWidth(126),
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            linearParams.topMargin = AppUtils.scaleWidth(10);
            TextView label = new TextView(context);
            label.setLayoutParams(linearParams);
            label.setText(values[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(45));
            label.setGravity(Gravity.CENTER);
            label.setTypeface(appState.typeface);
            // ARGB colour: black with alpha 0x7F, about half opacity.
            label.setTextColor(0x7F000000);
            column.addView(label);

            // The dot goes on the board right after the DAY column, separating days from the time
            // of day.
            if (i == 0) {

                linearParams = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(20),
                        AppUtils.scaleWidth(10)
                );
                linearParams.leftMargin = AppUtils.scaleWidth(12);
                linearParams.rightMargin = AppUtils.scaleWidth(12);
                linearParams.bottomMargin = AppUtils.scaleWidth(20);
                ImageView dot = new ImageView(context);
                dot.setLayoutParams(linearParams);
                dot.setScaleType(ScaleType.FIT_XY);
                dot.setImageResource(R.drawable.day_dot);
                lottery.addView(dot);
            }
        }
        return frontPanel;
    }

    /**
     * Updates the digits once on the UI thread. It does nothing while drawRemainingSeconds is -1, and each
     * further tick needs another call.
     */
    public void startCountdown() {
        // The try covers only the scheduling call to post. An exception thrown later inside run
        // happens on the UI thread and is not caught here.
        try {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // -1 means no remaining time is known, so the boxes keep their current text.
                    if (appState.drawRemainingSeconds != -1) {
                        long[] countdown = AppUtils.splitDuration(appState.drawRemainingSeconds);
                        for (int i = 0; countdown.length > i; i++) {
                            String time = "";
                            // Days are shown as they are, and the other parts are padded to two
                            // digits; the parts 1, 5, 30, 7 become "1", "05", "30", "07".
                            if (i != 0 && countdown[i] < 10) {
                                time = "0" + countdown[i];
                            } else {
                                time = "" + countdown[i];
                            }
                            if (timeViews[i] != null) {
                                timeViews[i].setText(time);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Flips to the back face; the work is posted so it runs on the UI thread.
     */
    private void showBackPanel() {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {

                if (!blurred) {
                    blurred = true;
                    // The front's drawing cache is blurred twice with radius 25 for a stronger
                    // effect. The snapshot is taken once, so later digit changes do not appear in
                    // the backdrop. A null result leaves the image unchanged.
                    Bitmap bitmap = AppUtils.blurBitmap(context,frontPanel.getDrawingCache(), 25);
                    bitmap = AppUtils.blurBitmap(context,bitmap, 25);
                    if (bitmap != null) {
                        blurBackground.setImageBitmap(bitmap);
                    }
                }

                // Set before animating, so a tap on the back face can flip back.
                backVisible = true;
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                backPanel.startAnimation(anim);
                // Visibility is set right after the animation starts, so the panel keeps its end
                // state once the animation finishes.
                backPanel.setVisibility(View.VISIBLE);

                Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.show_bottom_to_top);
                infoText.startAnimation(anim2);

                Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                frontPanel.startAnimation(anim1);
                // While invisible, the front takes no taps, so only the back face responds.
                frontPanel.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Public, so callers can also return to the front. It does nothing while the front is already
     * up, which keeps the hide animation from replaying.
     */
    public void showFrontPanel() {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (backVisible) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                    backPanel.startAnimation(anim);
                    backPanel.setVisibility(View.INVISIBLE);

                    Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                    frontPanel.startAnimation(anim1);
                    frontPanel.setVisibility(View.VISIBLE);

                    backVisible = false;
                }
            }
        });
    }
}
