/*
 * Builds a hidden overlay panel that shows one round's grand winner. It has a header with a back
 * button and title, a scrolling body with the winner's photo, name, level avatars and award
 * speech, and a fixed footer with the like count and a like button. createView builds everything
 * once and leaves the panel GONE. showResult fills it for a round and makes it visible, and the
 * back button or hide makes it GONE again. Likes go through the hosting LeaderBoardActivity, which
 * the context must be. addLike then raises the stored count and hides the button.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.LeaderBoardActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class WinnerView {
	private Context context;
	private LinearLayout rootLayout, likeButton;
	private SimpleDraweeView photo;
	private TextView titleView, nameView, speechLabel, speechView, likesView;
	/**
	 * Holds up to five avatar icons. showResult shows only the first levelStep of them.
	 */
	private ImageView[] avatars = new ImageView[5];
	/**
	 * The count shown in likesView. It is set from showResult's likes argument and raised by one
	 * in addLike.
	 */
	private int likeCount;
	
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	
	private AppState gameState = AppState.getInstance();
	
	public WinnerView(Context context) {
		this.context = context;
	}
	
	public LinearLayout createView() {
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(relativeParams);
		// ARGB with alpha 0xEF, so the panel is mostly opaque and the screen behind shows through
		// only faintly.
		rootLayout.setBackgroundColor(0xEFFCD107);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		LinearLayout headerBar = new LinearLayout(context);
		headerBar.setLayoutParams(linearParams);
		rootLayout.addView(headerBar);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		Button btnBack = new Button(context);
		btnBack.setLayoutParams(linearParams);
		btnBack.setBackgroundResource(R.drawable.back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// Same effect as hide(). GONE also frees the panel's layout space.
				rootLayout.setVisibility(View.GONE);
			}
		});
		headerBar.addView(btnBack);
		
		linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		// 150 equals the back button's 100 width plus its 50 left margin. This right margin
		// balances them so the title is centered on the full header width.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		titleView = new TextView(context);
		titleView.setLayoutParams(linearParams);
		titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		titleView.setTypeface(gameState.typeface);
		headerBar.addView(titleView);
		
		// Height 0 with weight 1 gives the scroll area all the height left over after the header.
		// The likes text and like button added to rootLayout below stay pinned under it.
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		ScrollView scrollWrap = new ScrollView(context);
		scrollWrap.setLayoutParams(linearParams);
		rootLayout.addView(scrollWrap);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout bodyWrap = new LinearLayout(context);
		bodyWrap.setLayoutParams(linearParams);
		bodyWrap.setOrientation(LinearLayout.VERTICAL);
		bodyWrap.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollWrap.addView(bodyWrap);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1042), AppUtils.scaleWidth(750));
		linearParams.topMargin = AppUtils.scaleWidth(66);
		linearParams.bottomMargin = AppUtils.scaleWidth(90);
		RelativeLayout profileWrap = new RelativeLayout(context);
		profileWrap.setLayoutParams(linearParams);
		bodyWrap.addView(profileWrap);
		
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photo = new SimpleDraweeView(context);
		photo.setLayoutParams(relativeParams);
		photo.setScaleType(ScaleType.FIT_CENTER);
		photo.setBackgroundResource(R.drawable.bigprize_profile_bg);
		// The 30-unit corner rounding is applied to the loaded image through the drawee hierarchy,
		// apart from the background drawable.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.scaleWidth(30));
		photo.getHierarchy().setRoundingParams(roundingParams);
		profileWrap.addView(photo);
		
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(212));
		// 538 + 212 = 750, the profileWrap height, so the text strip sits flush with the bottom of
		// the photo.
		relativeParams.topMargin = AppUtils.scaleWidth(538);
		LinearLayout profileBG = new LinearLayout(context);
		profileBG.setLayoutParams(relativeParams);
		profileBG.setGravity(Gravity.CENTER);
		profileBG.setBackgroundResource(R.drawable.bigprize_profile_text_bg);
		profileBG.setOrientation(LinearLayout.VERTICAL);
		profileWrap.addView(profileBG);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearParams.bottomMargin = AppUtils.scaleWidth(10);
		nameView = new TextView(context);
		nameView.setLayoutParams(linearParams);
		nameView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
		nameView.setGravity(Gravity.CENTER);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		nameView.setTypeface(gameState.typeface);
		profileBG.addView(nameView);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout avatarWrap = new LinearLayout(context);
		avatarWrap.setLayoutParams(linearParams);
		avatarWrap.setGravity(Gravity.CENTER);
		profileBG.addView(avatarWrap);
		
		// Builds five 66-wide icons with a 14 gap before each one after the first. That makes a 5
		// × 66 + 4 × 14 = 386 wide row, centered by avatarWrap's gravity.
		for (int i=0; avatars.length > i; i++) {
			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(66), AppUtils.scaleWidth(66));
			if (i != 0) {
				linearParams.leftMargin = AppUtils.scaleWidth(14);
			}
			avatars[i] = new ImageView(context);
			avatars[i].setLayoutParams(linearParams);
			avatars[i].setScaleType(ScaleType.FIT_XY);
			avatarWrap.addView(avatars[i]);
		}
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(70);
		linearParams.rightMargin = AppUtils.scaleWidth(70);
		linearParams.bottomMargin = AppUtils.scaleWidth(68);
		speechLabel = new TextView(context);
		speechLabel.setLayoutParams(linearParams);
		speechLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		speechLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		speechLabel.setTypeface(gameState.typeface);
		bodyWrap.addView(speechLabel);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		linearParams.leftMargin = AppUtils.scaleWidth(70);
		linearParams.rightMargin = AppUtils.scaleWidth(70);
		linearParams.bottomMargin = AppUtils.scaleWidth(144);
		speechView = new TextView(context);
		speechView.setLayoutParams(linearParams);
		speechView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		speechView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
		speechView.setTypeface(gameState.typeface);
		bodyWrap.addView(speechView);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(100);
		linearParams.rightMargin = AppUtils.scaleWidth(100);
		linearParams.bottomMargin = AppUtils.scaleWidth(10);
		likesView = new TextView(context);
		likesView.setLayoutParams(linearParams);
		likesView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
		likesView.setGravity(Gravity.CENTER);
		likesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
		likesView.setTypeface(gameState.typeface);
		// Added to rootLayout, not bodyWrap, so the like count stays outside the scroll area.
		rootLayout.addView(likesView);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1100), AppUtils.scaleWidth(215));
		linearParams.bottomMargin = AppUtils.scaleWidth(60);
		likeButton = new LinearLayout(context);
		likeButton.setLayoutParams(linearParams);
		likeButton.setBackgroundResource(R.drawable.btn_green);
		likeButton.setGravity(Gravity.CENTER);
		// Like the count, the like button sits outside the scroll area. Its click listener is
		// attached per round in showResult.
		rootLayout.addView(likeButton);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.rightMargin = AppUtils.scaleWidth(24);
		ImageView likeImage = new ImageView(context);
		likeImage.setLayoutParams(linearParams);
		likeImage.setScaleType(ScaleType.FIT_XY);
		likeImage.setImageResource(R.drawable.like_icon);
		likeButton.addView(likeImage);
		
		linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView likeLabel = new TextView(context);
		likeLabel.setLayoutParams(linearParams);
		likeLabel.setGravity(Gravity.CENTER);
		likeLabel.setText("LIKE");
		likeLabel.setTypeface(gameState.typeface);
		likeLabel.setTextColor(Color.WHITE);
		likeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(64));
        likeButton.addView(likeLabel);
        
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1100), AppUtils.scaleWidth(215));
		linearParams.bottomMargin = AppUtils.scaleWidth(38);
		Button shareButton = new Button(context);
		shareButton.setLayoutParams(linearParams);
		shareButton.setBackgroundResource(R.drawable.btn_blue);
		shareButton.setGravity(Gravity.CENTER);
		shareButton.setText("SHARE");
		shareButton.setTypeface(gameState.typeface);
		shareButton.setTextColor(Color.WHITE);
		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(64));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button only plays the click effect. It is hidden right after being
				// added, and no method in this class shows it.
				AppUtils.playButtonEffect(context, v);
			}
		});
		bodyWrap.addView(shareButton);
		shareButton.setVisibility(View.GONE);
		
		// The panel starts GONE. showResult is what first makes it visible.
		rootLayout.setVisibility(View.GONE);
		
		return rootLayout;
	}
	
	public void hide() {
		rootLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the panel for one round and shows it. createView must have run first. profileImageUrl and
	 * comment must not be null.
	 */
	public void showResult(final int round, String userName, int level, int levelStep, String profileImageUrl, int prize, String comment, int likes, String time) {
		rootLayout.setVisibility(View.VISIBLE);
		
		// SimpleDraweeView starts loading the image from this URI, and the rounding set in
		// createView applies once it arrives.
		photo.setImageURI(Uri.parse(profileImageUrl));
		// For round 3, the title reads as the round string, then 3, then the result string.
		titleView.setText(context.getString(R.string.round) + " " + round + " " + context.getString(R.string.result));
		nameView.setText(userName);
		// A comment equal to the text null is treated as no speech yet. The label then shows the
		// coming-soon string and the speech text is cleared.
		if (!comment.equals("null")) {
			speechLabel.setText(context.getString(R.string.award_speech) + ":");
			speechView.setText(comment);
		} else {
			speechLabel.setText(context.getString(R.string.speech_coming_soon));
			speechView.setText("");
		}
		likeCount = likes;
		likesView.setText(likeCount + " PEOPLE LIKE THIS");
		// A new listener is set on every call so that it captures this call's round. round is
		// final so the anonymous class can use it.
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((LeaderBoardActivity)context).likeGrandWinner(round);
			}
		});
		// Hide the like button when this round is already among the liked ones
		for (int i=0; gameState.likedPrizes.size() > i; i++) {
			if (gameState.likedPrizes.get(i).getPrizeId() == round) {
				likeButton.setVisibility(View.GONE);
				break;
			} else {
				likeButton.setVisibility(View.VISIBLE);
			}
		}
		
		
		// For levelStep 3, indices 0 to 2 are shown and 3 and 4 are hidden. A levelStep of 0 or
		// below hides all five, and 5 or more shows all five.
		for (int i=0; avatars.length > i; i++) {
			if (levelStep - 1 >= i) {
				avatars[i].setVisibility(View.VISIBLE);
				// Every shown avatar uses the same icon, picked by level / 5. For example,
				// index 12 picks levelIcons[2].
				avatars[i].setImageResource(AppUtils.levelIcons[level / 5]);
			} else {
				avatars[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Changes only this view. likedPrizes is not touched, so the next showResult again decides the
	 * button from that list and resets likeCount from its likes argument.
	 */
	public void addLike() {
		likeButton.setVisibility(View.GONE);
		likeCount++;
		likesView.setText(likeCount + " PEOPLE LIKE THIS");
	}
}
