/*
 * Builds the invite-code screen entirely in code, plus a modal that reports tickets gained, and
 * hands every user action to the hosting InviteCodeActivity. createView assembles a vertical tree:
 * a fixed-height title bar with a back button, then a scrolling column that holds the friend-code
 * field, a submit button, explanatory texts, the user's own code and a share/copy row. Each button
 * handler first plays AppUtils.playButtonEffect and then calls into the activity. The Context
 * given to the constructor must therefore be an InviteCodeActivity, or a click fails with a
 * ClassCastException. showTicketDialog does not depend on createView and can be called on its own.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.InviteCodeActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

/**
 * The two layout-parameter fields are reused as scratch slots. Each section assigns a fresh
 * instance before setting sizes and margins, because a view keeps the params object it was given,
 * and editing a shared object would also move views laid out earlier.
 */
public class InviteCodeView {
	private Context context;
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout rootLayout;
	/**
	 * Read once when the object is built. It supplies the typeface for every text view and the
	 * inviteCode shown on screen.
	 */
	private AppState appConfig = AppState.getInstance();
	
	public InviteCodeView(Context context){
		this.context = context;
	}

	/**
	 * Builds and returns a new root on each call and replaces rootLayout; the caller must attach
	 * it. Text sizes use COMPLEX_UNIT_PX with values passed through AppUtils.scaleWidth, so font
	 * sizes are scaled the same way as the widths and margins.
	 */
	public LinearLayout createView(int language_index){
		/*------------------------------
	          BACKGROUND LAYOUT
			------------------------------ */
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The root fills both axes and stacks the title bar above the scroll area.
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
				// Back only plays the effect and finishes the activity; nothing typed in the field
				// is kept.
				AppUtils.playButtonEffect(context, v);
				((InviteCodeActivity)context).finish();
			}
		});
		title_layout.addView(back_btn);
		
		/* ---------------------------------------
		 		BACK TITLE
		 --------------------------------------- */
		linearParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		// The back button's left margin of 50 plus its width of 100 equals this right margin of
		// 150. The weighted title is therefore inset equally on both sides, and its centred text
		// sits in the middle of the bar.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		TextView back_title = new TextView(context);
		back_title.setLayoutParams(linearParams);
		back_title.setText(context.getString(R.string.action_iv));
		back_title.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		back_title.setGravity(Gravity.CENTER);
		back_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		back_title.setTypeface(appConfig.typeface);
		title_layout.addView(back_title);
		
		/*------------------------------
			   	CONTENTS LAYOUT
				------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1);
		// A height of 0 with weight 1 gives the scroll area whatever height the 219-high title bar
		// leaves, so long content scrolls under a fixed bar.
		ScrollView contents_scroll = new ScrollView(context);
		contents_scroll.setLayoutParams(linearParams);
		rootLayout.addView(contents_scroll);
		
		/*------------------------------
			   	INTERNAL CONTENTS LAYOUT
				------------------------------ */
		LinearLayout contents_layout = new LinearLayout(context);
		contents_layout.setOrientation(LinearLayout.VERTICAL);
		contents_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// A ScrollView accepts a single child, so all content goes into this one vertical column.
		contents_scroll.addView(contents_layout);
		
		/*------------------------------
			   	ENTER FRIENDS CODE
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942), AppUtils.scaleWidth(165));
		linearParams.topMargin = AppUtils.scaleWidth(80);
		// Declared final so the submit listener can read and clear it. Single-line mode keeps the
		// entered code on one row.
		final EditText friends_code_text = new EditText(context);
		friends_code_text.setLayoutParams(linearParams);
		friends_code_text.setSingleLine(true);
		friends_code_text.setTypeface(appConfig.typeface);
		friends_code_text.setHint(context.getString(R.string.enter_friends_code));
		friends_code_text.setGravity(Gravity.CENTER_VERTICAL);
		contents_layout.addView(friends_code_text);
		
		/*------------------------------
			   	SUBMIT BUTTON
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(375), AppUtils.scaleWidth(165));
		linearParams.topMargin = AppUtils.scaleWidth(46);
		linearParams.bottomMargin = AppUtils.scaleWidth(66);
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		// Within the horizontally centred column, RIGHT gravity pushes this button to the right
		// edge, and the right margin of 150 insets it from there.
		linearParams.gravity = Gravity.RIGHT;
		Button submit_btn = new Button(context);
		submit_btn.setLayoutParams(linearParams);
		submit_btn.setBackgroundResource(R.drawable.btn_submit);
		submit_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed to submitInviteCode unchanged, including an empty string; no
				// trimming or check happens here.
				AppUtils.playButtonEffect(context, v);
				
				((InviteCodeActivity)context).submitInviteCode(friends_code_text.getText().toString());
				// The field is cleared right after the call, whatever submitInviteCode did with
				// the value, so a code has to be retyped to submit it again.
				friends_code_text.setText("");
			}
		});
		contents_layout.addView(submit_btn);
		
		/*------------------------------
			   	INVITE FRIENDS TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(70);
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		TextView invite_friends_text = new TextView(context);
		invite_friends_text.setLayoutParams(linearParams);
		invite_friends_text.setText(context.getString(R.string.invite_friends));
		invite_friends_text.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		invite_friends_text.setTypeface(appConfig.typeface);
		invite_friends_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(80));
		invite_friends_text.setGravity(Gravity.CENTER);
		contents_layout.addView(invite_friends_text);
		
		/*------------------------------
			   MY CODE TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(20);
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		TextView my_code_text = new TextView(context);
		my_code_text.setLayoutParams(linearParams);
		// The user's own code is the my_code string followed directly by appConfig.inviteCode, with
		// no separator added here.
		my_code_text.setText(context.getString(R.string.my_code) + appConfig.inviteCode);
		my_code_text.setTextColor(ContextCompat.getColor(context, R.color.color_red));
		my_code_text.setTypeface(appConfig.typeface);
		my_code_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		my_code_text.setGravity(Gravity.CENTER);
		contents_layout.addView(my_code_text);
		
		/*------------------------------
			   DESCRIPTION TEXT
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(20);
		linearParams.leftMargin = AppUtils.scaleWidth(150);
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		TextView desc_text = new TextView(context);
		desc_text.setLayoutParams(linearParams);
		// The numbers 400 and 1200 are fixed here rather than read from resources. The result is
		// receive, then " 400 ", then tickets_when, a blank line, and then "(" followed by
		// daily_limit, "1200" and the lowercased ticket string, closed by ")". Only the spaces
		// around 400 are added here, so any spacing around 1200 must come from the strings
		// themselves.
		desc_text.setText(context.getString(R.string.receive) + " 400 " +context.getString(R.string.tickets_when) + "\n\n(" +context.getString(R.string.daily_limit) + "1200" + context.getString(R.string.ticket).toLowerCase() + ")");
		desc_text.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
		desc_text.setTypeface(appConfig.typeface);
		desc_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		desc_text.setGravity(Gravity.CENTER);
		contents_layout.addView(desc_text);
		
		
		/*==================================
		 	 	SHARE LAYOUT
		 ==================================*/
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(215));
		// The row centres its children. Two 530-wide buttons plus the 40 gap between them total
		// 1100, and that block is centred in the row.
		linearParams.topMargin = AppUtils.scaleWidth(140);
		LinearLayout share_layout = new LinearLayout(context);
		share_layout.setLayoutParams(linearParams);
		share_layout.setGravity(Gravity.CENTER);
		share_layout.setOrientation(LinearLayout.HORIZONTAL);
		contents_layout.addView(share_layout);
		
		/*------------------------------
			SHARE BUTTON
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(530), LayoutParams.MATCH_PARENT);
		linearParams.rightMargin = AppUtils.scaleWidth(40);
		Button share_btn = new Button(context);
		share_btn.setLayoutParams(linearParams);
		share_btn.setBackgroundResource(R.drawable.btn_share_invite);
		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Share hands off to the activity's shareInviteCode once the click effect has
				// played.
				AppUtils.playButtonEffect(context, v);
				((InviteCodeActivity)context).shareInviteCode();
			}
			
		});
		share_layout.addView(share_btn);
		
		/*------------------------------
			COPY BUTTON
		------------------------------ */
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(530), LayoutParams.MATCH_PARENT);
		Button copy_btn = new Button(context);
		copy_btn.setLayoutParams(linearParams);
		// Unlike share, the copy button is styled with plain colours and its own text rather than
		// a drawable.
		copy_btn.setBackgroundColor(0xffffffff);
		copy_btn.setTextColor(0xff15c21d);
		copy_btn.setTypeface(appConfig.typeface);
		copy_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
		copy_btn.setText(context.getString(R.string.copy_to_clipboard));
		copy_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copy hands off to the activity's copyInviteCode once the click effect has
				// played.
				AppUtils.playButtonEffect(context, v);
				((InviteCodeActivity)context).copyInviteCode();
			}
		});
		share_layout.addView(copy_btn);
		
		
		// INVISIBLE, unlike GONE, keeps the share button's 530-wide slot and its 40 margin in the
		// row. Under a Chinese locale the copy button therefore stays where it was instead of
		// moving to the centre.
		if(AppUtils.isChineseLocale()){
			share_btn.setVisibility(Button.INVISIBLE);
		}
		
		return rootLayout;
		
	}
	
	/**
	 * The dialog is not cancelable, so back and outside taps do not close it; only OK dismisses
	 * it. It fills the main_layout of dialog_default, which must be a LinearLayout with that id,
	 * or the cast fails.
	 */
	public void showTicketDialog(int ticket){
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);
		dialog.setCancelable(false);
		
		// A fixed 1078 by 858 box with a 38 margin on each side.
		linearParams= new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(858));
		linearParams.leftMargin = AppUtils.scaleWidth(38);
		linearParams.rightMargin = AppUtils.scaleWidth(38);
		LinearLayout main_layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
		main_layout.setLayoutParams(linearParams);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		main_layout.setBackgroundResource(R.drawable.popup_contents_bg);
		
		/*------------------------------
		 	INVITE CODE TITLE
		 ------------------------------ */
		linearParams= new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
		TextView ticket_text = new TextView(context);
		ticket_text.setLayoutParams(linearParams);
		ticket_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppUtils.scaleWidth(54));
		ticket_text.setGravity(Gravity.CENTER);
		ticket_text.setTypeface(appConfig.typeface);
		ticket_text.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		ticket_text.setText(context.getString(R.string.invite_code_added));
		ticket_text.setBackgroundResource(R.drawable.popup_title_bg);
		main_layout.addView(ticket_text);
		
		/*------------------------------
		 	MIDDLE LAYOUT
		 ------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(330));
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		linearParams.topMargin = AppUtils.scaleWidth(70);
		// The faded icon is added before the text, so in this RelativeLayout the text is drawn on
		// top of it. The text fills the whole area and centres itself, which lays the label over
		// the icon.
		RelativeLayout middle_layout = new RelativeLayout(context);
		middle_layout.setLayoutParams(linearParams);
		middle_layout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
		main_layout.addView(middle_layout);
		
		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(230), AppUtils.scaleWidth(230));
		// A left margin of 419 plus the 230 width places the icon's centre at 534, close to the
		// middle of the 1078-wide box.
		relativeParams.leftMargin = AppUtils.scaleWidth(419);
		relativeParams.topMargin = AppUtils.scaleWidth(50);
		ImageView ticket_img = new ImageView(context);
		ticket_img.setLayoutParams(relativeParams);
		ticket_img.setScaleType(ScaleType.FIT_XY);
		ticket_img.setAlpha(0.3f);
		ticket_img.setImageResource(R.drawable.ticket_icon);
		middle_layout.addView(ticket_img);
		
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		TextView ticket_center = new TextView(context);
		ticket_center.setLayoutParams(relativeParams);
		ticket_center.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppUtils.scaleWidth(70));
		ticket_center.setGravity(Gravity.CENTER);
		// For ticket 400 this reads "+400 " followed by the ticket string. The plus sign is always
		// prefixed, so a negative value would show as "+-" followed by its digits.
		ticket_center.setText("+" + ticket + " " + context.getString(R.string.ticket));
		ticket_center.setTypeface(appConfig.typeface);
		ticket_center.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		middle_layout.addView(ticket_center);
		
		/*------------------------------
		 OK BUTTON
		 ------------------------------ */
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		Button ok_button = new Button(context);
		ok_button.setLayoutParams(linearParams);
		ok_button.setText(context.getString(R.string.ok));
		ok_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		ok_button.setTypeface(appConfig.typeface);
		ok_button.setTextColor(0xffffffff);
		ok_button.setBackgroundResource(R.drawable.btn_green);
		ok_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				dialog.dismiss();
			}
		});
		main_layout.addView(ok_button);
				
		// Any exception from show is caught and dropped, so the method returns normally and in
		// that case no dialog appears.
		try {
			dialog.show();
		} catch (Exception e) {
		}
		
	}

}
