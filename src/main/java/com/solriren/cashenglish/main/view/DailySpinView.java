/*
 * Builds the daily spin screen in code and runs one spin with it. createView lays out a title, the
 * wheel board with a fixed arrow and center circle, and a button that asks the hosting
 * SpinActivity to start the spin. The activity then calls startSpin with the won item and amount.
 * That rotates only the board image and, when the rotation ends, shows a reward dialog whose OK
 * button closes the activity, so each screen shows one reward. createView must run before
 * startSpin, since the board image it animates is created there, and the context must be a
 * SpinActivity.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SpinActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class DailySpinView {
	private Context context;
	private LinearLayout rootLayout;
	
	/**
	 * Scratch layout params. Each child below gets a newly built instance, so no two views share
	 * one params object even though the field is reused.
	 */
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	
	private ImageView boardImage;

	/**
	 * Shared singleton that supplies the typeface, the sounds and volumes, and the booster item
	 * list used by both the layout and the reward dialog.
	 */
	private AppState gameState = AppState.getInstance();
	
	public DailySpinView(Context context) {
		this.context = context;
	}
	
	public LinearLayout createView() {
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_yellow));
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.bottomMargin = AppUtils.scaleHeight(140);
		TextView titleLabel = new TextView(context);
		titleLabel.setLayoutParams(linearParams);
		titleLabel.setText(context.getString(R.string.daily_spin));
		titleLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		titleLabel.setGravity(Gravity.CENTER);
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		titleLabel.setTypeface(gameState.typeface);
		rootLayout.addView(titleLabel);
		
		// The board wrap is a 1062 by 1074 box. The arrow and center circle inside it are placed
		// by margins in the same scaleWidth units, so the three pieces line up at any screen size.
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(1074));
		RelativeLayout boardWrap = new RelativeLayout(context);
		boardWrap.setLayoutParams(linearParams);
		rootLayout.addView(boardWrap);
		
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		boardImage = new ImageView(context);
		boardImage.setLayoutParams(relativeParams);
		boardImage.setImageResource(R.drawable.dailyspin_board);
		// FIT_XY stretches the board picture to exactly fill the wrap, so the margin positions of
		// the arrow and circle match the picture.
		boardImage.setScaleType(ScaleType.FIT_XY);
		boardWrap.addView(boardImage);
		
		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(89), AppUtils.scaleWidth(129));
		// (1062 - 89) / 2 = 486.5, so a left margin of 486 centers the arrow horizontally.
		// Vertically it spans 312 to 441.
		relativeParams.leftMargin = AppUtils.scaleWidth(486);
		relativeParams.topMargin = AppUtils.scaleWidth(312);
		ImageView arrowImage = new ImageView(context);
		arrowImage.setLayoutParams(relativeParams);
		arrowImage.setImageResource(R.drawable.dailyspin_arrow);
		arrowImage.setScaleType(ScaleType.FIT_XY);
		// The arrow is a sibling of the board image, not a child of it, so it stays still while
		// only boardImage rotates.
		boardWrap.addView(arrowImage);
		
		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(258), AppUtils.scaleWidth(258));
		// (1062 - 258) / 2 = 402 and (1074 - 258) / 2 = 408, so 400 and 405 put the circle close
		// to the board's middle. It is added after the arrow, so it is drawn over the arrow's
		// lower end between 405 and 441.
		relativeParams.leftMargin = AppUtils.scaleWidth(400);
		relativeParams.topMargin = AppUtils.scaleWidth(405);
		TextView centerLabel = new TextView(context);
		centerLabel.setLayoutParams(relativeParams);
		centerLabel.setBackgroundResource(R.drawable.dailyspin_center_circle);
		centerLabel.setTypeface(gameState.typeface);
		centerLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		centerLabel.setGravity(Gravity.CENTER);
		centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		boardWrap.addView(centerLabel);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(220));
		linearParams.topMargin = AppUtils.scaleHeight(190);
		linearParams.leftMargin = AppUtils.scaleHeight(66);
		linearParams.rightMargin = AppUtils.scaleHeight(66);
		Button btnSpin = new Button(context);
		btnSpin.setLayoutParams(linearParams);
		btnSpin.setText(context.getString(R.string.spin_the_wheel));
		btnSpin.setTypeface(gameState.typeface);
		btnSpin.setBackgroundResource(R.drawable.btn_green);
		btnSpin.setTextColor(Color.WHITE);
		btnSpin.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
		btnSpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				
				((SpinActivity)context).startSpin();
			}
		});
		rootLayout.addView(btnSpin);
		
		return rootLayout;
	}
	
	/**
	 * Shows the reward popup after the wheel stops. The item id is matched against boosterItems, and
	 * the id itself is used as the name when no item matches.
	 */
	private void showRewardDialog(String itemID, int amount) {
		// -1 means no booster item has this id. That value selects the fallback branches for both
		// the name and the icon below.
		int rewardIndex = -1;
		String itemName = "";
		
		// Look up the display name of the rewarded item
		for (int i=0; gameState.boosterItems.size() > i; i++) {
			if (itemID.equals(gameState.boosterItems.get(i).getId())) {
				rewardIndex = i;
				itemName = gameState.boosterItems.get(i).getName();
				break;
			}
		}
		
		String rewardName = "";
		if (rewardIndex != -1) {
			rewardName = itemName;
		} else {
			// With no match, the raw id is shown. For example, the id coin becomes the name coin
			// here and coins just below.
			rewardName = itemID;
		}
		// The exact name "coin" is shown as "coins", the name the icon check further down compares
		// against.
		if (rewardName.equals("coin")) {
			rewardName = "coins";
		}
		
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
    	dialog.setContentView(R.layout.dialog_default);
    	// Back presses and outside taps do not close the dialog. Only OK does, and OK also
    	// finishes the activity.
    	dialog.setCancelable(false);
    	
    	linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068), AppUtils.scaleWidth(858));
    	linearParams.leftMargin = AppUtils.scaleWidth(38);
		linearParams.rightMargin = AppUtils.scaleWidth(38);
		LinearLayout bodyWrap = (LinearLayout)dialog.findViewById(R.id.main_layout);
		bodyWrap.setLayoutParams(linearParams);
		bodyWrap.setOrientation(LinearLayout.VERTICAL);
		bodyWrap.setBackgroundResource(R.drawable.popup_contents_bg);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(330));
		linearParams.bottomMargin = AppUtils.scaleWidth(80);
		linearParams.topMargin = AppUtils.scaleWidth(70);
		RelativeLayout imageWrap = new RelativeLayout(context);
		imageWrap.setLayoutParams(linearParams);
		imageWrap.setGravity(Gravity.CENTER);
		bodyWrap.addView(imageWrap);

		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(330), AppUtils.scaleWidth(330));
		// (1068 - 330) / 2 = 369, which centers the icon horizontally in the 1068-wide dialog
		// body.
		relativeParams.leftMargin = AppUtils.scaleWidth(369);
		ImageView pointIcon = new ImageView(context);
		pointIcon.setLayoutParams(relativeParams);
		pointIcon.setScaleType(ScaleType.FIT_XY);
		// The icon is drawn at half opacity. The awesome label, added next to the same wrap, is
		// drawn over it.
		pointIcon.setAlpha(.5f);
		if (rewardIndex != -1) {
			// rewardIndex doubles as an index into boostIcons, so boostIcons needs at least as
			// many entries as boosterItems.
			pointIcon.setImageResource(AppUtils.boostIcons[rewardIndex]);
		} else {
			// Only the unmatched id coin reaches this branch as coins and gets the coin icon.
			// Every other unmatched id gets the generic point icon. A matched booster always takes
			// the boostIcons branch above.
			if (rewardName.equals("coins")) {
				pointIcon.setImageResource(R.drawable.icon_coin);
			} else {
				pointIcon.setImageResource(R.drawable.point_icon_330);
			}
		}
		imageWrap.addView(pointIcon);
		
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView awesomeLabel = new TextView(context);
		awesomeLabel.setLayoutParams(linearParams);
		awesomeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		awesomeLabel.setGravity(Gravity.CENTER);
		awesomeLabel.setText(context.getString(R.string.awsome));
		awesomeLabel.setTypeface(gameState.typeface);
		awesomeLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		imageWrap.addView(awesomeLabel);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		linearParams.bottomMargin = AppUtils.scaleWidth(20);
		TextView messageLabel = new TextView(context);
		messageLabel.setLayoutParams(linearParams);
		messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(64));
		messageLabel.setGravity(Gravity.CENTER);
		messageLabel.setTypeface(gameState.typeface);
		messageLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		// Message reads as the amount followed by the name, for example 50 coins.
		messageLabel.setText(amount + " " + rewardName);
		bodyWrap.addView(messageLabel);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		Button btnOK = new Button(context);
		btnOK.setLayoutParams(linearParams);
		btnOK.setText(context.getString(R.string.ok));
		btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		btnOK.setTypeface(gameState.typeface);
		btnOK.setTextColor(Color.WHITE);
		btnOK.setBackgroundResource(R.drawable.btn_green);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				
				// Dismissing first closes the dialog's window before the activity it is attached
				// to finishes.
				dialog.dismiss();
				
				((SpinActivity)context).finish();
			}
    	});
		bodyWrap.addView(btnOK);
		
    	try {
    		dialog.show();
    	} catch (Exception e) {}
	}
	
	/**
	 * Takes a result the caller has already chosen. The wheel's rotation comes only from the
	 * rotate_spin resource, and itemID and amount are used only by the dialog. Both are final so
	 * the listener can capture them.
	 */
	public void startSpin(final String itemID, final int amount) {
		// SoundPool.play arguments are left and right volume, priority 1, loop 0 (play once) and
		// rate 1 (normal speed).
		gameState.soundPool.play(gameState.spinSound, gameState.volumes.getFxVolume(), gameState.volumes.getFxVolume(), 1, 0, 1);
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_spin);
		// fillAfter keeps the board at its final angle after the rotation instead of snapping back
		// to the start.
		animation.setFillAfter(true);
		animation.setRepeatMode(Animation.RESTART);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The result sound and the dialog both wait for the full rotation to end, so the
				// reward never appears while the wheel is still turning.
				gameState.soundPool.play(gameState.spinResultSound, gameState.volumes.getFxVolume(), gameState.volumes.getFxVolume(), 1, 0, 1);
				showRewardDialog(itemID, amount);
			}
		});
		// Only the board image is animated. The arrow and center circle stay fixed on top of it.
		boardImage.startAnimation(animation);
	}
}
