/*
 * Builds a full-screen vertical layout from code: a title bar with a back button and a centred
 * title, a body chosen by type, and a bottom button. Type 0 shows a version text block and hides
 * the button. Any other type shows a WebView of the rules page; only type 1 makes the button open
 * that page in the browser. The back button casts the context to AboutActivity, so the view must
 * be created by that activity.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.AboutActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class InfoView {
	private Context context;
	private AppState appState = AppState.getInstance();
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout rootLayout;
	/**
	 * This single field is reassigned before each child is added; every view keeps the params
	 * object it was given, so later reassignments do not alter earlier children.
	 */
	private LinearLayout.LayoutParams cellParams;
	
	public InfoView(Context context) {
		this.context = context;
	}
	
	public LinearLayout createView(final int type) {
		rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xffebebeb);

		// The title TextView is declared outside the block so the type-0 body can reuse its
		// typeface below.
		TextView mainTextView;
		{
			// title layout
			cellParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					AppUtils.scaleWidth(219));
			// Title bar height is 219 units through AppUtils.scaleWidth, so it scales with screen
			// width rather than height.
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setLayoutParams(cellParams);
			titleLayout.setBackgroundResource(R.drawable.title_bg_default);
			rootLayout.addView(titleLayout);

			// button layout
			cellParams = new LinearLayout.LayoutParams(
					AppUtils.scaleWidth(100),
					AppUtils.scaleWidth(100));
			cellParams.leftMargin = AppUtils.scaleWidth(50);
			Button buttonBack = new Button(context);
			buttonBack.setLayoutParams(cellParams);
			buttonBack.setBackgroundResource(R.drawable.back_btn);
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This cast requires the context to be an AboutActivity; any other context
					// would throw ClassCastException when the button is clicked.
					AppUtils.playButtonEffect(context, v);
					((AboutActivity)context).finish();
				}
			});
			titleLayout.addView(buttonBack);

			{
				// text layout
				cellParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				// Zero width with weight 1 lets the title fill what the back button leaves. The
				// 150 right margin mirrors the button's 50 margin plus 100 width, so the centred
				// text sits in the middle of the whole bar.
				cellParams.rightMargin = AppUtils.scaleWidth(150);

				mainTextView = new TextView(context);
				mainTextView.setLayoutParams(cellParams);
				// Type 0 gets the "about" title; every other value gets the contest rules title.
				if(type == 0)
					mainTextView.setText(context.getString(R.string.about));
				else
					mainTextView.setText(context.getString(R.string.contest_rules));
				mainTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_brown));
				mainTextView.setGravity(Gravity.CENTER);
				mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						AppUtils.scaleWidth(72));
				mainTextView.setTypeface(appState.typeface);
				titleLayout.addView(mainTextView);
			}
		}
		
		if (type == 0) {
			// Zero height with weight 1 makes the body take all vertical space left between the
			// title bar and the bottom button.
			cellParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			cellParams.leftMargin = AppUtils.scaleWidth(66);
			cellParams.rightMargin = AppUtils.scaleWidth(66);
			cellParams.topMargin = AppUtils.scaleWidth(66);
			TextView versionText = new TextView(context);
			versionText.setLayoutParams(cellParams);
			// The VERSION line shows appState.appVersionName (AppState.init).
			versionText.setText("VERSION " + appState.appVersionName
							+ "\nWhat's new in this version:\n\n"
							+ "\n - Brand new game, Crazy Count!\n - New and improved design\n"
							+" - Addition of hearts to play new games" + "\u00A0\n"
							+" - New groups for WordSlide puzzles" + "\u00A0\n"
							+" - New points system" + "\u00A0\n"
							+" - New in-app purchases\n - Watch video ad bonus changed to coins\n - Various bug fixes");
			versionText.setTextColor(
					android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
			// The version text uses the bold variant of the title's typeface.
			versionText.setTypeface(mainTextView.getTypeface(), Typeface.BOLD);
			versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					AppUtils.scaleWidth(48));
			rootLayout.addView(versionText);
		}
		else {
			cellParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1);
			WebView contestRules = new WebView(context);
			contestRules.setLayoutParams(cellParams);
			// The page loaded here is the same address that the bottom button opens for type 1.
			contestRules.loadUrl("http://app.example/rewards_policy/");
			contestRules.getSettings().setBuiltInZoomControls(false);
			contestRules.getSettings().setDisplayZoomControls(false);
			rootLayout.addView(contestRules);
		}

		cellParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.scaleWidth(220));
		// Top margin is scaled by width while the other three margins are scaled by height.
		cellParams.topMargin = AppUtils.scaleWidth(80);
		cellParams.bottomMargin = AppUtils.scaleHeight(80);
		cellParams.leftMargin = AppUtils.scaleHeight(66);
		cellParams.rightMargin = AppUtils.scaleHeight(66);
		Button openSourceLicenseBtn = new Button(context);
		openSourceLicenseBtn.setLayoutParams(cellParams);
		
		if(type == 0){
			openSourceLicenseBtn.setText("OPEN SOURCE LICENSE");
			// With GONE the button takes no space for type 0, so its label is never seen.
			openSourceLicenseBtn.setVisibility(View.GONE);
		}
		else
			openSourceLicenseBtn.setText(context.getResources().getString(R.string.full_contest_rules));
		
		openSourceLicenseBtn.setTypeface(appState.typeface, Typeface.BOLD);
		openSourceLicenseBtn.setBackgroundResource(R.drawable.btn_green);
		openSourceLicenseBtn.setTextColor(Color.WHITE);
		openSourceLicenseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(66));
		openSourceLicenseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);

				// Only type 1 launches the browser; for any other type a click just plays the
				// button effect.
				if(type == 1){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/rewards_policy/"));
					context.startActivity(browserIntent);					
				}
			}
		});
		rootLayout.addView(openSourceLicenseBtn);
		
		return rootLayout;
	}
}
