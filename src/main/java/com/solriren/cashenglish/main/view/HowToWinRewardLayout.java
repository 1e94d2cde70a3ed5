/*
 * Builds a how-to-win-reward screen in the same shape as the how-to-play one. buildLayout creates
 * a column with an invisible title, a tall spacer, seven small dots and a hidden finish button,
 * and createPager builds a ViewPager filled by HowToWinRewardPagerAdapter. The pager's page
 * listener drives the dot images and the finish button through shared fields. That means
 * buildLayout must run before any page is selected. Tapping the button finishes the
 * HowToWinRewardActivity the context is cast to.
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
import com.solriren.cashenglish.main.activity.HowToWinRewardActivity;
import com.solriren.cashenglish.main.adapter.HowToWinRewardPagerAdapter;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class HowToWinRewardLayout {
	private Context context;
	private LinearLayout rootLayout;
	/**
	 * Seven dots, one per page. The listener's last-page check is a literal 6, which matches
	 * indicators.length - 1 only while this stays at seven.
	 */
	private ImageView[] indicators = new ImageView[7];
	private LinearLayout indicatorLayout;
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams childParams;
	private Button finishButton;
	/**
	 * Set once the button's enter animation has started, so the exit animation is played only when
	 * leaving the last page, not on every page change.
	 */
	private boolean finishButtonShown = false;
	private AppState appState = AppState.getInstance();

	public HowToWinRewardLayout(Context context) {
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

		// Title (hidden)
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// childParams is a reused field: every child below gets its own new params object, so
		// earlier views keep theirs.
		childParams.topMargin = AppUtils.scaleWidth(80);

		TextView _rewardText = new TextView(context);
		_rewardText.setLayoutParams(childParams);
		_rewardText.setGravity(Gravity.CENTER);
		_rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(60));
		_rewardText.setTypeface(appState.typeface);
		_rewardText.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		_rewardText.setText(R.string.how_to_win_reward);
		rootLayout.addView(_rewardText);
		// INVISIBLE, not GONE, so the title still takes its height plus the 80-unit top margin.
		// The spacer and dots therefore sit where they would with the title visible.
		_rewardText.setVisibility(View.INVISIBLE);

		// Spacer over the pager area
		childParams = new LinearLayout.LayoutParams(
				2, AppUtils.scaleWidth(1242)
						+ AppUtils.scaleWidth(140));
		// Empty 2 px wide filler of height scaleWidth(1242) + scaleWidth(140) that keeps the space
		// above the dots free.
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
			// Dots are square at 23 scaled units, with a 20-unit gap before each dot except the
			// first. That gives seven dots and six gaps, centered in the row.
			childParams = new LinearLayout.LayoutParams(
					AppUtils.scaleWidth(23), AppUtils.scaleWidth(23));
			if (i != 0) {
				childParams.leftMargin = AppUtils.scaleWidth(20);
			}
			indicators[i] = new ImageView(context);
			indicators[i].setScaleType(ScaleType.FIT_XY);
			indicators[i].setLayoutParams(childParams);
			indicatorLayout.addView(indicators[i]);
			// Dot 0 is preset as selected because the pager reports no selection for its starting
			// page.
			if (i == 0) {
				indicators[i].setImageResource(R.drawable.indicator_img2);
			} else {
				indicators[i].setImageResource(R.drawable.indicator_bg2);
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
				// Requires the context to be a HowToWinRewardActivity, otherwise the cast throws
				// ClassCastException.
				AppUtils.playButtonEffect(context, v);
				((HowToWinRewardActivity) context).finish();
			}
		});
		rootLayout.addView(finishButton);
		// Starts hidden, but INVISIBLE keeps its slot so the dot row does not jump when it appears
		// on the last page.
		finishButton.setVisibility(View.INVISIBLE);

		return rootLayout;
	}

	/**
	 * Returns a fresh pager each call. Its listener reads indicators and finishButton, which
	 * buildLayout must already have filled.
	 */
	public ViewPager createPager() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ViewPager viewpager = new ViewPager(context);
		viewpager.setLayoutParams(rootParams);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		viewpager.setAdapter(new HowToWinRewardPagerAdapter(inflater, context));
		viewpager.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_yellow));
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights only the dot matching the selected position and resets the other six.
				for (int i = 0; indicators.length > i; i++) {
					if (i == position) {
						indicators[i]
								.setImageResource(R.drawable.indicator_img2);
					} else {
						indicators[i].setImageResource(R.drawable.indicator_bg2);
					}
				}

				// Position 6 is the seventh and final page of the adapter's range implied by seven
				// dots.
				if (position == 6) {
					// Show
					finishButtonShown = true;
					finishButton.setVisibility(View.VISIBLE);
					Animation showAnimation = AnimationUtils.loadAnimation(
							context, R.anim.enter_from_bottom);
					finishButton.startAnimation(showAnimation);
				} else {
					// The hide animation runs only after a show. On other pages the button is
					// simply kept invisible with no animation.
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
