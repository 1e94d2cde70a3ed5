/*
 * Builds the settings screen and its logout confirmation dialog from code for the context it is
 * given, which must be a SettingsActivity because the click handlers cast it to one. buildView
 * produces a header bar and a scrollable column of up to eight tappable rows; tapping a row hands
 * its index to the activity's openSetting. showLogoutDialog is separate: it fills a dialog whose
 * OK button calls the activity's logout. The layout-params fields are scratch slots both methods
 * overwrite.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SettingsActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SettingsLayout {

	private Context context;
	private AppState appState = AppState.getInstance();
	
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;

	/**
	 * Holds the label of each row, indexed like the labels array; its length of 8 must match the
	 * number of labels, or the loop throws an index error. The click handler reads it by view id
	 * to choose which view the effect plays on.
	 */
	private TextView[] itemLabels = new TextView[8];

	public SettingsLayout(Context context) {
		this.context = context;
	}

	public LinearLayout buildView() {

		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context); // RootLayout
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xFFEBEBEB);

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		LinearLayout titleLayout = new LinearLayout(context); // TitleLayout
		titleLayout.setLayoutParams(linearParams);
		titleLayout.setBackgroundResource(R.drawable.title_bg_default);
		rootLayout.addView(titleLayout);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		Button backButton = new Button(context); // BackButton
		backButton.setLayoutParams(linearParams);
		backButton.setBackgroundResource(R.drawable.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((SettingsActivity) context).finish();
			}
		});
		titleLayout.addView(backButton);

		linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
		// Width 0 with weight 1 fills the space after the back button; the 150 right margin equals
		// the button's 50 left margin plus its 100 width, so the centred title lines up with the
		// middle of the whole bar, not of the leftover space.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		TextView titleView = new TextView(context); // TitleView
		titleView.setLayoutParams(linearParams);
		titleView.setText(context.getString(R.string.settings));
		titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		titleView.setTypeface(appState.typeface);
		titleLayout.addView(titleView);

		// Height 0 with weight 1 gives the scroll view everything below the 219 header, so only
		// the rows scroll.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F);
		ScrollView scrollView = new ScrollView(context); // ScrollView
		scrollView.setLayoutParams(linearParams);
		rootLayout.addView(scrollView);

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout listLayout = new LinearLayout(context); // ListLayout
		listLayout.setLayoutParams(linearParams);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(listLayout);

		// Order matters: a row's position here becomes its view id and the number passed to
		// openSetting, so 0 is how to play, 3 is sound and 7 is logout.
		String[] labels = new String[] {
			context.getString(R.string.how_to_play), 
			context.getString(R.string.how_to_win_reward), 
			context.getString(R.string.language), 
			context.getString(R.string.sound), 
			context.getString(R.string.about), 
			context.getString(R.string.contest_rules), 
			context.getString(R.string.change_pwd), 
			context.getString(R.string.logout)
		};
		
		LinearLayout[] layouts = new LinearLayout[labels.length];
		for (int i = 0; layouts.length > i; i++) {

			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(210));
			layouts[i] = new LinearLayout(context);
			layouts[i].setLayoutParams(linearParams);
			// The listener cannot capture the changing loop counter, so the row index is stored as
			// the view id and read back on click.
			layouts[i].setId(i);
			layouts[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, tapping the sound row (id 3) plays the effect on itemLabels[3]
					// and then calls openSetting(3).
					AppUtils.playButtonEffect(context, itemLabels[v.getId()]);
					((SettingsActivity) context).openSetting(v.getId());					
				}
			});
			listLayout.addView(layouts[i]);

			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearParams.leftMargin = AppUtils.scaleWidth(66);
			linearParams.rightMargin = AppUtils.scaleWidth(66);
			itemLabels[i] = new TextView(context); // ItemLabel
			itemLabels[i].setLayoutParams(linearParams);
			itemLabels[i].setText(labels[i]);
			itemLabels[i].setTextColor(ActivityCompat.getColor(context, R.color.color_black));
			itemLabels[i].setGravity(Gravity.CENTER_VERTICAL);
			itemLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
			itemLabels[i].setTypeface(appState.typeface);
			layouts[i].addView(itemLabels[i]);

			// A 4-tall grey divider follows every row, the last one included, so the column holds
			// eight rows and eight dividers alternating.
			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
			TextView divider = new TextView(context); // Divider
			divider.setLayoutParams(linearParams);
			divider.setBackgroundColor(0xFFDFDFDF);
			listLayout.addView(divider);
		}

		// Row 6 is the change-password row. It is hidden while the Facebook SDK reports a current
		// access token and shown when there is none; if the lookup throws, the trace is printed
		// and the row stays visible.
		try {
			if (AccessToken.getCurrentAccessToken() != null) {
				layouts[6].setVisibility(View.GONE);
			}
			else {
				layouts[6].setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
			layouts[6].setVisibility(View.VISIBLE);
		}
		
		return rootLayout;
	}

	public void showLogoutDialog() {

		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);

		// The dialog_default layout's main_layout container is set to a fixed 1078 by 870 scaled
		// size; the title bar, message and OK button are then added to it in that order.
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(870));
		LinearLayout dialogLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
		dialogLayout.setLayoutParams(linearParams);
		dialogLayout.setBackgroundColor(Color.WHITE);
		dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundResource(R.drawable.popup_contents_bg);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
		LinearLayout titleLayout = new LinearLayout(context); // TitleLayout
		titleLayout.setLayoutParams(linearParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setBackgroundResource(R.drawable.popup_title_bg);
		dialogLayout.addView(titleLayout);

		// The 130 left margin equals the close button's 80 width plus its 50 right margin, so the
		// centred title sits in the middle of the title bar.
		linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);
		linearParams.leftMargin = AppUtils.scaleWidth(130);
		TextView titleView = new TextView(context); // TitleView
		titleView.setLayoutParams(linearParams);
		titleView.setText(context.getString(R.string.logout));
		titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		titleView.setTypeface(appState.typeface);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		titleLayout.addView(titleView);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
		linearParams.rightMargin = AppUtils.scaleWidth(50);
		Button closeButton = new Button(context); // CloseButton
		closeButton.setLayoutParams(linearParams);
		closeButton.setBackgroundResource(R.drawable.popup_close_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// Closing only dismisses; nothing is logged out.
				dialog.dismiss();
			}
		});
		titleLayout.addView(closeButton);

		// Height 0 with weight 1 lets the message take the dialog height left between the 162
		// title bar and the 228 OK button with its margins.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F);
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.topMargin = AppUtils.scaleWidth(50);
		TextView messageView = new TextView(context); // MessageView
		messageView.setLayoutParams(linearParams);
		messageView.setText(context.getString(R.string.sure_log_out));
		messageView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		messageView.setTypeface(appState.typeface);
		messageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		dialogLayout.addView(messageView);

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		linearParams.topMargin = AppUtils.scaleWidth(50);
		Button button = new Button(context); // Button
		button.setLayoutParams(linearParams);
		button.setText(context.getString(R.string.ok));
		button.setTextColor(0xFFFFFFFF);
		button.setTypeface(appState.typeface);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		button.setBackgroundResource(R.drawable.btn_green);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((SettingsActivity) context).logout();
				dialog.dismiss();
			}
		});
		dialogLayout.addView(button);
		
		// 대화창을 오픈한다.
		try {
			// Any exception from show() is dropped, so the method simply returns without a dialog
			// on screen.
			dialog.show();
		} catch (Exception e) { }
	}	
}
