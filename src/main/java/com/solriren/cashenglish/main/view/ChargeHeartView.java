/*
 * Builds the heart recharge screen in code and sends its button presses to the hosting
 * ChargeHeartActivity. buildView stacks a navigation bar, a status bar with the heart and coin
 * counts, and a weighted bottom area whose recharge control calls useHeart. The counts and the
 * price come from the shared AppState. refreshCounts rewrites the two count views that buildView
 * stores in fields, so it only works after buildView. showRechargeDialog separately builds a popup
 * whose confirm button dismisses it and calls openChargeCoin. Each handler casts the context to
 * ChargeHeartActivity, so the view must be built with one.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.solriren.cashenglish.main.activity.ChargeHeartActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class ChargeHeartView {
	private AppState appState;
	private RelativeLayout.LayoutParams rootParams;
	/**
	 * Scratch field. Each child gets a freshly created instance before it is assigned, because a
	 * view keeps the object it was given and later edits would otherwise move views already added.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout rootLayout;
	private Context context;
	/**
	 * Kept as fields, unlike the other children, so refreshCounts can update these two views after
	 * the screen is built.
	 */
	private TextView heartCountView;
	private TextView coinCountView;
	
	
	public ChargeHeartView(Context context){
		this.appState = AppState.getInstance();
		this.context = context;
	}
	
	/**
	 * Builds, from top to bottom, a navigation bar, a heart and coin status bar, and a weighted
	 * bottom area holding the "+1" description and the recharge button. Each count is filled in
	 * only when hearts is non-null, so without hearts the views stay empty until
	 * refreshCounts runs.
	 */
	public LinearLayout buildView(){
		this.rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		this.rootLayout = new LinearLayout(context);
		this.rootLayout.setLayoutParams(this.rootParams);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Vertical root with children centred horizontally. The status bar and the bottom area
		// stack below the navigation bar.
		this.rootLayout.setBackgroundColor(0xff36393c);
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(168));
			LinearLayout navLayout = new LinearLayout(this.context);
			navLayout.setLayoutParams(params);
			navLayout.setBackgroundColor(0xfff5d148);
			this.rootLayout.addView(navLayout);
			
			// Back
			{
				// The back button is a 168-unit square, the same size as the bar height.
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(168),AppUtils.scaleWidth(168));
				Button backButton = new Button(this.context);
				backButton.setLayoutParams(this.params);
				backButton.setBackgroundResource(R.drawable.btn_navi_back);
				backButton.setPadding(0, 0, 0, 0);
				backButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Plays the click effect, then finishes the activity. Any context that is
						// not a ChargeHeartActivity makes the cast throw.
						AppUtils.playButtonEffect(context, v);
						((ChargeHeartActivity)context).finish();
					}
				});
				navLayout.addView(backButton);
			}
			
			// Title
			{
				// Zero width with weight 1: the title takes whatever width the back button (168)
				// and the help button (114 plus a 20 margin) leave in the bar.
				this.params = new LinearLayout.LayoutParams(0,AppUtils.scaleWidth(168),1f);
				TextView titleView = new TextView(this.context);
				titleView.setLayoutParams(this.params);
				titleView.setText(this.context.getString(R.string.heart));
				titleView.setTextColor(Color.BLACK);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(69));
				titleView.setTypeface(this.appState.typeface);
				navLayout.addView(titleView);
			}
			
			// Help button
			{
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(114),AppUtils.scaleWidth(168));
				this.params.rightMargin = AppUtils.scaleWidth(20);
				Button helpButton = new Button(this.context);
				helpButton.setLayoutParams(this.params);
				helpButton.setBackgroundResource(R.drawable.icon_question);
				helpButton.setPadding(0, 0, 0, 0);
				helpButton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Delegates to the activity's showHeartRequiredMessage instead of building
						// a message here.
						AppUtils.playButtonEffect(context, v);
						((ChargeHeartActivity)context).showHeartRequiredMessage();
					}
				});
				navLayout.addView(helpButton);
			}
		}
		
		// Heart status bar
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(120));
			// The chained assignment gives all four margins the same scaled 45, so the bar is
			// inset equally on every side.
			this.params.leftMargin = this.params.rightMargin = this.params.topMargin = this.params.bottomMargin = AppUtils.scaleWidth(45);
			LinearLayout statusLayout = new LinearLayout(this.context);
			statusLayout.setLayoutParams(this.params);
			// RIGHT gravity packs the four children against the right edge, in this order: heart
			// icon, heart count, coin icon, coin count.
			statusLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			statusLayout.setBackgroundResource(R.drawable.charge_coin_coin_bg);
			this.rootLayout.addView(statusLayout);
			
			// Heart icon
			{
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(64), AppUtils.scaleWidth(64));
				this.params.rightMargin = AppUtils.scaleWidth(18);
				ImageView imageView = new ImageView(this.context);
				imageView.setLayoutParams(this.params);
				imageView.setImageResource(R.drawable.main_play_btn_heart);
				imageView.setScaleType(ScaleType.FIT_XY);
				statusLayout.addView(imageView);
			}
			
			// Heart count
			{
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				this.params.rightMargin = AppUtils.scaleWidth(60);
				this.heartCountView = new TextView(this.context);
				this.heartCountView.setLayoutParams(this.params);
				this.heartCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
				this.heartCountView.setTextColor(Color.WHITE);
				this.heartCountView.setTypeface(this.appState.typeface);
				if(this.appState.hearts != null){
					// Concatenating with an empty string turns the number into text. An int passed
					// straight to setText would instead be taken as a string resource id.
					this.heartCountView.setText(""+this.appState.hearts.getCount());
				}
				statusLayout.addView(this.heartCountView);
			}
			
			// Coin icon
			{
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(64), AppUtils.scaleWidth(64));
				this.params.rightMargin = AppUtils.scaleWidth(20);
				ImageView imageView = new ImageView(this.context);
				imageView.setLayoutParams(this.params);
				imageView.setImageResource(R.drawable.icon_coin);
				imageView.setScaleType(ScaleType.FIT_XY);
				statusLayout.addView(imageView);
			}
			
			// Coin count
			{
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				this.params.rightMargin = AppUtils.scaleWidth(60);
				this.coinCountView = new TextView(this.context);
				this.coinCountView.setLayoutParams(this.params);
				this.coinCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
				this.coinCountView.setTextColor(Color.WHITE);
				this.coinCountView.setTypeface(this.appState.typeface);
				// The check is on hearts, but the value read here comes from currentUser.
				// So currentUser must be non-null whenever hearts is.
				if(this.appState.hearts != null){
					this.coinCountView.setText(""+this.appState.currentUser.getCoin());
				}
				statusLayout.addView(this.coinCountView);
			}
		}
		
		{
			// Zero height with weight 1 makes the bottom area take all the height left after the
			// navigation bar and the status bar with its margins. The 400-unit bottom margin
			// leaves that much empty space below it.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			this.params.weight = 1f;
			this.params.bottomMargin = AppUtils.scaleWidth(400);
			LinearLayout bottomLayout = new LinearLayout(this.context);
			bottomLayout.setLayoutParams(this.params);
			bottomLayout.setGravity(Gravity.CENTER);
			bottomLayout.setOrientation(LinearLayout.VERTICAL);
			this.rootLayout.addView(bottomLayout);
			
			// Heart icon and description
			{
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				this.params.bottomMargin = AppUtils.scaleWidth(120);
				// Holds the large heart image and the fixed "+1" label side by side, using the
				// default horizontal orientation.
				LinearLayout descriptionLayout = new LinearLayout(this.context);
				descriptionLayout.setLayoutParams(this.params);
				descriptionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				bottomLayout.addView(descriptionLayout);
				
				// Heart image of 204 by 186 scaled units, with 62 units of space before it and 10
				// between it and the label.
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(204),AppUtils.scaleWidth(186));
				this.params.leftMargin = AppUtils.scaleWidth(62);
				this.params.rightMargin = AppUtils.scaleWidth(10);
				ImageView imageView = new ImageView(this.context);
				imageView.setLayoutParams(this.params);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.icon_heart_big);
				descriptionLayout.addView(imageView);
				
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(this.context);
				textView.setLayoutParams(this.params);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
				textView.setTextColor(Color.WHITE);
				textView.setTypeface(this.appState.typeface);
				textView.setText("+1");
				descriptionLayout.addView(textView);
			}
			
			// Use button
			{
				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(690), AppUtils.scaleWidth(180));
				// A LinearLayout, not a Button, acts as the recharge control. Its text and icon
				// children are not clickable by default, so a tap anywhere on it reaches this
				// listener.
				LinearLayout useLayout = new LinearLayout(this.context);
				useLayout.setLayoutParams(this.params);
				useLayout.setGravity(Gravity.CENTER);
				useLayout.setBackgroundResource(R.drawable.btn_recharge_coin);
				useLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Plays the click effect and hands the action to useHeart on the activity.
						AppUtils.playButtonEffect(context, v);
						((ChargeHeartActivity)context).useHeart();
					}					
				});
				bottomLayout.addView(useLayout);
				
				// Recharge description
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// The right margin of 48 separates the recharge label from the coin icon that
				// follows it in the row.
				this.params.rightMargin = AppUtils.scaleWidth(48);
				TextView rechargeTextView = new TextView(this.context);
				rechargeTextView.setLayoutParams(this.params);
				rechargeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
				rechargeTextView.setTextColor(Color.WHITE);
				rechargeTextView.setTypeface(this.appState.typeface,Typeface.BOLD);
				rechargeTextView.setText(this.context.getString(R.string.recharge));
				useLayout.addView(rechargeTextView);

				this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(72),AppUtils.scaleWidth(72));
				this.params.rightMargin = AppUtils.scaleWidth(10);
				ImageView imageView = new ImageView(this.context);
				imageView.setLayoutParams(this.params);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.icon_coin);
				useLayout.addView(imageView);
				
				this.params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				TextView priceTextView = new TextView(this.context);
				priceTextView.setLayoutParams(this.params);
				priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
				priceTextView.setTextColor(Color.WHITE);
				priceTextView.setTypeface(this.appState.typeface);
				// The price text shows heartPrice, and it is set only when hearts exist.
				if(this.appState.hearts != null){
					priceTextView.setText(""+this.appState.heartPrice);
				}
				useLayout.addView(priceTextView);
			}
		}
		return this.rootLayout;
	}
	
	/**
	 * Needs buildView to have run first, and needs both hearts and currentUser to be
	 * non-null. Unlike buildView, it has no null checks, so a missing value throws here.
	 */
	public void refreshCounts(){
		this.heartCountView.setText(""+this.appState.hearts.getCount());
		// Only the two counts are refreshed. The price text keeps the value that buildView set.
		this.coinCountView.setText(""+this.appState.currentUser.getCoin());
	}
	
	/**
	 * Builds a popup from the dialog_default layout: it resizes the layout's main_layout
	 * container, then adds a title row with a close button and a content box with an image, a
	 * message and a confirm button. Everything from creating the dialog to showing it runs inside
	 * one try block, so any exception, such as main_layout being absent, is printed and no dialog
	 * appears.
	 */
	public void showRechargeDialog(){
		try{
			final Dialog dialog = new Dialog(this.context,R.style.Theme_Dialog);
			dialog.setContentView(R.layout.dialog_default);
			
			{
				// This local params shadows the field, so building the dialog leaves the field as
				// buildView last set it.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1152),AppUtils.scaleWidth(762));
				LinearLayout mainLayout = (LinearLayout)dialog.findViewById(R.id.main_layout);
				mainLayout.setLayoutParams(params);
				mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setBackgroundResource(R.drawable.select_wordslide_group_bg);
				
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LinearLayout titleLayout = new LinearLayout(this.context);
				titleLayout.setGravity(Gravity.CENTER);
				mainLayout.addView(titleLayout);
				
				{
					params = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1f);
					// The 87-unit left margin roughly balances the 87-unit close button on the
					// right, so the centred title lands near the middle of the row.
					params.leftMargin = AppUtils.scaleWidth(87);
					params.topMargin = AppUtils.scaleWidth(42);
					params.bottomMargin = AppUtils.scaleWidth(42);
					TextView titleView = new TextView(this.context);
					titleView.setLayoutParams(params);
					titleView.setText(this.context.getString(R.string.recharge));
					titleView.setTextColor(Color.BLACK);
					titleView.setTypeface(this.appState.typeface);
					titleView.setGravity(Gravity.CENTER);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
					titleLayout.addView(titleView);
				}
				
				{
					params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(87),AppUtils.scaleWidth(90));
					params.rightMargin = AppUtils.scaleWidth(27);
					
					Button closeButton = new Button(this.context);
					closeButton.setLayoutParams(params);
					closeButton.setBackgroundResource(R.drawable.btn_new_popup_close);
					closeButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							AppUtils.playButtonEffect(context,v);
							// The close button plays the click effect and only dismisses the
							// dialog. Nothing else changes.
							dialog.dismiss();
						}						
					});
					titleLayout.addView(closeButton);
				}
				
				// The content box is 1092 by 588 scaled units inside the 1152 by 762 main
				// container. This leaves room above it for the title row.
				params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1092),AppUtils.scaleWidth(588));
				LinearLayout contentLayout = new LinearLayout(this.context);
				contentLayout.setLayoutParams(params);
				contentLayout.setGravity(Gravity.CENTER);
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				contentLayout.setBackgroundResource(R.drawable.popup_bg_grey);
				mainLayout.addView(contentLayout);
				
				{
					params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(200), AppUtils.scaleWidth(200));
					params.bottomMargin = AppUtils.scaleWidth(20);
					ImageView contentImage = new ImageView(this.context);
					contentImage.setLayoutParams(params);
					contentImage.setScaleType(ScaleType.FIT_XY);
					contentImage.setImageResource(R.drawable.icon_coin_big);
					contentLayout.addView(contentImage);
				}				
				
				{
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.leftMargin = AppUtils.scaleWidth(45);
					params.rightMargin = AppUtils.scaleWidth(45);
					params.bottomMargin = AppUtils.scaleWidth(56);
					TextView contentMessageView = new TextView(this.context);
					contentMessageView.setLayoutParams(params);
					contentMessageView.setText(this.context.getString(R.string.not_enough_coin_add_coin));
					contentMessageView.setTextColor(Color.BLACK);
					contentMessageView.setTypeface(this.appState.typeface);
					contentMessageView.setGravity(Gravity.CENTER);
					contentMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
					contentLayout.addView(contentMessageView);
				}
				
				{
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,AppUtils.scaleWidth(141));
					Button confirmButton = new Button(this.context);
					confirmButton.setLayoutParams(params);
					confirmButton.setText("Yes");
					confirmButton.setTextColor(Color.WHITE);
					confirmButton.setTypeface(this.appState.typeface);
					confirmButton.setBackgroundResource(R.drawable.btn_new_yellow);
					// This second call replaces the typeface set two lines above and adds bold.
					confirmButton.setTypeface(this.appState.typeface,Typeface.BOLD);
					confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
					confirmButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Dismisses the popup before asking the activity to open coin
							// charging. Unlike the close button, this button plays no click
							// effect.
							dialog.dismiss();
							((ChargeHeartActivity)context).openChargeCoin();
						}						
					});
					contentLayout.addView(confirmButton);
				}
			}
			
			// Reached only when every view above was built without an exception.
			dialog.show();
		}catch(Exception e){
			// Failures are only printed. The caller gets no signal that the dialog did not appear.
			e.printStackTrace();
		}
	}
}
