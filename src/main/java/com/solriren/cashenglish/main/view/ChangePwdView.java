/*
 * Builds the change-password screen in code and passes what the user types to the hosting
 * ChangePwdActivity. buildView makes a vertical root with a title bar and a weighted content area,
 * then buildForm fills that area with the stored email, three masked password fields and a submit
 * button. The submit button's click hands the three raw strings to submitPassword on the activity.
 * createErrorView makes a separate notice view that starts hidden; showError fills and shows it
 * from an error code, and hideError or a tap on the notice hides it again. The context passed in
 * has to be a ChangePwdActivity, because the back and submit handlers cast it to one.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.ChangePwdActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class ChangePwdView {
	private AppState appState;
	private LinearLayout rootLayout;
	/**
	 * Scratch field reused for every child. Each block assigns a new LayoutParams object before
	 * using it, because a view keeps the instance it is given, and editing one shared instance
	 * would move views already added.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout formLayout;
	/**
	 * Reassigned by createErrorView as well. The root keeps the params object it was given in
	 * buildView, so that reassignment does not resize the root.
	 */
	private RelativeLayout.LayoutParams rootParams;
	/**
	 * Null until createErrorView runs. showError and hideError dereference it, so they must not be
	 * called before that.
	 */
	private TextView errorView;
	private Context context;
	
	public ChangePwdView(Context context) {
		// AppState supplies the shared typeface and the preferences that hold the stored email.
		this.appState = AppState.getInstance();
		this.context = context;
	}
	
	public LinearLayout buildView(){
		// RelativeLayout params, so the returned root is meant to sit inside a RelativeLayout
		// parent.
		this.rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		this.rootLayout = new LinearLayout(this.context);
		this.rootLayout.setLayoutParams(this.rootParams);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setBackgroundColor(0xffebebeb);
		
		// The title bar has a fixed scaled height of 219. The content area below it takes the rest
		// through its weight.
		this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		LinearLayout topLayout = new LinearLayout(this.context);
		topLayout.setLayoutParams(this.params);
		topLayout.setBackgroundResource(R.drawable.title_bg_default);
		this.rootLayout.addView(topLayout);
		
		Button backButton;
		{
			this.params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100),AppUtils.scaleWidth(100));
			this.params.leftMargin = AppUtils.scaleWidth(50);
			backButton = new Button(this.context);
			backButton.setLayoutParams(this.params);
			backButton.setBackgroundResource(R.drawable.back_btn);
			backButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Plays the click effect, then closes the activity. The cast throws
					// ClassCastException if the view was built with any other kind of context.
					AppUtils.playButtonEffect(context, v);
					((ChangePwdActivity)context).finish();
				}
			});
			topLayout.addView(backButton);
		}
		
		{
			this.params = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1.0f);
			// The title takes the width left after the back button. Its right margin of 150 equals
			// the back button's 50 margin plus its 100 width, so the centred text sits in the
			// middle of the whole bar rather than in the middle of the leftover space.
			this.params.rightMargin = AppUtils.scaleWidth(150);
			TextView titleView = new TextView(this.context);
			titleView.setLayoutParams(this.params);
			titleView.setText(this.context.getString(R.string.change_pwd));
			titleView.setTextColor(ActivityCompat.getColor(this.context, R.color.color_brown));
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
			titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
			topLayout.addView(titleView);
		}
		
		{
			// Zero height with weight 1 makes the content area fill all vertical space below the
			// title bar.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1f);
			LinearLayout contentLayout = new LinearLayout(this.context);
			contentLayout.setLayoutParams(this.params);
			contentLayout.setGravity(Gravity.CENTER);
			this.rootLayout.addView(contentLayout);
			
			buildForm(contentLayout);
		}
		return this.rootLayout;
	}
	
	private void buildForm(LinearLayout layout){
		// The form fills the content area, less 64 scaled units on each side.
		this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.params.leftMargin = AppUtils.scaleWidth(64);
		this.params.rightMargin = AppUtils.scaleWidth(64);
		this.formLayout = new LinearLayout(this.context);
		this.formLayout.setLayoutParams(this.params);
		this.formLayout.setOrientation(LinearLayout.VERTICAL);
		// Clipping is turned off on the form, its parent and the root so children can draw outside
		// their own bounds. A ViewGroup's setting governs its direct children, which is why each
		// level on the path is changed.
		this.formLayout.setClipChildren(false);
		layout.setClipChildren(false);
		this.rootLayout.setClipChildren(false);
		layout.addView(this.formLayout);
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.params.topMargin = AppUtils.scaleWidth(40);
			TextView emailView = new TextView(this.context);
			emailView.setLayoutParams(this.params);
			// Shows the email saved under the user-email preference, or an empty line when that
			// key is absent.
			emailView.setText(this.appState.prefs.getString("user-email", ""));
			emailView.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			emailView.setTypeface(this.appState.typeface);
			emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			this.formLayout.addView(emailView);
		}
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.params.topMargin = AppUtils.scaleWidth(110);
			TextView oldPwdLabel = new TextView(this.context);
			oldPwdLabel.setLayoutParams(this.params);
			oldPwdLabel.setText(this.context.getString(R.string.old_pwd));
			oldPwdLabel.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			oldPwdLabel.setTypeface(this.appState.typeface);
			oldPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			this.formLayout.addView(oldPwdLabel);
		}
		
		final EditText oldPwdInput;
		{
			// Fixed input height of 164 scaled units, with 20 units of side padding inside the
			// background drawable.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
			this.params.topMargin = AppUtils.scaleWidth(40);
			oldPwdInput = new EditText(this.context);
			oldPwdInput.setLayoutParams(this.params);
			oldPwdInput.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			oldPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			oldPwdInput.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
			oldPwdInput.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
			// The password variation tells the keyboard this is a password field. It sets a
			// monospace typeface, so the app's typeface is set after it. The transformation method
			// also masks the characters on screen.
			oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPwdInput.setTypeface(this.appState.typeface);
			oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			this.formLayout.addView(oldPwdInput);
		}				
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.params.topMargin = AppUtils.scaleWidth(70);
			TextView newPwdLabel = new TextView(this.context);
			newPwdLabel.setLayoutParams(this.params);
			newPwdLabel.setText(this.context.getString(R.string.new_pwd));
			newPwdLabel.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			newPwdLabel.setTypeface(this.appState.typeface);
			newPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			this.formLayout.addView(newPwdLabel);						
		}
		
		final EditText newPwdInput;
		{
			// Set up the same way as the old-password field, with the typeface applied after the
			// password input type.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
			this.params.topMargin = AppUtils.scaleWidth(40);
			newPwdInput = new EditText(this.context);
			newPwdInput.setLayoutParams(this.params);
			newPwdInput.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			newPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			newPwdInput.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
			newPwdInput.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
			newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			newPwdInput.setTypeface(this.appState.typeface);
			newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			this.formLayout.addView(newPwdInput);
		}				
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.params.topMargin = AppUtils.scaleWidth(70);
			TextView confirmPwdLabel = new TextView(this.context);
			confirmPwdLabel.setLayoutParams(this.params);
			confirmPwdLabel.setText(this.context.getString(R.string.confirm_pwd));
			confirmPwdLabel.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			confirmPwdLabel.setTypeface(this.appState.typeface);
			confirmPwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			this.formLayout.addView(confirmPwdLabel);
		}
		
		final EditText confirmPwdInput;
		{
			// Same construction as the other two password fields. The three inputs differ only in
			// the label above them.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
			this.params.topMargin = AppUtils.scaleWidth(40);
			confirmPwdInput = new EditText(this.context);
			confirmPwdInput.setLayoutParams(this.params);
			confirmPwdInput.setTextColor(ActivityCompat.getColor(this.context, R.color.color_black));
			confirmPwdInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
			confirmPwdInput.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
			confirmPwdInput.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
			confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPwdInput.setTypeface(this.appState.typeface);
			confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			this.formLayout.addView(confirmPwdInput);
		}
			
		{
			// An empty view with zero height and weight 1 takes the form's leftover height. This
			// pushes the submit button down to the bottom, above its 150-unit bottom margin.
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,1f);
			TextView emptyView = new TextView(this.context);
			emptyView.setLayoutParams(this.params);
			this.formLayout.addView(emptyView);
		}
		
		{
			this.params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(220));
			this.params.bottomMargin = AppUtils.scaleWidth(150);
			Button changePwdButton = new Button(this.context);
			changePwdButton.setLayoutParams(this.params);
			changePwdButton.setBackgroundResource(R.drawable.btn_green);
			changePwdButton.setText(this.context.getString(R.string.change_pwd));
			changePwdButton.setTextColor(Color.WHITE);
			changePwdButton.setTypeface(this.appState.typeface);
			changePwdButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
			changePwdButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					AppUtils.playButtonEffect(context, v);
					
					// Text is read at click time, so the values are whatever the fields hold when
					// the button is pressed. This view does not compare or validate them: empty
					// fields reach submitPassword as empty strings.
					String oldPwd = oldPwdInput.getText().toString();					
					String newPwd = newPwdInput.getText().toString();
					String confirmationPwd = confirmPwdInput.getText().toString();
					((ChangePwdActivity)context).submitPassword(oldPwd,newPwd,confirmationPwd);
				}
			});
			this.formLayout.addView(changePwdButton);
		}		
	}
	
	
	
	public TextView createErrorView(){
		// Params for a RelativeLayout parent: the returned view must be added to one before
		// showError can make it appear on screen.
		this.rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,AppUtils.scaleWidth(300));
		this.rootParams.topMargin = AppUtils.scaleWidth(40);
		this.rootParams.leftMargin = AppUtils.scaleWidth(90);
		this.rootParams.rightMargin = AppUtils.scaleWidth(90);
		this.errorView = new TextView(this.context);
		this.errorView.setLayoutParams(this.rootParams);
		this.errorView.setTextColor(Color.WHITE);
		this.errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
		this.errorView.setBackgroundResource(R.drawable.error_notice_bg);
		this.errorView.setTypeface(this.appState.typeface);
		this.errorView.setPadding(AppUtils.scaleWidth(40), AppUtils.scaleWidth(20), AppUtils.scaleWidth(40), AppUtils.scaleWidth(68));
		this.errorView.setGravity(Gravity.CENTER);
		// Starts hidden. Only showError makes it visible.
		this.errorView.setVisibility(View.GONE);
		// Tapping the notice dismisses it through hideError.
		this.errorView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hideError();
			}		
		});
		return this.errorView;
	}
	
	/**
	 * Maps an error code to a message. -1 gives error_default0; 0, 1 and 4 give error_pwd0,
	 * error_pwd1 and error_pwd2; 2 and 3 both give error_default1. For example, showError(4) sets
	 * error_pwd2 and shows the notice. Any other code keeps whatever text the view already had,
	 * yet still makes it visible.
	 */
	public void showError(int errorCode){
		switch(errorCode){
		case -1:
			this.errorView.setText(this.context.getString(R.string.error_default0));
			break;
		case 0:
			this.errorView.setText(this.context.getString(R.string.error_pwd0));
			break;			
		case 1:
			this.errorView.setText(this.context.getString(R.string.error_pwd1));
			break;
		case 2:
			this.errorView.setText(this.context.getString(R.string.error_default1));
			break;
		case 3:
			this.errorView.setText(this.context.getString(R.string.error_default1));
			break;
		case 4:
			this.errorView.setText(this.context.getString(R.string.error_pwd2));
			break;
		default:
			break;
		}
		this.errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE rather than INVISIBLE, so the notice takes up no layout space while hidden.
	 */
	public void hideError(){
		this.errorView.setVisibility(View.GONE);
	}
}
