/*
 * Builds, in code, a sound settings screen: a title bar with a back button, then a music row and
 * an effects row, each with a speaker icon, a slider from 0 to 100 and a divider below. Each
 * slider starts from the volume held in the shared AppState. On every change, it writes the new
 * value back to that state and to saved preferences, committing at once. Only the music slider
 * also sets the level on the running music player, when one exists. The context must be a
 * SoundActivity, whose inflater builds the sliders and whose finish closes the screen.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SoundActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SoundSettingsView {
	private Context context;
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams linearParams;
	
	private LinearLayout rootLayout;
	
	private AppState settings = AppState.getInstance();
	
	public SoundSettingsView(Context context) {
		this.context = context;
	}
	
	public LinearLayout buildView() {
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xffebebeb);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setLayoutParams(linearParams);
		titleBar.setBackgroundResource(R.drawable.title_bg_default);
		
		rootLayout.addView(titleBar);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		
		Button backButton = new Button(context);
		backButton.setLayoutParams(linearParams);
		backButton.setBackgroundResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casting to SoundActivity means a host of any other type throws
				// ClassCastException on tap.
				AppUtils.playButtonEffect(context, v);
				((SoundActivity) context).finish();
			}
		});
		
		titleBar.addView(backButton);
		
		// title
		linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// 150 is the back button's 50 margin plus 100 width, which centres the title on the full
		// bar.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.sound));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_brown));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		titleText.setTypeface(settings.typeface);
		
		titleBar.addView(titleText);
		
		//BGM Title
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.topMargin = AppUtils.scaleWidth(64);
		
		TextView bgmTitle = new TextView(context);
		bgmTitle.setLayoutParams(linearParams);
		bgmTitle.setText(context.getString(R.string.bgm));
		bgmTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		bgmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		bgmTitle.setTypeface(settings.typeface);
		
		rootLayout.addView(bgmTitle);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(286));
		
		LinearLayout bgmVolumeLayout = new LinearLayout(context);
		bgmVolumeLayout.setLayoutParams(linearParams);
		bgmVolumeLayout.setGravity(Gravity.CENTER_VERTICAL);
		// Only left padding is set; the slider's 40-unit right margin gives the gap on the right.
		bgmVolumeLayout.setPadding(AppUtils.scaleWidth(78), 0, 0, 0);
		bgmVolumeLayout.setClipChildren(false);
		
		// Lets children draw past their bounds, so the 68-unit round thumb is not cut where it
		// meets the edge of its row.
		rootLayout.setClipChildren(false);
		
		rootLayout.addView(bgmVolumeLayout);
		
		// icon
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		
		ImageView bgmImageView = new ImageView(context);
		bgmImageView.setLayoutParams(linearParams);
		bgmImageView.setScaleType(ScaleType.FIT_XY);
		bgmImageView.setImageResource(R.drawable.speaker_icon);
		
		bgmVolumeLayout.addView(bgmImageView);
		
		// seek bar
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(100));
		linearParams.rightMargin = AppUtils.scaleWidth(40);
		
		// Inflating with a null root drops any layout params from the XML root, which is why
		// setLayoutParams follows straight after.
		SeekBar bgmSeekBar = (SeekBar) ((SoundActivity) context).getLayoutInflater().inflate(R.layout.sound_seek_bar, null);
		bgmSeekBar.setLayoutParams(linearParams);
		// The stored volume is a 0 to 1 float mapped onto 0 to 100, so 0.75 gives 75. Rounded, as
		// progress*0.01f is stored slightly below the step (40 comes back as 39.99998).
		bgmSeekBar.setProgress(Math.round(settings.volumes.getBgmVolume()*100));
		bgmSeekBar.setMax(100);
		bgmSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress));
		
		ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
		thumb.setIntrinsicHeight(AppUtils.scaleWidth(68));
		thumb.setIntrinsicWidth(AppUtils.scaleWidth(68));

		thumb.getPaint().setColor(0xff474747);
		bgmSeekBar.setThumb(thumb);
		// The listener is attached after the initial setProgress, so loading the stored value does
		// not trigger a write back to preferences.
		bgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 75 becomes 0.75. The in-memory volume and the saved BgmVolume
				// preference get the same value, and commit writes on every step of a drag,
				// whether or not the user moved it.
				settings.volumes.setBgmVolume(progress*0.01f);
				settings.prefsEditor.putFloat("BgmVolume", progress*0.01f);
				settings.prefsEditor.commit();
				
				// Applies the level to both channels of the player at once; with no player, only
				// the stored value changes.
				if (settings.bgmPlayer != null) {
					settings.bgmPlayer.setVolume(settings.volumes.getBgmVolume(), settings.volumes.getBgmVolume());
				}
			}
		});
		
		bgmVolumeLayout.addView(bgmSeekBar);
		
		// divider
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
		
		TextView divider = new TextView(context);
		divider.setLayoutParams(linearParams);
		// A thin bar 4 units high separates the music row from the effects section.
		divider.setBackgroundColor(0xffDFDFDF);
		
		rootLayout.addView(divider);
		
		// FX title
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.topMargin = AppUtils.scaleWidth(64);
		
		TextView fxTitle = new TextView(context);
		fxTitle.setLayoutParams(linearParams);
		fxTitle.setText(context.getString(R.string.fx));
		fxTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		fxTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		fxTitle.setTypeface(settings.typeface);
		
		rootLayout.addView(fxTitle);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(286));
		
		LinearLayout fxVolumeLayout = new LinearLayout(context);
		fxVolumeLayout.setLayoutParams(linearParams);
		fxVolumeLayout.setGravity(Gravity.CENTER_VERTICAL);
		fxVolumeLayout.setPadding(AppUtils.scaleWidth(78), 0, 0, 0);
		fxVolumeLayout.setClipChildren(false);
		
		rootLayout.addView(fxVolumeLayout);
		
		// icon
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		
		ImageView fxImageView = new ImageView(context);
		fxImageView.setLayoutParams(linearParams);
		fxImageView.setScaleType(ScaleType.FIT_XY);
		fxImageView.setImageResource(R.drawable.speaker_icon);
		
		fxVolumeLayout.addView(fxImageView);
		
		// seek bar
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(100));
		linearParams.rightMargin = AppUtils.scaleWidth(40);
		
		// Built the same way as the music slider, so the same null-root inflation and host cast
		// apply.
		SeekBar fxSeekBar = (SeekBar) ((SoundActivity) context).getLayoutInflater().inflate(R.layout.sound_seek_bar, null);
		fxSeekBar.setLayoutParams(linearParams);
		// Same 0 to 100 mapping as the music slider, rounding the stored float: 0.5 gives 50.
		fxSeekBar.setProgress(Math.round(settings.volumes.getFxVolume()*100));
		fxSeekBar.setMax(100);
		fxSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_progress));
		
		ShapeDrawable thumb2 = new ShapeDrawable(new OvalShape());
		thumb2.setIntrinsicHeight(AppUtils.scaleWidth(68));
		thumb2.setIntrinsicWidth(AppUtils.scaleWidth(68));

		thumb2.getPaint().setColor(0xff474747);
		fxSeekBar.setThumb(thumb2);
		// As with the music slider, attaching this after setProgress keeps the initial load from
		// writing to preferences.
		fxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same 0.01 scaling, so 30 gives 0.3; nothing is played or adjusted here, and only
				// the stored level and the FxVolume preference change.
				settings.volumes.setFxVolume(progress*0.01f);
				
				settings.prefsEditor.putFloat("FxVolume", progress*0.01f);
				settings.prefsEditor.commit();
			}
		});
		
		fxVolumeLayout.addView(fxSeekBar);
		
		// divider
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
		
		TextView divider2 = new TextView(context);
		divider2.setLayoutParams(linearParams);
		divider2.setBackgroundColor(0xffDFDFDF);
		
		// Closes the effects row; the root returned below holds the title bar, two rows and two
		// dividers, in that order.
		rootLayout.addView(divider2);
		
		return rootLayout;
	}
}
