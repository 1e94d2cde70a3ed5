/*
 * Builds a panel of three overlapping number boxes with an info layer laid exactly over it, and
 * swaps between the two. A tap on the number panel blurs a snapshot of that panel to use as the
 * info backdrop and brings the info in. A tap on the info layer brings the panel back. createView
 * must run first, because every other method uses the views it stores. The animation and swap
 * methods post their work to root, so it runs on the UI thread in call order, and the blurred and
 * shown flags are only touched there.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class CrazyCountView {

	private Context context;
	private RelativeLayout root;
	/**
	 * rootParams and params are scratch holders reassigned before each child; every view gets its
	 * own new object, so a later reassignment leaves earlier views unchanged.
	 */
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams params;
	private AppState appState = AppState.getInstance();
	/**
	 * Index 0 is the largest box, showing "1". The per-box arrays in buildNumberPanel and the
	 * three animation sets use the same indexes, so they must stay at three entries.
	 */
	private TextView[] numberBoxes = new TextView[3];
	private LinearLayout numberPanel;
	private RelativeLayout infoLayer;
	private ImageView blurImage;
	/**
	 * Set once the blurred backdrop has been made, so the blur runs only on the first showInfo.
	 */
	private boolean blurred = false;
	private TextView infoText;
	/**
	 * True while the info layer is displayed; hideInfo does nothing unless it is set.
	 */
	private boolean shown = false;

	public CrazyCountView(Context context) {
		this.context = context;
	}

	public RelativeLayout createView() {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		root = new RelativeLayout(context);
		root.setLayoutParams(rootParams);

		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout layout_for_board = new LinearLayout(context);
		layout_for_board.setLayoutParams(rootParams);
		layout_for_board.setGravity(Gravity.CENTER);
		layout_for_board.setOrientation(LinearLayout.VERTICAL);
		root.addView(layout_for_board);

		// ++ number panel
		layout_for_board.addView(buildNumberPanel());
		// -- number panel

		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout layout_for_info = new LinearLayout(context);
		layout_for_info.setLayoutParams(rootParams);
		layout_for_info.setGravity(Gravity.CENTER);
		layout_for_info.setOrientation(LinearLayout.VERTICAL);
		// Added after the board holder, so the info layer draws above the number panel. Both
		// layers share the same height and top margin and so cover the same area.
		root.addView(layout_for_info);

		// ++ Info board
		layout_for_info.addView(buildInfoLayer());
		// -- Info board

		return root;
	}

	/**
	 * Builds the layer that takes the number panel's place: a faint full-size backdrop image,
	 * filled later by showInfo, under a fixed white info text. It starts INVISIBLE, and a tap on
	 * it calls hideInfo.
	 */
	private RelativeLayout buildInfoLayer() {
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				AppUtils.scaleWidth(738));
		params.topMargin = AppUtils.scaleHeight(90);
		infoLayer = new RelativeLayout(context);
		infoLayer.setLayoutParams(params);
		infoLayer.setVisibility(View.INVISIBLE);
		infoLayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInfo();
			}
		});

		// ++ BLUR IMAGE
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		blurImage = new ImageView(context);
		blurImage.setLayoutParams(rootParams);
		// The low alpha keeps the blurred snapshot faint beneath the white text.
		blurImage.setAlpha(0.1f);
		blurImage.setScaleType(ScaleType.FIT_XY);
		infoLayer.addView(blurImage);
		// -- BLUR IMAGE

		// ++ Info Text
		rootParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(882),
				LayoutParams.WRAP_CONTENT);
		rootParams.leftMargin = AppUtils.scaleWidth(180);

		infoText = new TextView(context);
		infoText.setLayoutParams(rootParams);
		infoText.setGravity(Gravity.CENTER_HORIZONTAL);
		infoText.setTextColor(0xffffffff);
		infoText.setTypeface(appState.typeface);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
		// Line height is the normal height times 0.6, plus a fixed scaled 48.
		infoText.setLineSpacing(AppUtils.scaleWidth(48), 0.6f);
		infoText.setText(context.getString(R.string.game_info_text_2));
		infoLayer.addView(infoText);
		// -- Info Text

		return infoLayer;
	}

	private LinearLayout buildNumberPanel() {
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				AppUtils.scaleWidth(738));
		params.topMargin = AppUtils.scaleHeight(90);
		numberPanel = new LinearLayout(context);
		numberPanel.setLayoutParams(params);
		// The drawing cache lets showInfo take a bitmap of the panel as it currently looks.
		numberPanel.setDrawingCacheEnabled(true);
		numberPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo();
			}
		});

		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		RelativeLayout relative = new RelativeLayout(context);
		relative.setLayoutParams(params);
		numberPanel.addView(relative);

		// Per-box values for indexes 0 to 2: each box is smaller than the one before, and its font
		// shrinks with it.
		String[] numbers = { "1", "6", "7" };
		int[] box_width = { 380, 342, 304 };
		int[] box_height = { 354, 319, 283 };
		int[] box_x = { 0, 0, 0 };
		int[] font_size = { 160, 140, 120 };

		for (int i = 0; numberBoxes.length > i; i++) {
			rootParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(box_width[i]),
					AppUtils.scaleWidth(box_height[i]));
			// Every box_x entry is 0, so all boxes start at the same left edge and overlap.
			rootParams.leftMargin = AppUtils.scaleWidth(244)
					+ AppUtils.scaleWidth(box_x[i]);
			// Centers each box vertically in the panel's 738 height. For box 0, (738 - 354) / 2
			// gives 192 before scaling; for box 2, (738 - 283) / 2 gives 227 after integer
			// division.
			rootParams.topMargin = (AppUtils.scaleWidth(738) - AppUtils.scaleWidth(box_height[i])) / 2;
			numberBoxes[i] = new TextView(context);
			numberBoxes[i].setLayoutParams(rootParams);
			numberBoxes[i].setBackgroundResource(R.drawable.number_game_box_green);
			numberBoxes[i].setText(numbers[i]);
			numberBoxes[i].setGravity(Gravity.CENTER);
			numberBoxes[i].setPadding(0, 0, 0, AppUtils.scaleWidth(20));
			numberBoxes[i].setTextColor(0xffffffff);
			numberBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(font_size[i]));
			numberBoxes[i].setTypeface(appState.typeface, Typeface.BOLD);
			// Inserting at index 0 puts each new box beneath the earlier ones. The child order
			// ends as box 2, box 1, box 0, so the largest box 0 is drawn last, on top.
			relative.addView(numberBoxes[i], 0);
		}

		return numberPanel;
	}

	/**
	 * isOneMoreTime picks the enable animation set. Otherwise the first-enable set plays with
	 * start offsets of 400 + index * 50, which gives 400, 450 and 500 ms for boxes 0 to 2. Each
	 * box gets its own posted Runnable and its own loaded Animation.
	 */
	public void animateBoxes(boolean isOneMoreTime) {
		if (isOneMoreTime) {
			final int[] anims = { R.anim.main_crazycount_enable0,
					R.anim.main_crazycount_enable1, R.anim.main_crazycount_enable2 };
			for (int i = 0; numberBoxes.length > i; i++) {
				// Copied into a final local so the Runnable reads this box's index, not the loop
				// variable's later value.
				final int index = i;
				root.post(new Runnable() {

					@Override
					public void run() {
						Animation anim = AnimationUtils.loadAnimation(context, anims[index]);
						numberBoxes[index].startAnimation(anim);
					}
				});
			}
		} else {
			final int[] anims = { R.anim.main_crazycount_first_enable0,
					R.anim.main_crazycount_first_enable1,
					R.anim.main_crazycount_first_enable2 };
			for (int i = 0; numberBoxes.length > i; i++) {
				final int index = i;
				root.post(new Runnable() {

					@Override
					public void run() {
						Animation anim = AnimationUtils.loadAnimation(context, anims[index]);
						anim.setStartOffset(400 + index * 50);
						numberBoxes[index].startAnimation(anim);
					}
				});
			}
		}
	}

	/**
	 * Plays the disable set on each box; the boxes' visibility is not changed here.
	 */
	public void animateDisable() {
		final int[] anims = { R.anim.main_crazycount_disable0,
				R.anim.main_crazycount_disable1, R.anim.main_crazycount_disable2 };

		for (int i = 0; numberBoxes.length > i; i++) {
			final int index = i;
			root.post(new Runnable() {

				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(context, anims[index]);
					numberBoxes[index].startAnimation(anim);
				}
			});
		}
	}

	private void showInfo() {
		root.post(new Runnable() {

			@Override
			public void run() {
				// The snapshot is taken before the panel is set INVISIBLE later in this run. The
				// flag is set before blurring, so a failed blur is not retried on a later tap.
				if (!blurred) {
					blurred = true;
					Bitmap onceBlurred = AppUtils.blurBitmap(context, numberPanel.getDrawingCache(), 25);
					Bitmap twiceBlurred = AppUtils.blurBitmap(context, onceBlurred, 25);
					// A null result from the second AppUtils.blurBitmap pass leaves the backdrop
					// image unchanged.
					if (twiceBlurred != null) blurImage.setImageBitmap(twiceBlurred);
				}
				shown = true;
				Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.show_comment);
				infoLayer.startAnimation(anim1);
				infoLayer.setVisibility(View.VISIBLE);

				Animation anim2 = AnimationUtils.loadAnimation(context,
						R.anim.show_bottom_to_top);
				infoText.startAnimation(anim2);

				Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
				numberPanel.startAnimation(anim3);
				// A view with a running animation is still drawn, so the fade-out plays even
				// though the panel is made INVISIBLE straight after starting it.
				numberPanel.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void hideInfo() {
		root.post(new Runnable() {

			@Override
			public void run() {
				// Skipped unless showInfo has run since the last hide, so an extra hideInfo call
				// never replays the panel fade-in.
				if (shown) {
					Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
					infoLayer.startAnimation(anim1);
					infoLayer.setVisibility(View.INVISIBLE);

					Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.show_comment);
					numberPanel.startAnimation(anim2);
					numberPanel.setVisibility(View.VISIBLE);
					shown = false;
				}
			}
		});
	}
}
