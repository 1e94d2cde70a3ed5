/*
 * Builds a full-screen level-up overlay, then plays a chain of animations on it. buildView must
 * run first. It creates the title, the level-up and grade texts, a hidden background image, the
 * level icon and three hidden small star icons, and stores them all in fields that the animation
 * methods reuse. playAnimation reveals the texts and the icon, and its end listener starts
 * animateLevelChange, which swaps the icon and then starts animateStars, where the small stars fly
 * into the icon one after another. The icon choices and the final grade text are read from the
 * current user in the shared AppState singleton.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class LevelUpView
{
	/**
	 * Every child view is built and every animation is loaded through this one context.
	 */
	private Context context;
	/**
	 * Scratch params that are replaced for each child before it is added, so they hold nothing
	 * between children.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	// Level
	private ImageView levelBgImage;
	/**
	 * Large level icon. Its image is replaced midway through the sequence, and it is the target
	 * that the small stars fly to.
	 */
	private ImageView starImage;
	/**
	 * Three small stars in a row under the icon, hidden until animateLevelChange shows them.
	 */
	private ImageView[] starImages = new ImageView[3];

	// Title
	private TextView titleText;
	private TextView levelUpText;
	/**
	 * Shows "<grade> STAR <level>". buildView fills it from its arguments, and animateLevelChange
	 * later rewrites it from the current user.
	 */
	private TextView gradeLevelText;

	// Managers
	private AppState appState = AppState.getInstance();

	/**
	 * Constructor
	 */

	public LevelUpView(Context context)
	{
		this.context = context;
	}

	/**
	 * Level Up View Builder
	 */

	public RelativeLayout buildView(String levelGrade, int level)
	{
		// We now set the content view of the layout
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout layoutGameClear = new RelativeLayout(context);
		layoutGameClear.setLayoutParams(layoutParams);
		layoutGameClear.setBackgroundColor(0xeffcd107);
		{
			// Msg
			layoutParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(960), AppUtils.scaleWidth(209));
			layoutParams.leftMargin = AppUtils.scaleWidth(141);
			layoutParams.topMargin = AppUtils.scaleWidth(400);
			titleText = new TextView(context);
			titleText.setLayoutParams(layoutParams);
			titleText.setLayoutParams(layoutParams);
			titleText.setText(context.getString(R.string.congraturations));
			titleText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(80));
			titleText.setTypeface(appState.typeface);
			titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			layoutGameClear.addView(titleText);

			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = AppUtils.scaleWidth(660);
			levelUpText = new TextView(context);
			levelUpText.setLayoutParams(layoutParams);
			levelUpText.setText(context.getString(R.string.level_up));
			levelUpText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
			levelUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			levelUpText.setTypeface(appState.typeface);
			levelUpText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			layoutGameClear.addView(levelUpText);

			layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The top offset adds a width-scaled term to a height-scaled one, so it follows both
			// scales.
			layoutParams.topMargin = AppUtils.scaleWidth(256) + AppUtils.scaleHeight(1100);
			gradeLevelText = new TextView(context);
			gradeLevelText.setLayoutParams(layoutParams);
			gradeLevelText.setText(levelGrade + " STAR " + level);
			gradeLevelText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
			gradeLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			gradeLevelText.setTypeface(appState.typeface);
			gradeLevelText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			layoutGameClear.addView(gradeLevelText);

			// level bg
			layoutParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(596), AppUtils.scaleWidth(550));
			layoutParams.topMargin = AppUtils.scaleHeight(800);
			layoutParams.leftMargin = AppUtils.scaleWidth(323);
			levelBgImage = new ImageView(context);
			levelBgImage.setLayoutParams(layoutParams);
			levelBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
			levelBgImage.setImageResource(R.drawable.level_bg);
			// Starts invisible and is only animated later, first by the shared starShow animation
			// and then by the rotate animation.
			levelBgImage.setVisibility(View.INVISIBLE);
			layoutGameClear.addView(levelBgImage);

			// level icon
			try
			{
				layoutParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(256), AppUtils.scaleWidth(256));
				layoutParams.topMargin = AppUtils.scaleHeight(920);
				layoutParams.leftMargin = AppUtils.scaleWidth(493);
				starImage = new ImageView(context);
				starImage.setLayoutParams(layoutParams);
				starImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// The initial icon index is level / 5, so levels 0–4 use entry 0 and levels 5–9
				// use entry 1; for example, level 7 gives index 1.
				starImage.setImageResource(AppUtils.levelIcons[appState.currentUser.getLevel() / 5]);
				layoutGameClear.addView(starImage);

				for (int i = 0; starImages.length > i; i++)
				{
					layoutParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(120));
					layoutParams.topMargin = AppUtils.scaleHeight(1200);
					// The stars sit 200 design units apart, at 361, 561 and 761 for i = 0, 1 and
					// 2.
					layoutParams.leftMargin = AppUtils.scaleWidth(361) + AppUtils.scaleWidth(200) * i;
					starImages[i] = new ImageView(context);
					starImages[i].setLayoutParams(layoutParams);
					starImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
					// Small stars use the icon for level − 1; for example, level 6 gives (6 − 1) /
					// 5 = 1. Below level 1, the current level's index is used instead.
					if (appState.currentUser.getLevel() - 1 < 0)
					{
						starImages[i].setImageResource(AppUtils.levelIcons[appState.currentUser.getLevel() / 5]);
					}
					else
					{
						starImages[i].setImageResource(AppUtils.levelIcons[(appState.currentUser.getLevel() - 1) / 5]);
					}
					layoutGameClear.addView(starImages[i]);
					// The stars stay hidden until the hide listener in animateLevelChange makes
					// them visible.
					starImages[i].setVisibility(View.INVISIBLE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// playAnimation and the methods it chains to work on the fields filled here, so this
		// method must run before them.
		return layoutGameClear;
	}

	/**
	 * First step of the chain. The title animates at once and the level-up text after 500 ms.
	 * After 600 ms, one shared animation shows the background, the icon and the grade text
	 * together, and its end starts the rotation and animateLevelChange.
	 */
	public void playAnimation()
	{
		Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.game_show_clear_title);
		titleText.startAnimation(scaleAnimation);

		Animation levelUpShow = AnimationUtils.loadAnimation(context, R.anim.levelup_show_object);
		levelUpShow.setStartOffset(500);
		levelUpText.startAnimation(levelUpShow);

		Animation starShow = AnimationUtils.loadAnimation(context, R.anim.levelup_show_object);
		starShow.setStartOffset(600);
		starShow.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The background's rotation starts at the same moment as animateLevelChange and
				// runs alongside the rest of the chain.
				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.levelup_rotate);
				levelBgImage.startAnimation(rotateAnimation);
				animateLevelChange();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		levelBgImage.startAnimation(starShow);
		starImage.startAnimation(starShow);
		gradeLevelText.startAnimation(starShow);


	}

	/**
	 * Second step. It hides the icon and the grade text. When the icon's hide ends, it swaps the
	 * icon image, shows the icon again, rewrites the grade text and reveals the three small stars.
	 * When the icon's show ends, animateStars starts.
	 */
	private void animateLevelChange()
	{
		Animation levelUpHide = AnimationUtils.loadAnimation(context, R.anim.levelup_hide);
		levelUpHide.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (appState.currentUser.getLevel() - 1 < 0)
				{
					// Same index rule as the small stars in buildView: (level − 1) / 5, or level /
					// 5 below level 1.
					starImage.setImageResource(AppUtils.levelIcons[appState.currentUser.getLevel() / 5]);
				}
				else
				{
					starImage.setImageResource(AppUtils.levelIcons[(appState.currentUser.getLevel() - 1) / 5]);
				}

				Animation levelUpShow = AnimationUtils.loadAnimation(context, R.anim.levelup_show);
				levelUpShow.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						animateStars();
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}
				});
				starImage.startAnimation(levelUpShow);

				// The text now comes from the current user rather than from buildView's arguments.
				gradeLevelText.setText(appState.currentUser.getLevelGrade() + " STAR " + appState.currentUser.getLevel());
				Animation levelTextShow = AnimationUtils.loadAnimation(context, R.anim.levelup_show_leveltext);
				// One animation instance is shared by the grade text and all three small stars, so
				// they appear together.
				gradeLevelText.startAnimation(levelTextShow);
				gradeLevelText.setVisibility(View.VISIBLE);
				for (int i = 0; starImages.length > i; i++)
				{
					starImages[i].setVisibility(View.VISIBLE);
					starImages[i].startAnimation(levelTextShow);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		starImage.startAnimation(levelUpHide);

		Animation levelTextHide = AnimationUtils.loadAnimation(context, R.anim.levelup_hide_leveltext);
		gradeLevelText.startAnimation(levelTextHide);
		// Made invisible here, and made visible again in the hide listener's end callback.
		gradeLevelText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Third step. Each small star slides onto the icon, starting 220 ms after the previous one; on
	 * arrival it is hidden while the icon pulses to a growing scale.
	 */
	private void animateStars()
	{
		for (int i = 0; starImages.length > i; i++)
		{
			if (i == 0)
			{
				// Plays the select sound once per run, on the first star, at the effects volume on
				// both channels.
				appState.soundPool.play(appState.selectSoundId, appState.volumes.getFxVolume(), appState.volumes.getFxVolume(), 1, 0, 1);
			}

			// The target offset is the distance from the star to the icon plus a quarter of the
			// icon's width, using integer division. For example, an icon at x 493 with width 256
			// and a star at x 361 give 493 − 361 + 64 = 196. The vertical term also uses the
			// width, which matches the square icon.
			float toX = starImage.getX() - starImages[i].getX() + starImage.getWidth() / 4;
			float toY = starImage.getY() - starImages[i].getY() + starImage.getWidth() / 4;
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toY);
			// Durations are 160, 180 and 200 ms and start times are 0, 220 and 440 ms, so each
			// star lands before the next one starts moving.
			translateAnimation.setDuration(i * 20 + 160);
			translateAnimation.setStartOffset(i * 220);
			// Copy of the loop index for use inside the listener.
			final int index = i;
			translateAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					starImages[index].setVisibility(View.INVISIBLE);

					// ratio is 0, 0.2 and 0.4, so the icon scales 0→0.6, then 0.4→0.8, then
					// 0.8→1.0. setFillAfter keeps each end scale, which leaves the icon at full
					// size after the third star.
					Float ratio = index * (0.2f);
					ScaleAnimation scaleAnimation = new ScaleAnimation(ratio * 2, ratio + 0.6f, ratio * 2, ratio + 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(100);
					scaleAnimation.setFillAfter(true);
					starImage.startAnimation(scaleAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
			});

			starImages[i].startAnimation(translateAnimation);
		}
	}
}
