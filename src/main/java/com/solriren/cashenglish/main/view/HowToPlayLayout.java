/*
 * Builds a how-to-play screen in code: buildLayout makes a vertical column with a title, a tall
 * spacer, a centered row of page dots and a hidden finish button, and createPager makes a
 * ViewPager filled by HowToPlayPagerAdapter. The two methods share the indicators and finishButton
 * fields, and the pager's page listener updates them. So buildLayout must run before the first
 * page change, or the listener meets null entries. The finish button slides in only on the last
 * page and closes the host activity when tapped.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.HowToPlayActivity;
import com.solriren.cashenglish.main.adapter.HowToPlayPagerAdapter;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class HowToPlayLayout {
	private Context context;
	private LinearLayout rootLayout;
	/**
	 * One dot per page, so six pages. indicators.length sets both how many dots are drawn and
	 * which position counts as the last page (6 - 1 = 5).
	 */
	private ImageView[] indicators = new ImageView[6];
	private LinearLayout indicatorLayout;
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams childParams;
	private Button finishButton;
	/**
	 * Records that the show animation has run, so that leaving the last page plays the exit
	 * animation once instead of on every page change.
	 */
	private boolean finishButtonShown = false;
	private AppState appState = AppState.getInstance();

	public HowToPlayLayout(Context context) {
		this.context = context;
	}

	public LinearLayout buildLayout() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		// Title
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// childParams is a reused field: each child gets a freshly built params object, so
		// reassigning the field later leaves views that are already added untouched.
		childParams.topMargin = AppUtils.scaleWidth(80);

		TextView _rewardText = new TextView(context);
		_rewardText.setLayoutParams(childParams);
		_rewardText.setGravity(Gravity.CENTER);
		_rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(60));
		_rewardText.setTypeface(appState.typeface);
		_rewardText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		_rewardText.setText(R.string.how_to_play);
		rootLayout.addView(_rewardText);

		// Spacer over the pager area
		childParams = new LinearLayout.LayoutParams(
				2, AppUtils.scaleWidth(1242)
						+ AppUtils.scaleWidth(140));
		// Invisible filler, 2 px wide and scaleWidth(1242) + scaleWidth(140) tall. It holds the
		// column open so the dots and button sit below that band rather than under the title.
		TextView _whiteScreen = new TextView(context);
		_whiteScreen.setLayoutParams(childParams);
		rootLayout.addView(_whiteScreen);

		// Indicator container
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setLayoutParams(childParams);
		indicatorLayout.setGravity(Gravity.CENTER);
		rootLayout.addView(indicatorLayout);

		// Indicators
		for (int i = 0; indicators.length > i; i++) {
			// Only dots after the first get a left margin, so the row is six dots and five gaps
			// wide, centered by indicatorLayout's gravity.
			childParams = new LinearLayout.LayoutParams(
					AppUtils.scaleWidth(39), AppUtils.scaleWidth(38));
			if (i != 0) {
				childParams.leftMargin = AppUtils.scaleWidth(30);
			}
			indicators[i] = new ImageView(context);
			indicators[i].setScaleType(ScaleType.FIT_XY);
			indicators[i].setLayoutParams(childParams);
			indicatorLayout.addView(indicators[i]);
			// Dot 0 starts highlighted because no onPageSelected call arrives for the initial
			// page.
			if (i == 0) {
				indicators[i].setImageResource(R.drawable.indicator_img);
			} else {
				indicators[i].setImageResource(R.drawable.indicator_bg);
			}
		}

		// Finish button
		childParams = new LinearLayout.LayoutParams(
				AppUtils.scaleWidth(1110), AppUtils.scaleWidth(215));
		finishButton = new Button(context);
		finishButton.setLayoutParams(childParams);
		finishButton.setText(R.string.finish);
		finishButton.setTextColor(Color.WHITE);
		finishButton.setTypeface(appState.typeface);
        finishButton.setBackgroundResource(R.drawable.btn_green);
        finishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppUtils.scaleWidth(70));
        finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast needs the context to be a HowToPlayActivity, otherwise the tap throws
				// ClassCastException.
				AppUtils.playButtonEffect(context, v);
				((HowToPlayActivity) context).finish();
			}
		});
		rootLayout.addView(finishButton);
		// INVISIBLE rather than GONE keeps the button's space reserved, so showing it later does
		// not shift the dots upward.
		finishButton.setVisibility(View.INVISIBLE);

		return rootLayout;
	}

	/**
	 * Each call builds a new pager and adapter. The listener writes into the views created by
	 * buildLayout, so both must belong to the same instance.
	 */
	public ViewPager createPager() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ViewPager viewpager = new ViewPager(context);
		viewpager.setLayoutParams(rootParams);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		viewpager.setAdapter(new HowToPlayPagerAdapter(inflater, context));
		viewpager.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_yellow));
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Exactly one dot is highlighted: the one whose index equals the selected
				// position. All others are reset to the background image.
				for (int i = 0; indicators.length > i; i++) {
					if (i == position) {
						indicators[i]
								.setImageResource(R.drawable.indicator_img);
					} else {
						indicators[i].setImageResource(R.drawable.indicator_bg);
					}
				}

				// With six indicators this matches position 5, the final page.
				if (position == indicators.length - 1) {
					// Show
					finishButtonShown = true;
					finishButton.setVisibility(View.VISIBLE);
					Animation showAnimation = AnimationUtils.loadAnimation(
							context, R.anim.enter_from_bottom);
					finishButton.startAnimation(showAnimation);
				} else {
					// The exit animation plays only when the button was actually shown. Otherwise
					// it is just kept invisible, so moving between early pages never animates it.
					if (finishButtonShown) {
						Animation hideAnimation = AnimationUtils.loadAnimation(
								context, R.anim.exit_to_bottom);
						finishButton.startAnimation(hideAnimation);
						finishButton.setVisibility(View.INVISIBLE);
						finishButtonShown = false;
					} else {
						finishButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		return viewpager;
	}
}
