/*
 * Builds a full-screen yellow login panel in code and lets its owner toggle it. buildLayout stacks
 * a weighted logo area above a container holding a Facebook button, an email login button and a
 * sign-up text link. Each of these calls a method on MainActivity, which the context must be. The
 * Facebook button is made invisible when AppUtils.isChineseLocale() is true, both at build time
 * and in showLoginOptions. hide and show switch the whole root, while showLoginOptions and
 * hideLoginOptions switch only the button container. All four depend on buildLayout having set
 * rootLayout, buttonContainer and facebookButton first.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class MainLoginLayout {
	private Context context;
	private LinearLayout rootLayout;
	private LinearLayout buttonContainer;
	/**
	 * Kept as a field so showLoginOptions can re-apply the locale rule after the container was
	 * hidden.
	 */
	private Button facebookButton;
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams childParams;

	private AppState appState = AppState.getInstance();

	public MainLoginLayout(Context context) {
		this.context = context;
	}

	/**
	 * Returns the root and stores it with the button container and Facebook button for the show
	 * and hide methods.
	 */
	public LinearLayout buildLayout() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(ActivityCompat.getColor(context,
				R.color.color_yellow));
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// Swallow clicks so they don't reach the views underneath
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// CASHENGLISH Image
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1);
		// Height 0 with weight 1 makes this group take all height left after the button container.
		// The logo is centered there and the buttons are pushed to the bottom.
		LinearLayout cashenglishImageGroup = new LinearLayout(context);
		cashenglishImageGroup.setLayoutParams(childParams);
		cashenglishImageGroup.setOrientation(LinearLayout.VERTICAL);
		cashenglishImageGroup.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(cashenglishImageGroup);

		childParams = new LinearLayout.LayoutParams(
				AppUtils.scaleWidth(905), AppUtils.scaleWidth(395));
		ImageView _cashenglishImage = new ImageView(context);
		_cashenglishImage.setLayoutParams(childParams);
		_cashenglishImage.setScaleType(ScaleType.FIT_XY);
		_cashenglishImage.setImageResource(R.drawable.cashenglish_logo);
		cashenglishImageGroup.addView(_cashenglishImage);

		// LoginButtons
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Equal scaled side margins inset every login button from both screen edges.
		childParams.leftMargin = AppUtils.scaleWidth(68);
		childParams.rightMargin = AppUtils.scaleWidth(68);
		buttonContainer = new LinearLayout(context);
		buttonContainer.setLayoutParams(childParams);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		// Clipping is turned off on both the container and the root so children can draw past
		// their parent's bounds without being cut.
		buttonContainer.setClipChildren(false);
		rootLayout.setClipChildren(false);
		rootLayout.addView(buttonContainer);

		// Facebook Button
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		// This margin is the only gap between the Facebook button and the email button below it.
		childParams.bottomMargin = AppUtils.scaleWidth(40);
		facebookButton = new Button(context);
		facebookButton.setLayoutParams(childParams);
		facebookButton.setBackgroundResource(R.drawable.facebooklogin_btn);
		facebookButton.setText(R.string.facebook_log_in);
		facebookButton.setTextColor(Color.WHITE);
		facebookButton.setTypeface(appState.typeface);
		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(60));
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.playButtonEffect(context, view);

				((MainActivity) context).loginWithFacebook();
			}
		});
		buttonContainer.addView(facebookButton);

		// INVISIBLE rather than GONE keeps the Facebook button's slot, so the email button stays
		// at the same height in every locale.
		if (AppUtils.isChineseLocale()) {
			facebookButton.setVisibility(View.INVISIBLE);
		} else {
			facebookButton.setVisibility(View.VISIBLE);
		}

		// Email login Button
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(220));
		Button emailLoginButton = new Button(context);
		emailLoginButton.setLayoutParams(childParams);
		emailLoginButton.setBackgroundResource(R.drawable.btn_red);
		// Uses the red button background with a 220-unit height, slightly taller than the 215-unit
		// Facebook button.
		emailLoginButton.setText(context.getString(R.string.email_login));
		emailLoginButton.setTextColor(Color.WHITE);
		emailLoginButton.setTypeface(appState.typeface);
		emailLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(60));
		emailLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);

				((MainActivity) context).showEmailLogin();
			}
		});
		buttonContainer.addView(emailLoginButton);

		// Register Button
		childParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(150));
		// A TextView at half opacity acting as a link. Its click listener makes it behave like a
		// button without a button background.
		TextView _signinButton = new TextView(context);
		_signinButton.setLayoutParams(childParams);
		_signinButton.setText(context.getString(R.string.not_registerd));
		_signinButton.setTextColor(ActivityCompat.getColor(context,
				R.color.color_brown));
		_signinButton.setTypeface(appState.typeface);
		_signinButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppUtils.scaleWidth(50));
		_signinButton.setGravity(Gravity.CENTER);
		_signinButton.setAlpha(0.5f);
		_signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.playButtonEffect(context, view);
				
				((MainActivity) context).showSignUp();
			}

		});
		buttonContainer.addView(_signinButton);

		// The caller adds this root to the screen. The methods below fail with
		// NullPointerException if they run before this returns.
		return rootLayout;
	}

	/**
	 * When animate is true the exit animation is started just before visibility becomes GONE; when
	 * false the panel disappears at once.
	 */
	public void hide(boolean animate) {
		if (animate) {
			Animation slideDownAnimation = AnimationUtils.loadAnimation(
					context, R.anim.exit_to_bottom);
			rootLayout.startAnimation(slideDownAnimation);
		}

		// Once GONE the root takes no space, and its empty click listener no longer catches taps
		// meant for views beneath it.
		rootLayout.setVisibility(View.GONE);
	}

	public void show() {
		rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-checks the locale each time, so re-showing the options keeps the same Facebook button
	 * rule buildLayout applied.
	 */
	public void showLoginOptions() {
		buttonContainer.setVisibility(View.VISIBLE);

		if (AppUtils.isChineseLocale()) {
			facebookButton.setVisibility(View.INVISIBLE);
		} else {
			facebookButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE frees the container's height, so the weight-1 logo group expands to fill the whole
	 * panel and the logo re-centers vertically.
	 */
	public void hideLoginOptions() {
		buttonContainer.setVisibility(View.GONE);
	}
}
