/*
 * Builds a full-screen pause overlay with two buttons, Resume and Quit, and fades it in and out
 * over the game. createView must run before show or hide, which only change the root's visibility
 * and start an animation. Both buttons share one click listener that tells them apart by the view
 * id set while they are built, and it forwards the choice to the hosting activity, which must be a
 * NumberGameActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;

public class PauseMenuView {
    private Context context;
    private RelativeLayout.LayoutParams params;
    private LinearLayout.LayoutParams buttonParams;
    private LinearLayout root;

    /**
     * Id 0 plays the press effect and resumes the game; id 1 exits at once without the effect; any
     * other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case 0:
                    AppUtils.playButtonEffect(context, v);
                    ((NumberGameActivity) context).resumeGame();
                    break;
                case 1:
                    ((NumberGameActivity) context).earlyExit();
                    break;
            }
        }
    };

    public PauseMenuView(Context context) {
        this.context = context;
    }

    public LinearLayout createView() {
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        root = new LinearLayout(context);
        root.setLayoutParams(params);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0x77000000);
        root.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Starts hidden; show reveals it over the game.
        root.setVisibility(View.INVISIBLE);
        // Clipping is off on the root and on the button window, so children may draw past their
        // parent's bounds.
        root.setClipChildren(false);
        root.setBackgroundResource(R.drawable.number_game_bg);

        // Button Window
        buttonParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(860), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout buttonWindow = new LinearLayout(context);
        buttonWindow.setLayoutParams(buttonParams);
        buttonWindow.setOrientation(LinearLayout.VERTICAL);
        buttonWindow.setBackgroundResource(R.drawable.select_wordslide_group_bg);
        buttonWindow.setClipChildren(false);
        buttonWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        root.addView(buttonWindow);

        // Button
        int btnIcons[] = {R.drawable.icon_resume, R.drawable.icon_quit, R.drawable.icon_how_to_play};
        String btnText[] = {context.getString(R.string.resume), context.getString(R.string.quit)};

        // Two buttons are built; i serves both as the index into the icon and label arrays and as
        // the view id the listener switches on.
        for (int i = 0; 2 > i; i++) {
            buttonParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(210));
            buttonParams.leftMargin = AppUtils.scaleWidth(20);
            buttonParams.rightMargin = AppUtils.scaleWidth(20);
            buttonParams.topMargin = AppUtils.scaleWidth(30);

            // Only the last button gets a bottom margin, leaving 30 units below it to match the
            // 30-unit top margin above each button.
            if (i == 1) {
                buttonParams.bottomMargin = AppUtils.scaleWidth(30);
            }

            LinearLayout button = new LinearLayout(context);
            button.setLayoutParams(buttonParams);
            button.setBackgroundResource(R.drawable.crazynumber_pasue_popup_btn);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setOnClickListener(clickListener);
            button.setId(i);
            buttonWindow.addView(button);

            buttonParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(114), AppUtils.scaleWidth(114));
            buttonParams.leftMargin = AppUtils.scaleWidth(45);
            buttonParams.rightMargin = AppUtils.scaleWidth(45);
            ImageView icon = new ImageView(context);
            icon.setLayoutParams(buttonParams);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            icon.setImageResource(btnIcons[i]);
            button.addView(icon);

            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView text = new TextView(context);
            text.setLayoutParams(buttonParams);
            text.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
            text.setText(btnText[i]);
            text.setTextColor(Color.BLACK);
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
            button.addView(text);
        }

        return root;
    }

    /**
     * The overlay is made visible first so the show animation can be seen.
     */
    public void show() {
        root.setVisibility(View.VISIBLE);
        Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.show_comment);
        root.startAnimation(showAnim);
    }

    /**
     * The hide animation starts and visibility becomes INVISIBLE in the same call; the parent
     * keeps drawing a child while its animation runs, so the fade still plays before the menu
     * disappears.
     */
    public void hide() {
        Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
        root.startAnimation(hideAnim);
        root.setVisibility(View.INVISIBLE);
    }
}
