/*
 * Builds the profile screen's whole view tree in code, reading every value from
 * AppState.currentUser, and adds a bottom sheet for picking a new avatar plus a dialog that
 * explains level boosters. The host calls buildView() and createPickerOverlay() and adds both
 * results; tapping the avatar runs showPicker(), which needs the overlay fields that
 * createPickerOverlay() sets. The picker's buttons slide the sheet away, then hand control to
 * ProfileActivity's pickImage() or captureImage(). refreshAvatar() reloads the avatar image from
 * the user's current URL. Every size passes through AppUtils.scaleWidth/scaleHeight, so the
 * numbers below are design units, not pixels.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.ProfileActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

/**
 * Holds no views until buildView() and createPickerOverlay() run. Until then avatarView,
 * pickerOverlay and pickerPanel are null, so refreshAvatar(), showPicker() and hidePicker() depend
 * on those two builders having been called first.
 */
public class ProfileLayout {

	/**
	 * Must be a ProfileActivity. The click handlers cast it to call finish(), openSettings(),
	 * pickImage() and captureImage(), so any other Context type throws ClassCastException on the
	 * first such click.
	 */
	private Context context;

	/**
	 * Shared app state: currentUser supplies the profile data and typeface is applied to every
	 * text view.
	 */
	private AppState appState = AppState.getInstance();

	/**
	 * Scratch layout params shared by buildView(), createPickerOverlay() and showBoostDialog().
	 * Each block assigns a fresh instance before using it, so no state carries over between views.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * Scratch RelativeLayout params, reused the same way by buildView() and createPickerOverlay().
	 */
	private RelativeLayout.LayoutParams rootParams;

	private LinearLayout rootLayout;

	/**
	 * Set in buildView(). refreshAvatar() reloads the image on this same view.
	 */
	private SimpleDraweeView avatarView;

	/**
	 * The filled and empty parts of the XP bar. Their layout weights are fixed once, in
	 * buildView().
	 */
	private TextView expBar, expRemainBar;

	/**
	 * Full-screen dimming layer that holds the picker sheet. It stays INVISIBLE until showPicker()
	 * runs.
	 */
	private RelativeLayout pickerOverlay;

	/**
	 * The white sheet of picker buttons. Its enter and exit animations run on this view, not on
	 * the overlay.
	 */
	private LinearLayout pickerPanel;


	/**
	 * Only stores the context; no views are created here.
	 */
	public ProfileLayout(Context context) {
		this.context = context;
	}

	/**
	 * Returns the root column: title bar, profile header, then a scroll area with the booster
	 * table and statistics. Every value is read from appState.currentUser at build time, and
	 * nothing refreshes later except the avatar, through refreshAvatar().
	 */
	public LinearLayout buildView() {
		// finish() only requests closing and does not return from this method. With no user, the
		// first currentUser read inside the try below throws and is caught at the end, so the
		// closing activity gets the title bar and an empty header row.
		if(appState.currentUser == null) {
			((ProfileActivity) this.context).finish();
		}
		rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xffebebeb);

		try {
			// Title bar, 219 units tall, with a back button, a centred title and a settings
			// button.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
			LinearLayout.LayoutParams paramsLeftBtn, paramsTitle, paramsRightBtn;

			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setLayoutParams(params);
			titleLayout.setBackgroundResource(R.drawable.title_bg_default);
			rootLayout.addView(titleLayout);

			paramsLeftBtn = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
			paramsLeftBtn.leftMargin = AppUtils.scaleWidth(50);
			Button btnLeft = new Button(context);
			btnLeft.setLayoutParams(paramsLeftBtn);
			btnLeft.setBackgroundResource(R.drawable.back_btn);
			// Back plays the click effect and closes the activity.
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.playButtonEffect(context, v);
					((ProfileActivity) context).finish();
				}
			});
			titleLayout.addView(btnLeft);

			// Weight 1 with zero width lets the title fill the space between the two 100-unit
			// buttons. The settings button is made INVISIBLE rather than GONE, so it keeps its
			// space and the title stays centred.
			paramsTitle = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			TextView txtTitle = new TextView(context);
			txtTitle.setLayoutParams(paramsTitle);
			txtTitle.setText(context.getString(R.string.profile));
			txtTitle.setTextColor(ContextCompat.getColor(context,R.color.color_brown));
			txtTitle.setGravity(Gravity.CENTER);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
			txtTitle.setTypeface(appState.typeface);
			titleLayout.addView(txtTitle);

			paramsRightBtn = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
			paramsRightBtn.rightMargin = AppUtils.scaleWidth(50);
			Button btnRight = new Button(context);
			btnRight.setLayoutParams(paramsRightBtn);
			btnRight.setBackgroundResource(R.drawable.settings_btn);
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.playButtonEffect(context, v);
					((ProfileActivity) context).openSettings();
				}
			});
			titleLayout.addView(btnRight);

			// 설정 버튼 숨김
			btnRight.setVisibility(View.INVISIBLE);

			// 프로필
			LinearLayout.LayoutParams paramsProfile, paramsProfileImage, paramsStatus;
			// White header, 432 units tall: avatar on the left, name/level/XP column on the right.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(432));

			LinearLayout profileLayout = new LinearLayout(context);
			profileLayout.setLayoutParams(params);
			profileLayout.setBackgroundColor(0xffffffff);
			profileLayout.setGravity(Gravity.CENTER_VERTICAL);
			rootLayout.addView(profileLayout);

			paramsProfileImage = new LinearLayout.LayoutParams(AppUtils.scaleWidth(289), AppUtils.scaleWidth(287));
			paramsProfileImage.leftMargin = AppUtils.scaleWidth(100);
			paramsProfileImage.rightMargin = AppUtils.scaleWidth(70);
			avatarView = new SimpleDraweeView(context);
			avatarView.setLayoutParams(paramsProfileImage);
			// The default picture is set as the background, so it shows behind the drawee until
			// the remote image is drawn.
			avatarView.setBackgroundResource(R.drawable.profile_default_img);
			avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Loaded once here from the current user's URL; refreshAvatar() repeats this same call
			// later.
			avatarView.setImageURI(Uri.parse(appState.currentUser.getProfileImageUrl()));
			avatarView.setDrawingCacheEnabled(false);

			// Fresco rounds the avatar's corners through its drawee hierarchy, with a radius of 30
			// scaled units.
			RoundingParams roundingParams = RoundingParams.fromCornersRadius(AppUtils.scaleWidth(30));
			avatarView.getHierarchy().setRoundingParams(roundingParams);

			// Tapping the avatar opens the picker sheet. createPickerOverlay() must already have
			// run, or showPicker() dereferences null fields.
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.playButtonEffect(context, view);
					showPicker();
				}
			});
			profileLayout.addView(avatarView);

			// Weight 1 makes the info column take all width left after the avatar and its 100 + 70
			// margins.
			paramsProfile = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(300), 1);
			LinearLayout profileInfoLayout = new LinearLayout(context);
			profileInfoLayout.setLayoutParams(paramsProfile);
			profileInfoLayout.setOrientation(LinearLayout.VERTICAL);
			profileLayout.addView(profileInfoLayout);

			paramsProfile = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsProfile.rightMargin = AppUtils.scaleWidth(50);
			TextView txtName = new TextView(context);
			txtName.setLayoutParams(paramsProfile);
			txtName.setText(appState.currentUser.getName());
			txtName.setTextColor(0xff4f4f4f);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			txtName.setTypeface(appState.typeface);
			profileInfoLayout.addView(txtName);


			paramsStatus = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsStatus.topMargin = AppUtils.scaleWidth(30);
			paramsStatus.bottomMargin = AppUtils.scaleWidth(30);

			// Row with the "LV" label followed by five level icons.
			LinearLayout labelLevelLayout = new LinearLayout(context);
			labelLevelLayout.setLayoutParams(paramsStatus);
			labelLevelLayout.setGravity(Gravity.CENTER_VERTICAL);
			profileInfoLayout.addView(labelLevelLayout);

			// The LV and XP labels share a fixed 120-unit width, so the icons and the XP bar start
			// at the same x.
			paramsStatus = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView txtLabelLevel = new TextView(context);
			txtLabelLevel.setLayoutParams(paramsStatus);
			txtLabelLevel.setText("LV");
			txtLabelLevel.setTextColor(0xff4f4f4f);
			txtLabelLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			txtLabelLevel.setTypeface(appState.typeface);
			labelLevelLayout.addView(txtLabelLevel);

			// Always draws five icons. The first getLevelStep() of them are opaque and the rest
			// are faded. For example, a level step of 3 gives icons 0–2 at alpha 1.0 and icons 3–4
			// at 0.25.
			int lvImgsCount = 5;
			int level = appState.currentUser.getLevelStep();
			for(int j=0; lvImgsCount>j; j++) {
				paramsStatus = new LinearLayout.LayoutParams(AppUtils.scaleWidth(60), AppUtils.scaleWidth(60));
				paramsStatus.rightMargin = AppUtils.scaleWidth(10);
				ImageView ivLevelIcon = new ImageView(context);
				ivLevelIcon.setLayoutParams(paramsStatus);
				ivLevelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
				// All five icons use one image, chosen by integer division of the level by 5.
				// Levels 0–4 pick index 0, 5–9 pick index 1, and level 12 picks index 2.
				ivLevelIcon.setImageResource(AppUtils.levelIcons[appState.currentUser.getLevel()/5]);
				labelLevelLayout.addView(ivLevelIcon);
				if(level > j) {
					ivLevelIcon.setAlpha(1.0f);
				} else {
					ivLevelIcon.setAlpha(0.25f);
				}
			}

			paramsStatus = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout labelXpLayout = new LinearLayout(context);
			labelXpLayout.setLayoutParams(paramsStatus);
			labelXpLayout.setGravity(Gravity.CENTER_VERTICAL);
			profileInfoLayout.addView(labelXpLayout);

			paramsStatus = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(90));
			TextView txtLabelXp = new TextView(context);
			txtLabelXp.setLayoutParams(paramsStatus);
			txtLabelXp.setText("XP");
			txtLabelXp.setTextColor(0xff4f4f4f);
			txtLabelXp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			txtLabelXp.setTypeface(appState.typeface);
			labelXpLayout.addView(txtLabelXp);

			// XP track, 550×70 units, with the bar-background drawable. The two weighted children
			// below split its width.
			paramsStatus = new LinearLayout.LayoutParams(AppUtils.scaleWidth(550), AppUtils.scaleWidth(70));
			LinearLayout expBarLayout = new LinearLayout(context);
			expBarLayout.setLayoutParams(paramsStatus);
			expBarLayout.setBackgroundResource(R.drawable.exp_bar_bg);
			labelXpLayout.addView(expBarLayout);

			// The filled bar's weight is the current exp and the empty bar's weight is the
			// remainder up to getMaxXp(). For exp 30 of 120, the weights are 30:90, so the fill
			// covers a quarter of the 550-unit track.
			paramsStatus = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, appState.currentUser.getXp());
			expBar = new TextView(context);
			expBar.setLayoutParams(paramsStatus);
			expBar.setBackgroundResource(R.drawable.profile_exp_bar);
			expBarLayout.addView(expBar);

			paramsStatus = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, appState.currentUser.getMaxXp() - appState.currentUser.getXp());
			expRemainBar = new TextView(context);
			expRemainBar.setLayoutParams(paramsStatus);
			expBarLayout.addView(expRemainBar);

			// body
			LinearLayout.LayoutParams paramsStatusTitle, paramsStatics;
			// Height 0 with weight 1 lets the scroll area take all height left under the title bar
			// and header, and its content scrolls inside that.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);

			ScrollView scrollLayout = new ScrollView(context);
			scrollLayout.setLayoutParams(params);
			scrollLayout.setBackgroundColor(0xffebebeb);
			rootLayout.addView(scrollLayout);

			// Wrap-content body so the ScrollView can measure and scroll the boosters table and
			// statistics.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout bodyLayout = new LinearLayout(context);
			bodyLayout.setLayoutParams(params);
			bodyLayout.setOrientation(LinearLayout.VERTICAL);
			bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			scrollLayout.addView(bodyLayout);

			// 레벨부스터 라벨
			paramsStatusTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout levelBoosterTitleLayout = new LinearLayout(context);
			levelBoosterTitleLayout.setLayoutParams(paramsStatusTitle);
			levelBoosterTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
			bodyLayout.addView(levelBoosterTitleLayout);

			// 레벨부스터 라벨
			paramsStatusTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.scaleWidth(200));
			paramsStatusTitle.leftMargin = AppUtils.scaleWidth(62);
			paramsStatusTitle.rightMargin = AppUtils.scaleWidth(30);
			TextView txtTitleLevelBoosters = new TextView(context);
			txtTitleLevelBoosters.setLayoutParams(paramsStatusTitle);
			txtTitleLevelBoosters.setText(context.getString(R.string.level_boosters));
			txtTitleLevelBoosters.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(78));
			txtTitleLevelBoosters.setTextColor(ContextCompat.getColor(context,R.color.color_black));
			txtTitleLevelBoosters.setGravity(Gravity.CENTER_VERTICAL);
			txtTitleLevelBoosters.setTypeface(appState.typeface);
			levelBoosterTitleLayout.addView(txtTitleLevelBoosters);

			// 질문아이콘
			paramsStatusTitle = new LinearLayout.LayoutParams(AppUtils.scaleWidth(74), AppUtils.scaleWidth(74));
			Button btnQuestion = new Button(context);
			btnQuestion.setLayoutParams(paramsStatusTitle);
			btnQuestion.setBackgroundResource(R.drawable.question_icon);
			// Opens a dialog that explains the XP and ticket boosts; it is rebuilt on every tap.
			btnQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.playButtonEffect(context, v);
					showBoostDialog();
				}
			});
			levelBoosterTitleLayout.addView(btnQuestion);

			// 레벨부스터
			paramsStatus = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1112), AppUtils.scaleWidth(466));
			// The table's 1112×466 size equals the column widths 408+352+352 and the row heights
			// 148+160+158, so the cells fill the background image exactly.
			LinearLayout levelLayout = new LinearLayout(context);
			levelLayout.setLayoutParams(paramsStatus);
			levelLayout.setBackgroundResource(R.drawable.profile_level_boosters_bg);
			bodyLayout.addView(levelLayout);

			LinearLayout.LayoutParams itemParams;

			int tableRowHeights[] = {148,160,158};
			int colWidths[] = {408,352,352};

			// Index 0 is read as the XP boost and index 1 as the ticket boost, matching the row
			// order of the table below.
			int currentBoosters[] = appState.currentUser.getCurrentBoosts();
			int nextBoosters[] = appState.currentUser.getNextBoosts();

			// content[column][row]
			String content[][] = {
					{"Boost", context.getString(R.string.xp_boost), context.getString(R.string.ticket_boost)},
					{context.getString(R.string.current_level), currentBoosters[0] + "%", currentBoosters[1] + "%"},
					{context.getString(R.string.next_level), nextBoosters[0] + "%", nextBoosters[1] + "%"},
			};

			// Outer loop builds one vertical column per i; the inner loop fills its three rows j
			// with content[i][j].
			for(int i=0; 3>i; i++) {

				params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(colWidths[i]), LinearLayout.LayoutParams.MATCH_PARENT);
				LinearLayout colLayout = new LinearLayout(context);
				colLayout.setLayoutParams(params);
				colLayout.setOrientation(LinearLayout.VERTICAL);
				levelLayout.addView(colLayout);
				for (int j=0; 3>j; j++ ) {
					// The top-left corner cell is split diagonally: "Boost" sits at the bottom
					// left and "LV" at the top right, as headers for the rows and the columns.
					if(i == 0 && j == 0) {
						itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(tableRowHeights[j]));

						LinearLayout itemLayout = new LinearLayout(context);
						itemLayout.setLayoutParams(itemParams);
						colLayout.addView(itemLayout);

						itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						itemParams.leftMargin = AppUtils.scaleWidth(30);
						itemParams.bottomMargin = AppUtils.scaleWidth(20);
						TextView item = new TextView(context);
						item.setLayoutParams(itemParams);
						item.setText(content[i][j]);
						item.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
						item.setTextColor(0xff4f4f4f);
						item.setGravity(Gravity.LEFT|Gravity.BOTTOM);
						item.setTypeface(appState.typeface);
						itemLayout.addView(item);

						itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						itemParams.rightMargin = AppUtils.scaleWidth(30);
						itemParams.topMargin = AppUtils.scaleWidth(20);
						TextView levelLabel = new TextView(context);
						levelLabel.setLayoutParams(itemParams);
						levelLabel.setText("LV");
						levelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
						levelLabel.setTextColor(0xff4f4f4f);
						levelLabel.setGravity(Gravity.RIGHT|Gravity.TOP);
						levelLabel.setTypeface(appState.typeface);
						itemLayout.addView(levelLabel);
					} else {
						// Every other cell is one text view as tall as its row, with 30-unit side
						// margins.
						itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(tableRowHeights[j]));
						itemParams.leftMargin = AppUtils.scaleWidth(30);
						itemParams.rightMargin = AppUtils.scaleWidth(30);
						TextView item = new TextView(context);
						item.setLayoutParams(itemParams);
						item.setText(content[i][j]);
						item.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
						item.setTextColor(0xff4f4f4f);

						// The first column holds row names and is left-aligned; the value columns
						// are centred.
						if(i == 0)
							item.setGravity(Gravity.CENTER_VERTICAL);
						else
							item.setGravity(Gravity.CENTER);
						// Only the next-level percentages are green. The header row (j == 0) and
						// the current-level column stay grey.
						if(i > 1 && j > 0) {
							item.setTextColor(0xff78c600);
						}
						item.setTypeface(appState.typeface);

						colLayout.addView(item);
					}
				}
			}

			// Statistics title, 200 units tall, placed below the boosters table.
			paramsStatusTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
			paramsStatusTitle.leftMargin = AppUtils.scaleWidth(46);
			paramsStatusTitle.topMargin = AppUtils.scaleWidth(30);
			TextView txtTitleStatistics = new TextView(context);
			txtTitleStatistics.setLayoutParams(paramsStatusTitle);
			txtTitleStatistics.setText(context.getString(R.string.statistics));
			txtTitleStatistics.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(78));
			txtTitleStatistics.setTextColor(ContextCompat.getColor(context,R.color.color_black));
			txtTitleStatistics.setGravity(Gravity.CENTER_VERTICAL);
			txtTitleStatistics.setTypeface(appState.typeface);
			bodyLayout.addView(txtTitleStatistics);

			// 450 units tall to fit exactly three 150-unit statistic rows.
			paramsStatics = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1110), AppUtils.scaleWidth(450));
			LinearLayout staticsLayout = new LinearLayout(context);
			staticsLayout.setLayoutParams(paramsStatics);
			staticsLayout.setBackgroundResource(R.drawable.profile_statics_bg);
			staticsLayout.setOrientation(LinearLayout.VERTICAL);
			bodyLayout.addView(staticsLayout);

			// Ranks up to 100 show as a comma-formatted number; larger ranks show the description
			// text instead. For example, rank 7 shows as a number, while rank 250 shows its
			// description.
			String rank = appState.currentUser.getRankInfo().getInt("rank") <= 100?
					AppUtils.formatNumberWithCommas(appState.currentUser.getRankInfo().getString("rank")) :
					appState.currentUser.getRankInfo().getString("description");

			String[] stats = {context.getString(R.string.current_ticket), context.getString(R.string.profile_total_ticket), context.getString(R.string.rank)};
			// Ticket counts are turned into strings by plain concatenation, so unlike the rank
			// they get no comma grouping.
			String[] data = {""+appState.currentUser.getCurrentTicket(), ""+appState.currentUser.getTotalTicket(), rank};

			// Each row has a fixed 404-unit label followed by a value that fills the rest. Ticket
			// values are red; the rank is grey.
			for (int k=0; 3>k; k++) {
				paramsStatics = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(150));

				LinearLayout staticsLabelLayout = new LinearLayout(context);
				staticsLabelLayout.setLayoutParams(paramsStatics);
				staticsLayout.addView(staticsLabelLayout);

				params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(404), LinearLayout.LayoutParams.MATCH_PARENT);
				params.leftMargin = AppUtils.scaleWidth(30);
				TextView txtLabel = new TextView(context);
				txtLabel.setLayoutParams(params);
				txtLabel.setText(stats[k]);
				txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
				txtLabel.setTextColor(0xff4f4f4f);
				txtLabel.setGravity(Gravity.CENTER_VERTICAL);
				txtLabel.setTypeface(appState.typeface);
				staticsLabelLayout.addView(txtLabel);
				if(k < 2) {
					params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					TextView txtData = new TextView(context);
					txtData.setLayoutParams(params);
					txtData.setText(data[k]);
					txtData.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
					txtData.setTextColor(0xffc02a31);
					txtData.setGravity(Gravity.CENTER);
					txtData.setTypeface(appState.typeface);
					staticsLabelLayout.addView(txtData);
				} else {
					// The rank text wraps its content inside a centred container that fills the
					// remaining width, so longer description text stays centred.
					params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

					LinearLayout rangeLayout = new LinearLayout(context);
					rangeLayout.setLayoutParams(params);
					rangeLayout.setGravity(Gravity.CENTER);
					staticsLabelLayout.addView(rangeLayout);

					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView txtData = new TextView(context);
					txtData.setLayoutParams(params);
					txtData.setText(data[k]);
					txtData.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
					txtData.setTextColor(0xff4f4f4f);
					txtData.setGravity(Gravity.CENTER);
					txtData.setTypeface(appState.typeface);
					rangeLayout.addView(txtData);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return rootLayout;
	}

	/**
	 * Builds the hidden picker: a dimmed full-screen layer with a white sheet at the bottom
	 * holding album, camera and cancel buttons. The caller adds the returned view over the
	 * profile; showPicker() reveals it.
	 */
	public RelativeLayout createPickerOverlay() {
		rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pickerOverlay = new RelativeLayout(context);

		pickerOverlay.setLayoutParams(rootParams);
		// Alpha 0x99 dims the profile behind the sheet.
		pickerOverlay.setBackgroundColor(0x99000000);

		// 배경 클릭은 소비만 하고 아무 동작도 하지 않음
		pickerOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Hidden until showPicker(); hidePicker() sets it back to INVISIBLE when the exit
		// animation ends.
		pickerOverlay.setVisibility(View.INVISIBLE);

		rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(958));
		// The sheet is 958 width-scaled units tall. The top margin puts its bottom edge at
		// scaleHeight(2208), which places it against the bottom of the design height.
		rootParams.topMargin = AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(958);
		pickerPanel = new LinearLayout(context);
		pickerPanel.setLayoutParams(rootParams);
		pickerPanel.setBackgroundColor(0xffffffff);
		pickerPanel.setOrientation(LinearLayout.VERTICAL);
		pickerOverlay.addView(pickerPanel);

		// First button has a 70-unit top gap; the next two use 40.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		params.leftMargin = AppUtils.scaleWidth(66);
		params.topMargin = AppUtils.scaleWidth(70);
		params.rightMargin = AppUtils.scaleWidth(66);
		Button btn = new Button(context);
		btn.setLayoutParams(params);
		btn.setTextColor(ContextCompat.getColor(context,R.color.color_brown));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
		btn.setTypeface(appState.typeface);
		btn.setBackgroundResource(R.drawable.btn_yellow);
		btn.setText(context.getString(R.string.choose_album));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// The sheet starts sliding out before the activity's image picker is launched.
				hidePicker();
				((ProfileActivity) context).pickImage();
			}
		});
		pickerPanel.addView(btn);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		params.leftMargin = AppUtils.scaleWidth(66);
		params.topMargin = AppUtils.scaleWidth(40);
		params.rightMargin = AppUtils.scaleWidth(66);
		btn = new Button(context);
		btn.setLayoutParams(params);
		btn.setTextColor(ContextCompat.getColor(context,R.color.color_brown));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
		btn.setTypeface(appState.typeface);
		btn.setBackgroundResource(R.drawable.btn_yellow);
		btn.setText(context.getString(R.string.take_picture));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// Same order as the album button, but the activity's camera capture is started
				// instead.
				hidePicker();
				((ProfileActivity) context).captureImage();
			}
		});
		pickerPanel.addView(btn);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		params.leftMargin = AppUtils.scaleWidth(66);
		params.topMargin = AppUtils.scaleWidth(40);
		params.rightMargin = AppUtils.scaleWidth(66);
		btn = new Button(context);
		btn.setLayoutParams(params);
		btn.setTextColor(0xffffffff);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
		btn.setTypeface(appState.typeface);
		btn.setBackgroundResource(R.drawable.btn_red);
		btn.setText(context.getString(R.string.cancel));
		// Cancel only plays the sound and slides the sheet away.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				hidePicker();
			}
		});
		pickerPanel.addView(btn);

		return pickerOverlay;
	}

	/**
	 * Re-reads the user's profile image URL and loads it into the existing avatar view.
	 * buildView() must have run first, so that avatarView is set.
	 */
	public void refreshAvatar() {
		avatarView.setImageURI(Uri.parse(appState.currentUser.getProfileImageUrl()));
	}

	/**
	 * Slides the sheet down with the exit animation. The overlay stays visible until the animation
	 * ends, so the dimmed layer keeps blocking taps while the sheet moves.
	 */
	private void hidePicker() {
		Animation layerRemoveAnim = AnimationUtils.loadAnimation(context, R.anim.exit_to_bottom);
		layerRemoveAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding only here, after the animation, keeps the sheet drawn for the whole
				// slide; hiding it earlier would cut the animation off.
				pickerOverlay.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		pickerPanel.startAnimation(layerRemoveAnim);
	}

	/**
	 * Creates a new dialog on each call and fills the main_layout of the shared dialog layout with
	 * a title bar, two boost descriptions from string resources, and an OK button.
	 */
	public void showBoostDialog() {
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);
		// Resizes the layout's container to 1078×1170 units.
		params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(1170));

		LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
		mainLayout.setLayoutParams(params);
		mainLayout.setBackgroundColor(0xffffffff);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

		params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setLayoutParams(params);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundResource(R.drawable.popup_title_bg);
		mainLayout.addView(titleBar);

		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(params);
		titleText.setText(context.getString(R.string.level_boosters));
		titleText.setTextColor(ContextCompat.getColor(context,R.color.color_brown));
		titleText.setTypeface(appState.typeface);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		titleBar.addView(titleText);


		// Weight 1 gives the text block the height between the title bar and the OK button;
		// centre-vertical gravity keeps the four text views in the middle of it.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		params.leftMargin = AppUtils.scaleWidth(68);
		params.rightMargin = AppUtils.scaleWidth(68);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(params);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainLayout.addView(contentLayout);


		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView txtXpBoostTitle = new TextView(context);
		txtXpBoostTitle.setLayoutParams(params);
		txtXpBoostTitle.setText(context.getString(R.string.xp_boost));
		txtXpBoostTitle.setTextColor(ContextCompat.getColor(context,R.color.color_red));
		txtXpBoostTitle.setTypeface(appState.typeface);
		txtXpBoostTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtXpBoostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		contentLayout.addView(txtXpBoostTitle);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = AppUtils.scaleWidth(10);
		params.bottomMargin = AppUtils.scaleWidth(66);
		TextView txtXpBoostInfo = new TextView(context);
		txtXpBoostInfo.setLayoutParams(params);
		txtXpBoostInfo.setText(context.getString(R.string.level_boost_info));
		txtXpBoostInfo.setTextColor(ContextCompat.getColor(context,R.color.color_black));
		txtXpBoostInfo.setTypeface(appState.typeface);
		txtXpBoostInfo.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtXpBoostInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
		contentLayout.addView(txtXpBoostInfo);


		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView txtTicketBoostTitle = new TextView(context);
		txtTicketBoostTitle.setLayoutParams(params);
		txtTicketBoostTitle.setText(context.getString(R.string.ticket_boost));
		txtTicketBoostTitle.setTextColor(ContextCompat.getColor(context,R.color.color_red));
		txtTicketBoostTitle.setTypeface(appState.typeface);
		txtTicketBoostTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtTicketBoostTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		contentLayout.addView(txtTicketBoostTitle);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = AppUtils.scaleWidth(10);
		TextView txtTicketBoostInfo = new TextView(context);
		txtTicketBoostInfo.setLayoutParams(params);
		txtTicketBoostInfo.setText(context.getString(R.string.ticket_boost_info));
		txtTicketBoostInfo.setTextColor(ContextCompat.getColor(context,R.color.color_black));
		txtTicketBoostInfo.setTypeface(appState.typeface);
		txtTicketBoostInfo.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		txtTicketBoostInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
		contentLayout.addView(txtTicketBoostInfo);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
		params.leftMargin = AppUtils.scaleWidth(78);
		params.rightMargin = AppUtils.scaleWidth(78);
		params.bottomMargin = AppUtils.scaleWidth(60);
		params.topMargin = AppUtils.scaleWidth(50);
		Button btnOK = new Button(context);
		btnOK.setLayoutParams(params);
		btnOK.setText(context.getString(R.string.ok));
		btnOK.setTextColor(0xffffffff);
		btnOK.setTypeface(appState.typeface);
		btnOK.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		btnOK.setBackgroundResource(R.drawable.btn_green);
		// OK only dismisses this dialog; nothing else on the screen changes.
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				dialog.dismiss();
			}
		});
		mainLayout.addView(btnOK);

		// Any exception thrown by show() is swallowed, and the dialog then does not appear.
		try{
			dialog.show();
		} catch(Exception e) {

		}
	}

	/**
	 * Makes the dim layer visible first, then slides the sheet up from the bottom. Calling it
	 * again restarts the enter animation on the same sheet.
	 */
	public void showPicker() {
		pickerOverlay.setVisibility(View.VISIBLE);
		Animation layerAppearAnim = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom);
		pickerPanel.startAnimation(layerAppearAnim);
	}
}
