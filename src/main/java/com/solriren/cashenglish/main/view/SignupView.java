/*
 * Builds, in code, a two-step sign-up screen. It has a title bar with a back button over a content
 * area, where an email form and a details form (user name, password, confirmation) share the same
 * space and the second starts invisible. The hosting context must be a SignupActivity: the next
 * button passes the typed email to its checkEmail, and the confirm button passes all four field
 * values to its validateForm. buildView must run before showDetailsForm, and createErrorView must
 * run before showError or hideError, because those methods use the fields these calls fill. Sizes
 * come from AppUtils.scaleWidth and are applied as pixels.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SignupActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SignupView {
	private Context context;
	/**
	 * Reused scratch holders: each step assigns a fresh params object before handing it to a view,
	 * so later reassignments never change a view that was already built.
	 */
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams linearParams;
	
	private LinearLayout rootLayout;
	/**
	 * Container for the email step, hidden by showDetailsForm.
	 */
	private LinearLayout formLayout;
	/**
	 * Container for the details step, built invisible and made visible by showDetailsForm.
	 */
	private LinearLayout detailsLayout;
	
	private EditText emailField;
	private EditText userNameField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	
	/**
	 * Null until createErrorView runs; showError and hideError dereference it.
	 */
	private TextView errorView;
	
	private AppState settings = AppState.getInstance();
	
	public SignupView(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds the whole tree and stores both form containers and all four fields, which the click
	 * handlers and showDetailsForm read later.
	 */
	public LinearLayout buildView() {
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xffebebeb);
		
		// Turning off clipping lets child views draw outside their own bounds instead of being cut
		// at the edge.
		rootLayout.setClipChildren(false);
		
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
				// Casts the context to SignupActivity, so a host of any other type throws
				// ClassCastException on tap; finish closes the screen.
				AppUtils.playButtonEffect(context, v);
				((SignupActivity) context).finish();
			}
		});
		
		titleBar.addView(backButton);
		
		// title
		linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// The right margin of 150 equals the back button's 50 left margin plus its 100 width, so
		// the weighted title is centred on the whole bar rather than on the space after the
		// button.
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.email_login));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_brown));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
		titleText.setTypeface(settings.typeface);
		
		titleBar.addView(titleText);
		
		// Height 0 with weight 1 makes the content area take all the height left below the
		// 219-unit title bar.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		
		RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(linearParams);
		contentLayout.setClipChildren(false);
		
		rootLayout.addView(contentLayout);
		
		// Both forms get MATCH_PARENT params in the same RelativeLayout, so they overlap; the
		// details form, added second, lies on top but starts invisible.
		buildEmailForm(contentLayout);
		buildDetailsForm(contentLayout);
		
		return rootLayout;
	}
	
	/**
	 * Returns the error banner without adding it to any layout, so the caller places it; it starts
	 * GONE until showError.
	 */
	public TextView createErrorView() {
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(300));
		relativeParams.topMargin = AppUtils.scaleWidth(40);
		relativeParams.leftMargin = AppUtils.scaleWidth(90);
		relativeParams.rightMargin = AppUtils.scaleWidth(90);
		
		errorView = new TextView(context);
		errorView.setLayoutParams(relativeParams);
		errorView.setTextColor(0xffffffff);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
		errorView.setBackgroundResource(R.drawable.error_notice_bg);
		errorView.setTypeface(settings.typeface);
		errorView.setPadding(AppUtils.scaleWidth(40), AppUtils.scaleWidth(20), AppUtils.scaleWidth(40), AppUtils.scaleWidth(68));
		errorView.setGravity(Gravity.CENTER);
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the banner dismisses it, the same as calling hideError.
				hideError();
			}
		});
		
		return errorView;
	}
	
	private void buildEmailForm(RelativeLayout layout) {
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeParams.leftMargin = AppUtils.scaleWidth(64);
		relativeParams.rightMargin = AppUtils.scaleWidth(64);
		
		formLayout = new LinearLayout(context);
		formLayout.setLayoutParams(relativeParams);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setClipChildren(false);
		
		layout.addView(formLayout);
		
		//title
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(110);
		
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.enter_email));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		titleText.setTypeface(settings.typeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		
		formLayout.addView(titleText);
		
		//text field
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
		linearParams.topMargin = AppUtils.scaleWidth(40);
		
		emailField = new EditText(context);
		emailField.setLayoutParams(linearParams);
		emailField.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		emailField.setTypeface(settings.typeface);
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		emailField.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
		emailField.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
		// Email keyboard with suggestions off; no checking happens here, and the raw text goes to
		// checkEmail.
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		formLayout.addView(emailField);
		
		// weight spring
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		
		// This empty weighted view fills the leftover height, which pushes the next button to the
		// bottom, 150 units above the edge.
		TextView spring = new TextView(context);
		spring.setLayoutParams(linearParams);
		
		formLayout.addView(spring);
		
		// next button
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(220));
		linearParams.bottomMargin = AppUtils.scaleWidth(150);
		
		Button nextButton = new Button(context);
		nextButton.setLayoutParams(linearParams);
		nextButton.setBackgroundResource(R.drawable.btn_green);
		nextButton.setText(context.getString(R.string.next));
		nextButton.setTextColor(0xffffffff);
		nextButton.setTypeface(settings.typeface);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the email text as typed, without trimming, to the activity's checkEmail.
				AppUtils.playButtonEffect(context, v);
				((SignupActivity) context).checkEmail(emailField.getText().toString());
			}
		});
		
		formLayout.addView(nextButton);
	}
	
	/**
	 * builds the entire form with fields for user name, password, and confirmation of password
	 */
	private void buildDetailsForm(RelativeLayout layout) {
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeParams.leftMargin = AppUtils.scaleWidth(64);
		relativeParams.rightMargin = AppUtils.scaleWidth(64);
		
		detailsLayout = new LinearLayout(context);
		detailsLayout.setLayoutParams(relativeParams);
		detailsLayout.setOrientation(LinearLayout.VERTICAL);
		detailsLayout.setClipChildren(false);
		
		layout.addView(detailsLayout);
		
		// INVISIBLE keeps the form laid out at full size but undrawn, and an invisible view gets
		// no touches, so the email form beneath it stays usable.
		detailsLayout.setVisibility(View.INVISIBLE);		
		
		//user name field
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(110);
		
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.user_name));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		titleText.setTypeface(settings.typeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		
		detailsLayout.addView(titleText);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
		linearParams.topMargin = AppUtils.scaleWidth(40);
		
		userNameField = new EditText(context);
		userNameField.setLayoutParams(linearParams);
		userNameField.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		userNameField.setTypeface(settings.typeface);
		userNameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		userNameField.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
		userNameField.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
		// A single line keeps Enter from adding a newline to the user name.
		userNameField.setSingleLine(true);
		userNameField.setMaxLines(1);
		
		detailsLayout.addView(userNameField);
		
		// password field
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(70);
		
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.pwd));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		titleText.setTypeface(settings.typeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		
		detailsLayout.addView(titleText);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
		linearParams.topMargin = AppUtils.scaleWidth(40);
		
		passwordField = new EditText(context);
		passwordField.setLayoutParams(linearParams);
		passwordField.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		passwordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		passwordField.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
		passwordField.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
		// The input type is the password text variation. It sets a monospace typeface, so the
		// app's typeface is set after it. The transformation method also hides the characters.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setTypeface(settings.typeface);
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		detailsLayout.addView(passwordField);
		
		// confirm password field
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(70);
		
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.confirm_pwd));
		titleText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		titleText.setTypeface(settings.typeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		
		detailsLayout.addView(titleText);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(164));
		linearParams.topMargin = AppUtils.scaleWidth(40);
		
		confirmPasswordField = new EditText(context);
		confirmPasswordField.setLayoutParams(linearParams);
		confirmPasswordField.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
		confirmPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		confirmPasswordField.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
		confirmPasswordField.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
		// Same masking as the password field: the password input type and the transformation
		// method below both hide the text.
		confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordField.setTypeface(settings.typeface);
		confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		detailsLayout.addView(confirmPasswordField);
		
		// terms and conditions
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(128));
				
		// Shown as an underlined link line between the confirmation field and the spring.
		TextView agreementText = new TextView(context);
		agreementText.setLayoutParams(linearParams);
		agreementText.setText(context.getString(R.string.agreement));
		agreementText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_gray));
		agreementText.setTypeface(settings.typeface);
		agreementText.setGravity(Gravity.CENTER);
		agreementText.setTextColor(0xff0000ff);
		agreementText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
		agreementText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// Opens the terms page with an ACTION_VIEW intent, so the system picks an app; if
				// no app can handle it, startActivity throws ActivityNotFoundException.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/termsandconditions/")));
			}
		});
				
		detailsLayout.addView(agreementText);
		
		// space between password field and confirm button
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		
		// Same spring as in the email form: it keeps the confirm button at the bottom, whatever
		// height the fields above take.
		TextView spring = new TextView(context);
		spring.setLayoutParams(linearParams);
		
		detailsLayout.addView(spring);
		
		// confirm button
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(220));
		linearParams.bottomMargin = AppUtils.scaleWidth(150);
		
		Button confirmButton = new Button(context);
		confirmButton.setLayoutParams(linearParams);
		confirmButton.setBackgroundResource(R.drawable.btn_green);
		confirmButton.setText(context.getString(R.string.confirm));
		confirmButton.setTextColor(0xffffffff);
		confirmButton.setTypeface(settings.typeface);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email field still holds its text while hidden, so validateForm gets the
				// email and the three details in one call, all as plain strings.
				AppUtils.playButtonEffect(context, v);
				((SignupActivity) context).validateForm(emailField.getText().toString(),
						userNameField.getText().toString(),
						passwordField.getText().toString(),
						confirmPasswordField.getText().toString());
			}
		});
		
		detailsLayout.addView(confirmButton);
	}
	
	/**
	 * Hides the email form and shows the details form
	 */
	public void showDetailsForm() {
		// Swapping visibility instead of removing views keeps the typed email readable by the
		// confirm button.
		formLayout.setVisibility(View.INVISIBLE);
		detailsLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Displays the error message for the given error code
	 * @param errorLevel - code selecting the message to show
	 */
	public void showError(int errorLevel) {
		
		// Codes -1 through 4 each pick one message; any other code keeps the banner's previous
		// text but still shows it.
		switch (errorLevel) {
			
			case -1:
				errorView.setText(context.getString(R.string.error_default0));
				break;
				
			case 0:
				errorView.setText(context.getString(R.string.already_email));
				break;

			case 1:
				errorView.setText(context.getString(R.string.error_login1));
				break;

			case 2:
				errorView.setText(context.getString(R.string.error_default1));
				break;

			case 3:
				errorView.setText(context.getString(R.string.pwd_length_short));
				break;

			case 4:
				errorView.setText(context.getString(R.string.pwd_missmatch));
				break;
		}
		
		errorView.setVisibility(View.VISIBLE);
	}
	
	public void hideError() {
		// GONE also drops the banner from layout, so it takes no space while hidden.
		errorView.setVisibility(View.GONE);
	}
}
