/*
 * Builds the language-picker screen in code, together with the confirmation dialog that applies a
 * choice through the hosting LanguageActivity. createView works out which entry of
 * AppUtils.locales matches the current configuration's language and then lays out one tappable row
 * per language, with that row shown in white. Tapping another row opens showLanguageDialog with
 * that row's index, and the dialog's OK button passes the index to selectLanguage on the activity.
 * Tapping the current row only plays AppUtils.playWrongEffect. The Context given to the
 * constructor must be a LanguageActivity, since the back and OK handlers cast it.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.LanguageActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.Locale;

public class LanguageView {
	private Context context;
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	private AppState appConfig = AppState.getInstance();
	private LinearLayout rootLayout;
	/**
	 * One label per row, indexed by row number. The click handler picks the label that receives
	 * the sound effect from here. Its length of 7 sets how many rows are built, and the languages
	 * array must have at least that many entries.
	 */
	private TextView[] textViews = new TextView[7];
	
	public LanguageView(Context context){
		this.context = context;
	}
	
	/**
	 * Returns a new root on each call and replaces rootLayout. Rebuilding it also refills
	 * textViews with new labels.
	 */
	public LinearLayout createView(){
		/*------------------------------
	          BACKGROUND LAYOUT
			------------------------------ */
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xffebebeb);
		
		/*------------------------------
	           TITLE LAYOUT
			------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		LinearLayout title_layout = new LinearLayout(context);
		title_layout.setLayoutParams(linearParams);
		title_layout.setBackgroundResource(R.drawable.title_bg_default);
		rootLayout.addView(title_layout);
		
		/*------------------------------
	           BACK BUTTON
			------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		Button back_btn = new Button(context);
		back_btn.setLayoutParams(linearParams);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((LanguageActivity)context).finish();
			}
		});
		title_layout.addView(back_btn);
		
		/*------------------------------
	           BACK TITLE
			------------------------------ */
		linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// The back button's 50 margin plus 100 width equals this 150 right margin, so the centred
		// title sits in the middle of the bar.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		TextView back_title = new TextView(context);
		back_title.setLayoutParams(linearParams);
		back_title.setText(context.getString(R.string.language));
		back_title.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		back_title.setGravity(Gravity.CENTER);
		back_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		back_title.setTypeface(appConfig.typeface);
		title_layout.addView(back_title);
		
		/*------------------------------
			   CONTENTS LAYOUT
			------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
		// A height of 0 with weight 1 gives the list whatever the 219-high title bar leaves, so
		// the rows scroll under a fixed bar.
		ScrollView contents_scroll = new ScrollView(context);
		contents_scroll.setLayoutParams(linearParams);
		rootLayout.addView(contents_scroll);
		
		/*------------------------------
			   INTERNAL CONTENTS LAYOUT
			------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout contents_layout = new LinearLayout(context);
		contents_layout.setLayoutParams(linearParams);
		contents_layout.setOrientation(LinearLayout.VERTICAL);
		contents_scroll.addView(contents_layout);
		
		// init_language is an index into AppUtils.locales. Every entry whose language code equals
		// the configuration's language is recorded, so the last match wins. If nothing matches it
		// stays 0 and the first row is treated as current.
		int init_language = 0;
		for (int i = 0; AppUtils.locales.length > i; i++) {
			Locale locale = context.getResources().getConfiguration().locale;
			if(AppUtils.locales[i].getLanguage().equals(locale.getLanguage())){
				init_language = i;
			}
		}
		
		// Labels in row order. Row i is later passed on as language index i, so this order must
		// follow the order of AppUtils.locales.
		String[] languages = {context.getString(R.string.lan_en), context.getString(R.string.lan_sp),context.getString(R.string.lan_hi),
				context.getString(R.string.lan_kr),context.getString(R.string.lan_sim_ch),context.getString(R.string.lan_tr_ch),context.getString(R.string.lan_jp)};
				
		for(int i=0; textViews.length > i ; i++){
			/*------------------------------
				   LANGUAGE ITEM LAYOUT
			------------------------------ */	
			linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(210));
			LinearLayout apps_layout = new LinearLayout(context);
			apps_layout.setLayoutParams(linearParams);
			// The row's id is its index, and the listener reads it back from the clicked view
			// rather than capturing the loop counter.
			apps_layout.setId(i);
			// Copied into a final local so the anonymous listener can capture it; every row
			// compares against the same value.
			final int current_lan = init_language;
			apps_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, if the configuration's language matches index 2, tapping row 4
					// opens the dialog for index 4, while tapping row 2 plays the wrong effect and
					// changes nothing.
					if(v.getId() != current_lan){
						AppUtils.playButtonEffect(context, textViews[v.getId()]);
						showLanguageDialog(v.getId());	
					}else{
						AppUtils.playWrongEffect(context, textViews[v.getId()]);
					}
				}
			});
			// Only the current language's row gets a white background; the others match the grey
			// screen background.
			if(i != init_language){
				apps_layout.setBackgroundColor(0xffebebeb);
			}else{
				apps_layout.setBackgroundColor(0xffffffff);
			}
			contents_layout.addView(apps_layout);
			
			/*------------------------------
				     LANGUAGE ITEM TEXT
			------------------------------ */	
			linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			linearParams.leftMargin = AppUtils.scaleWidth(66);
			linearParams.rightMargin = AppUtils.scaleWidth(66);
			textViews[i] = new TextView(context);
			textViews[i].setLayoutParams(linearParams);
			textViews[i].setText(languages[i]);
			textViews[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
			textViews[i].setGravity(Gravity.CENTER_VERTICAL);
			textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
			textViews[i].setTypeface(appConfig.typeface);
			apps_layout.addView(textViews[i]);
			
			/*------------------------------
				    LINE
			------------------------------ */
			linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
			// A 4-high TextView with only a background acts as a divider. It is added to the
			// column after each row, not inside the row.
			TextView line_text = new TextView(context);
			line_text.setLayoutParams(linearParams);
			line_text.setBackgroundColor(0xffdfdfdf);
			contents_layout.addView(line_text);
			
		}
	    
	    return rootLayout;
	}
	
	/**
	 * This dialog keeps the default cancelable setting, so back closes it just like the close
	 * button. Nothing is applied unless OK is pressed. language_index is final so the OK listener
	 * can pass it on.
	 */
	public void showLanguageDialog(final int language_index){
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(870));
		
		LinearLayout main_layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
		main_layout.setLayoutParams(linearParams);
		main_layout.setBackgroundColor(0xffffffff);
		main_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setBackgroundResource(R.drawable.popup_contents_bg);
		
		/*------------------------------
	         TITLE LAYOUT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
		LinearLayout title_layout = new LinearLayout(context);
		title_layout.setLayoutParams(linearParams);
		title_layout.setOrientation(LinearLayout.HORIZONTAL);
		title_layout.setGravity(Gravity.CENTER_VERTICAL);
		main_layout.addView(title_layout);
		
		/*------------------------------
	         TITLE TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
		// A left margin of 130 matches the close button's 80 width plus 50 margin, which keeps the
		// centred title in the middle of the bar.
		linearParams.leftMargin = AppUtils.scaleWidth(130);
		TextView title_text = new TextView(context);
		title_text.setLayoutParams(linearParams);
		title_text.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		title_text.setTypeface(appConfig.typeface);
		title_text.setGravity(Gravity.CENTER);
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		title_layout.addView(title_text);
		
		
		/*------------------------------
	         CLOSE BUTTON
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
		linearParams.rightMargin = AppUtils.scaleWidth(50);
		Button close_btn = new Button(context);
		close_btn.setLayoutParams(linearParams);
		close_btn.setBackgroundResource(R.drawable.popup_close_btn_gray);
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				dialog.dismiss();
				
			}
		});
		title_layout.addView(close_btn);
		
		/*------------------------------
	         CONTENTS TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.topMargin = AppUtils.scaleWidth(50);
		TextView contents_text = new TextView(context);
		contents_text.setLayoutParams(linearParams);
		contents_text.setText(context.getString(R.string.change_language_msg));
		contents_text.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		contents_text.setTypeface(appConfig.typeface);
		contents_text.setGravity(Gravity.CENTER);
		contents_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
		
		
		/*------------------------------
	         PROMPT TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.topMargin = AppUtils.scaleWidth(50);
		TextView prompt_text = new TextView(context);
		prompt_text.setLayoutParams(linearParams);
		prompt_text.setText(context.getString(R.string.change_language_msg));
		prompt_text.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		prompt_text.setTypeface(appConfig.typeface);
		prompt_text.setGravity(Gravity.CENTER);
		prompt_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		main_layout.addView(prompt_text);
		
		/*------------------------------
	         BUTTON
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
		linearParams.leftMargin = AppUtils.scaleWidth(78);
		linearParams.rightMargin = AppUtils.scaleWidth(78);
		linearParams.bottomMargin = AppUtils.scaleWidth(60);
		linearParams.topMargin = AppUtils.scaleWidth(80);
		Button change_button = new Button(context);
		change_button.setLayoutParams(linearParams);
		change_button.setText(context.getString(R.string.ok));
		change_button.setTextColor(0xffffffff);
		change_button.setTypeface(appConfig.typeface);
		change_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		change_button.setBackgroundResource(R.drawable.btn_green);
		change_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The language is applied through the activity before the toast text is looked up.
				// R.string.changed_language is therefore read after selectLanguage returns, and
				// the dialog is dismissed last.
				AppUtils.playButtonEffect(context, v);
				((LanguageActivity)context).selectLanguage(language_index);
				AppUtils.showToast(context, context.getString(R.string.changed_language));
				dialog.dismiss();
				
				
			}
		});
		main_layout.addView(change_button);
				
		// Any exception from show is caught and dropped, so the method returns normally and in
		// that case no dialog appears.
		try {
			dialog.show();
		} catch (Exception e) {
		}
		
	}
}
