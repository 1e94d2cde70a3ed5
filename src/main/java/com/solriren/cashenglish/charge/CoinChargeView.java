/*
 * Builds the coin charge screen in code as one vertical LinearLayout: a header row with back,
 * warning and help buttons, a two-tab bar, a coin balance row and, once setProducts is called, a
 * ViewPager below them. buildLayout must run first, because setProducts appends to rootLayout and
 * refreshCoinCount writes to the count view it creates; the refresh methods in turn need the
 * adapter from setProducts. Tab taps and page swipes both end in highlightTab, so tab index i, the
 * tab container's id i and pager page i stay equal. The header buttons cast the context to
 * ChargeCoinActivity and call back into it, so the view works only when that activity hosts it.
 */
package com.solriren.cashenglish.charge;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.adapter.ChargeCoinPagerAdapter;
import com.solriren.cashenglish.main.model.CoinShopData;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class CoinChargeView {
	private Context context;
	/**
	 * Scratch params object, reassigned before each child is configured; every child keeps the
	 * instance it was given, so reassigning never changes earlier children, though mutating it
	 * after setLayoutParams would.
	 */
	private LinearLayout.LayoutParams rowParams;
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout rootLayout;
	/**
	 * Two entries each, filled by buildLayout: index 0 is the shop tab and index 1 the bonus tab,
	 * and highlightTab walks both arrays together.
	 */
	private TextView tabViews[];
	private ImageView tabIndicators[];
	private Button warningButton;
	/**
	 * Shared singleton supplying the typeface and the current user whose coin count is shown.
	 */
	private AppState appState = AppState.getInstance();
	/**
	 * Stays null until setProducts runs; selectPage checks for that, so a tab tap before products
	 * load only recolours the tabs.
	 */
	private ViewPager viewPager = null;
	private TextView coinCountView;

	public CoinChargeView(Context context) {
		this.context = context;
		this.tabViews = new TextView[2];
		this.tabIndicators = new ImageView[2];		
	}
	
	/**
	 * Attached to both tab containers, whose ids are 0 and 1; the id is used directly as both the
	 * tab index and the pager page.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			highlightTab(v.getId());
			selectPage(v.getId());
		}
	};
	
	public LinearLayout buildLayout() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundColor(0xFF36393C);
		
		try {
			// header
			rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(168));
			
			LinearLayout topLayout = new LinearLayout(context);
			topLayout.setLayoutParams(rowParams);
			topLayout.setBackgroundColor(0xFFF5D148);

			rootLayout.addView(topLayout);
			
				rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(168), AppUtils.scaleWidth(168));
				
				Button prevBtn = new Button(context);
				prevBtn.setLayoutParams(rowParams);
				prevBtn.setBackgroundResource(R.drawable.btn_navi_back);
				prevBtn.setPadding(0, 0, 0, 0);

				prevBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Plays the click animation and sound, then closes the host activity; the
						// cast throws ClassCastException if the context is any other type.
						AppUtils.playButtonEffect(context, v);
						((ChargeCoinActivity)context).finish();
					}
				});
				topLayout.addView(prevBtn);
				
				// Zero width with weight 1 lets the title take all the width left after the
				// fixed-size buttons.
				rowParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(168), 1.0f);
				
				TextView topText = new TextView(context);
				topText.setLayoutParams(rowParams);
				topText.setText(context.getString(R.string.coins));
				topText.setTextColor(Color.BLACK);
				topText.setGravity(Gravity.CENTER_VERTICAL);
				topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(69));
				topText.setTypeface(appState.typeface);
				topLayout.addView(topText);
				
				rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(114), AppUtils.scaleWidth(168));
				
				warningButton = new Button(context);
				warningButton.setLayoutParams(rowParams);
				warningButton.setBackgroundResource(R.drawable.icon_warning);
				warningButton.setPadding(0, 0, 0, 0);

				warningButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the warning icon asks the activity to reload the screen.
						AppUtils.playButtonEffect(context, v);
						((ChargeCoinActivity)context).refreshScreen();
					}
				});
				// INVISIBLE, not GONE, keeps the 114 px slot reserved, so showing the icon later
				// does not shift the title or the help button.
				warningButton.setVisibility(View.INVISIBLE);
				topLayout.addView(warningButton);
				
				rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(114), AppUtils.scaleWidth(168));
				rowParams.rightMargin = AppUtils.scaleWidth(20);
			
				Button questionBtn = new Button(context);
				questionBtn.setLayoutParams(rowParams);
				questionBtn.setBackgroundResource(R.drawable.icon_question);
				questionBtn.setPadding(0, 0, 0, 0);

				questionBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.playButtonEffect(context, v);
						((ChargeCoinActivity)context).showRechargeHint();
					}
				});
				topLayout.addView(questionBtn);
				
			// tab header
			rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(144));
			
			LinearLayout tabBar = new LinearLayout(context);
			tabBar.setLayoutParams(rowParams);
			tabBar.setBackgroundColor(0xFFF5D148);

			rootLayout.addView(tabBar);
			
				String btnNames[] = new String[] { context.getString(R.string.shop), context.getString(R.string.bonus) };
				
				for(int i=0; tabViews.length > i; i++) {
					rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					// Only the first tab is indented from the left edge; the second sits right
					// after it.
					if (i == 0) rowParams.leftMargin = AppUtils.scaleWidth(45);
					
					LinearLayout layout = new LinearLayout(context);
					layout.setLayoutParams(rowParams);
					layout.setOrientation(LinearLayout.VERTICAL);
					// The id doubles as the tab index read by viewClickListener, so it must stay
					// equal to i.
					layout.setId(i);
					layout.setOnClickListener(viewClickListener);
					tabBar.addView(layout);
					
					// Height 0 with weight 1 makes the label fill the tab's height left above the
					// 9 px indicator strip.
					rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f);
					rowParams.leftMargin = rowParams.rightMargin = AppUtils.scaleWidth(60);
					
					tabViews[i] = new TextView(context);
					tabViews[i].setLayoutParams(rowParams);
					tabViews[i].setText(btnNames[i]);
					tabViews[i].setGravity(Gravity.CENTER);
					tabViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
					
					// Starts in the same state highlightTab(0) produces: the first tab opaque
					// black, the other black at about half alpha.
					if(i == 0)
						tabViews[i].setTextColor(0xFF000000);
					else
						tabViews[i].setTextColor(0x7F000000);
					
					tabViews[i].setTypeface(appState.typeface);
					layout.addView(tabViews[i]);
					
						rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(9));
						
						tabIndicators[i] = new ImageView(context);
						tabIndicators[i].setLayoutParams(rowParams);
						tabIndicators[i].setBackgroundColor(0xFFCF2534);
						layout.addView(tabIndicators[i]);
					
					// The unselected tab's indicator is hidden but keeps its height, so both
					// labels line up.
					if(i != 0) tabIndicators[i].setVisibility(View.INVISIBLE);
				}
				
			// coins
			rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(120));
			rowParams.leftMargin = rowParams.rightMargin = rowParams.topMargin = rowParams.bottomMargin = AppUtils.scaleWidth(45);
			
			LinearLayout coinLayout = new LinearLayout(context);
			coinLayout.setLayoutParams(rowParams);
			// Right-aligns the coin icon and the count inside the rounded row.
			coinLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			coinLayout.setBackgroundResource(R.drawable.charge_coin_coin_bg);
			rootLayout.addView(coinLayout);
			
				rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(64), AppUtils.scaleWidth(64));
				rowParams.rightMargin = AppUtils.scaleWidth(20);
				
				ImageView coinImageView = new ImageView(context);
				coinImageView.setLayoutParams(rowParams);
				coinImageView.setImageResource(R.drawable.icon_coin_big);
				coinImageView.setScaleType(ScaleType.FIT_XY);
				coinLayout.addView(coinImageView);
				
				rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rowParams.rightMargin = AppUtils.scaleWidth(45);
				
				coinCountView = new TextView(context);
				coinCountView.setLayoutParams(rowParams);
				coinCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
				coinCountView.setTextColor(Color.WHITE);
				coinCountView.setTypeface(appState.typeface);
				coinLayout.addView(coinCountView);
				// With no signed-in user the count text stays empty.
				if (appState.currentUser != null)
					coinCountView.setText("" + appState.currentUser.getCoin());
		} catch (Exception e) {
			// Any failure while building is logged, and the partly built rootLayout is still
			// returned.
			e.printStackTrace();
		}
		return rootLayout;
	}
	
	/**
	 * Needs buildLayout to have run and a non-null current user; the text is rebuilt from the
	 * user's coin value on each call.
	 */
	public void refreshCoinCount() {
		coinCountView.setText(""+appState.currentUser.getCoin());
	}
	
	private ChargeCoinPagerAdapter pagerAdapter = null;
	
	/**
	 * Appends a pager that fills the height left below the coin row (height 0, weight 1), so
	 * buildLayout must run first. Swipes report the new page through onPageSelected, which
	 * recolours the tabs to track the visible page.
	 */
	public void setProducts(CoinShopData shopData) {
		rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		
		viewPager = new ViewPager(context);
		viewPager.setLayoutParams(rowParams);
		
		pagerAdapter = new ChargeCoinPagerAdapter(context, shopData);
		viewPager.setAdapter(pagerAdapter);
		rootLayout.addView(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				highlightTab(arg0);
			}
		});
	}
	
	/**
	 * Requires setProducts first; tells the pager its data changed, then has the adapter refresh
	 * its grid and its list.
	 */
	public void refreshAll() {
		pagerAdapter.notifyDataSetChanged();
		refreshGrid();
		refreshList();
	}
	
	public void refreshGrid() {
		pagerAdapter.refreshGrid();
	}
	
	public void refreshList() {
		pagerAdapter.refreshList();
	}
	
	/**
	 * Selects the tab whose index equals tabIndex and dims the rest; an index outside 0..1 dims
	 * both tabs and hides both indicators.
	 */
	private void highlightTab(int tabIndex) {
		for(int i=0; tabViews.length > i; i++) {			
			if(tabIndex == i) {
				tabViews[i].setTextColor(0xFF000000);
				tabIndicators[i].setVisibility(View.VISIBLE);
			} else {
				tabViews[i].setTextColor(0x7F000000);
				tabIndicators[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * The id of the tapped container is used as the page index.
	 */
	private void selectPage(int id) {
		if (viewPager != null)
			viewPager.setCurrentItem(id);
	}
	
	/**
	 * Both methods return quietly if buildLayout has not created the button yet.
	 */
	public void showWarningIcon() {
		if(warningButton != null) warningButton.setVisibility(View.VISIBLE);
	}
	
	public void hideWarningIcon() {		
		if(warningButton != null) warningButton.setVisibility(View.INVISIBLE);
	}
}
