/*
 * Builds a full-screen dimmed overlay that announces a reward. It shows an icon, a name and a
 * "+amount" line in a framed box, an OK button wired to the caller's listener, and two glow images
 * behind them. createView must run first. show then fills the texts for a reward type, fades the
 * overlay in and starts each glow's own rotation animation, and hide fades it out. The overlay
 * stays INVISIBLE between calls and is reused for each reward.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class GetItemPopup {

	private Context context;
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams params;
	private AppState appState = AppState.getInstance();
	/**
	 * Root overlay. The panel with the effect images and the content column are both its children,
	 * and the column is added last so it draws over the effects.
	 */
	private RelativeLayout popup;
	private ImageView icon;
	private TextView titleText;
	private TextView amountText;
	private ImageView glowImage;
	private ImageView reverseGlowImage;

	public GetItemPopup(Context context) {
		this.context = context;
	}

	public RelativeLayout createView(OnClickListener listener) {
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popup = new RelativeLayout(context);
		popup.setLayoutParams(params);
		popup.setBackgroundColor(0x7f000000);
		popup.setVisibility(View.INVISIBLE);
		popup.setGravity(Gravity.CENTER);
		// swallows touches so they don't reach views below the popup
		popup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {}
		});

		// center panel
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Holds the three effect images, which are placed only by explicit margins computed
		// against scaleWidth(1242) across and scaleHeight(2208) down.
		RelativeLayout center_panel = new RelativeLayout(context);
		center_panel.setLayoutParams(params);
		center_panel.setGravity(Gravity.CENTER);
		popup.addView(center_panel);

		// ++ EFFECT BACK IMAGE
		params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(864), AppUtils.scaleWidth(864));
		// Centers the 864 square horizontally: (1242 - 864) / 2 = 189 before scaling.
		params.leftMargin = (AppUtils.scaleWidth(1242) - AppUtils.scaleWidth(864)) / 2;
		// Centered vertically in the scaled height, then moved up by a scaled 600.
		params.topMargin = (AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(864)) / 2 
				- AppUtils.scaleWidth(600);
		ImageView effect_background = new ImageView(context);
		effect_background.setScaleType(ScaleType.FIT_XY);
		effect_background.setImageResource(R.drawable.get_item_effect_bg);
		effect_background.setLayoutParams(params);
		center_panel.addView(effect_background);
		// -- EFFECT BACK IMAGE

		// ++ EFFECT IMAGE
		params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(1250), AppUtils.scaleWidth(1343));
		// (1242 - 1250) / 2 = -4, so this wider image is centered horizontally the same way as the
		// back image.
		params.leftMargin = AppUtils.scaleWidth(-4);
		// Same vertical rule as the back image, using this image's 1343 height.
		params.topMargin = (AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(1343)) / 2 
				- AppUtils.scaleWidth(600);
		glowImage = new ImageView(context);
		glowImage.setScaleType(ScaleType.FIT_XY);
		glowImage.setImageResource(R.drawable.get_item_effect);
		glowImage.setLayoutParams(params);
		center_panel.addView(glowImage);
		// -- EFFECT IMAGE

		// ++ EFFECT IMAGE
		params = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(1250), AppUtils.scaleWidth(1343));
		params.leftMargin = AppUtils.scaleWidth(-4);
		params.topMargin = (AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(1343)) / 2 
				- AppUtils.scaleWidth(600);
		// Placed identically to glowImage, so the two overlap exactly. Only the drawable and the
		// rotation animation started in show differ.
		reverseGlowImage = new ImageView(context);
		reverseGlowImage.setScaleType(ScaleType.FIT_XY);
		reverseGlowImage.setImageResource(R.drawable.get_item_effect_reverse);
		reverseGlowImage.setLayoutParams(params);
		center_panel.addView(reverseGlowImage);
		// -- EFFECT IMAGE

		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Added after center_panel, so the reward box and OK button draw on top of the effect
		// images.
		popup.addView(layout);

		// image bg
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(480), AppUtils.scaleWidth(480));
		LinearLayout image_bg = new LinearLayout(context);
		image_bg.setLayoutParams(linearParams);
		image_bg.setBackgroundResource(R.drawable.get_item_bg);
		image_bg.setOrientation(LinearLayout.VERTICAL);
		image_bg.setGravity(Gravity.CENTER);
		image_bg.setPadding(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80), 
				AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
		layout.addView(image_bg);

		// icon
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
		icon = new ImageView(context);
		icon.setLayoutParams(linearParams);
		icon.setScaleType(ScaleType.FIT_XY);
		image_bg.addView(icon);

		// item name text
		linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		titleText.setTextColor(0x7fffffff);
		titleText.setTypeface(appState.typeface);
		image_bg.addView(titleText);

		// item amount text
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The negative margin pulls the amount line up against the item name.
		linearParams.topMargin = AppUtils.scaleWidth(-12);
		amountText = new TextView(context);
		amountText.setLayoutParams(linearParams);
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		amountText.setTextColor(0xffffffff);
		amountText.setTypeface(appState.typeface, Typeface.BOLD);
		// At full width, this right-aligns the amount inside the padded box.
		amountText.setGravity(Gravity.RIGHT);
		image_bg.addView(amountText);

		// OK button
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(480), AppUtils.scaleWidth(138));
		linearParams.topMargin = AppUtils.scaleWidth(100);
		Button okBtn = new Button(context);
		okBtn.setLayoutParams(linearParams);
		// The popup never hides itself; the caller's listener alone decides what OK does.
		okBtn.setOnClickListener(listener);
		okBtn.setBackgroundResource(R.drawable.btn_new_yellow);
		okBtn.setText(context.getString(R.string.ok));
		okBtn.setTextColor(0xff000000);
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		okBtn.setTypeface(appState.typeface, Typeface.BOLD);
		layout.addView(okBtn);

		return popup;
	}

	/**
	 * type indexes the parallel names and icons arrays, so only 0, 1 or 2 are accepted. Any other
	 * value throws ArrayIndexOutOfBoundsException just after the popup is made visible. Example:
	 * show(1, 50, 300) shows Coins, the coin icon and "+50", and the fade-in starts 300 ms later.
	 */
	public void show(int type, int value, long delayMs) {
		String[] names = { "Points", "Coins", "Heart" };
		int[] icons = { R.drawable.get_item_point_icon, R.drawable.get_item_coin_icon, 
				R.drawable.icon_heart_big };
		popup.setVisibility(View.VISIBLE);
		titleText.setText(names[type]);
		icon.setImageResource(icons[type]);
		amountText.setText("+" + value);

		Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.show_comment);
		// Only the fade-in is delayed by delayMs; the glow rotations start at once.
		anim1.setStartOffset(delayMs);
		popup.startAnimation(anim1);

		Animation effectAnim = AnimationUtils.loadAnimation(context, R.anim.get_item_effect_rotate);
		glowImage.startAnimation(effectAnim);

		Animation effectAnim2 = AnimationUtils.loadAnimation(context, 
				R.anim.get_item_effect_rotate_reverse);
		reverseGlowImage.startAnimation(effectAnim2);
	}

	/**
	 * Starts the fade-out, then hides. The running animation keeps the popup drawn until the fade
	 * ends. The glow animations are not stopped, but they are hidden along with the popup.
	 */
	public void hide() {
		Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
		popup.startAnimation(anim1);
		popup.setVisibility(View.INVISIBLE);
	}
}
