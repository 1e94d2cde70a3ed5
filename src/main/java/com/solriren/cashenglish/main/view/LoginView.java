/*
 * Builds the email login screen in code, plus a tappable error banner and two password-recovery
 * dialogs, all sized through AppUtils.scaleWidth and styled with the shared AppState typeface.
 * buildLayout creates a vertical root with a title bar and a weighted body, then calls buildForm
 * to fill that body with the email and password fields, a forgot-password link and the login
 * button. User actions go to the hosting LoginActivity, so the Context passed to the constructor
 * must be that activity. createErrorView must run before showError or hideError, because both use
 * the view it creates.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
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
import com.solriren.cashenglish.main.activity.LoginActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class LoginView {
    private Context context;
    /**
     * Scratch slot for LinearLayout parameters. Each block assigns a new object here before
     * changing margins. A view keeps the object it was given, so editing an old object after
     * reassignment would move a view that is already placed.
     */
    private LinearLayout.LayoutParams params;
    /**
     * Scratch slot for RelativeLayout parameters. buildLayout uses it for the root, and
     * createErrorView later overwrites it without affecting the root's own object.
     */
    private RelativeLayout.LayoutParams rootParams;
    private AppState settings = AppState.getInstance();
    private LinearLayout rootLayout, formLayout;
    /**
     * Set only by createErrorView; stays null until then, so showError and hideError would throw a
     * NullPointerException if called first.
     */
    private TextView errorView;

    /**
     * The context is cast to LoginActivity in the click handlers, so any other Context type fails
     * with a ClassCastException on the first back, login or submit tap.
     */
    public LoginView(Context context) {
        this.context = context;
    }

    /**
     * Returns the full screen as a vertical LinearLayout: a fixed-height title bar on top and a
     * body that takes all remaining height. It must run before buildForm uses rootLayout and
     * before the caller adds the result to a view tree.
     */
    public LinearLayout buildLayout() {
        rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xffebebeb);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(219));
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setLayoutParams(params);
        titleBar.setBackgroundResource(R.drawable.title_bg_default);
        rootLayout.addView(titleBar);

        // The back button is 100 wide with a 50 left margin, so it fills the first 150 scaled
        // units of the title bar.
        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(100),
                AppUtils.scaleWidth(100));
        params.leftMargin = AppUtils.scaleWidth(50);
        Button backBtn = new Button(context);
        backBtn.setLayoutParams(params);
        backBtn.setBackgroundResource(R.drawable.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                ((LoginActivity)context).finish();
            }
        });
        titleBar.addView(backBtn);

        // Zero width with weight 1 makes the title take whatever width the back button leaves.
        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f);
        // This 150 right margin mirrors the 50 + 100 used by the back button on the left, so the
        // centred text sits in the middle of the whole bar and not just the space beside the
        // button.
        params.rightMargin = AppUtils.scaleWidth(150);
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(params);
        titleView.setText(context.getString(R.string.email_login));
        titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        titleView.setTypeface(settings.typeface);
        titleBar.addView(titleView);

        // Zero height with weight 1 gives the body all the height left under the 219-unit title
        // bar.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f);
        LinearLayout bottom = new LinearLayout(context);
        bottom.setLayoutParams(params);
        bottom.setGravity(Gravity.CENTER);
        rootLayout.addView(bottom);

        // buildForm also reads rootLayout, so it can only be called after rootLayout has been
        // assigned above.
        buildForm(bottom);

        return rootLayout;
    }

    /**
     * Fills the given parent with a vertical form: email label and field, password label and
     * field, forgot-password link, a weighted spacer, and the login button. The EditTexts are
     * final locals captured by the login listener, so they are read at tap time and not at build
     * time.
     */
    private void buildForm(LinearLayout parent) {
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = AppUtils.scaleWidth(64);
        params.rightMargin = AppUtils.scaleWidth(64);
        formLayout = new LinearLayout(context);
        formLayout.setLayoutParams(params);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // Clipping is turned off on the form, its parent and the root. This lets form children
        // draw outside their own bounds without being cut at any of the three levels.
        formLayout.setClipChildren(false);
        parent.setClipChildren(false);
        rootLayout.setClipChildren(false);
        parent.addView(formLayout);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.scaleWidth(110);
        TextView emailLabel = new TextView(context);
        emailLabel.setLayoutParams(params);
        emailLabel.setText(context.getString(R.string.email));
        emailLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        emailLabel.setTypeface(settings.typeface);
        emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        formLayout.addView(emailLabel);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(164));
        params.topMargin = AppUtils.scaleWidth(40);
        final EditText emailAddr = new EditText(context);
        emailAddr.setLayoutParams(params);
        emailAddr.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        emailAddr.setTypeface(settings.typeface);
        emailAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        emailAddr.setPadding(
                AppUtils.scaleWidth(20),
                0,
                AppUtils.scaleWidth(20),
                0);
        emailAddr.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        // The email variation with NO_SUGGESTIONS asks the keyboard for an address layout without
        // autocomplete candidates.
        emailAddr.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        formLayout.addView(emailAddr);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.scaleWidth(70);
        TextView pwdLabel = new TextView(context);
        pwdLabel.setLayoutParams(params);
        pwdLabel.setText(context.getString(R.string.pwd));
        pwdLabel.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        pwdLabel.setTypeface(settings.typeface);
        pwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        formLayout.addView(pwdLabel);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(164));
        params.topMargin = AppUtils.scaleWidth(40);
        final EditText pwd = new EditText(context);
        pwd.setLayoutParams(params);
        pwd.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        pwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        pwd.setPadding(
                AppUtils.scaleWidth(20),
                0,
                AppUtils.scaleWidth(20),
                0);
        pwd.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        // The password variation tells the keyboard this is a password field. It also sets a
        // monospace typeface, so the app's typeface is set after it.
        pwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwd.setTypeface(settings.typeface);
        // Masking is done by the transformation method
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        formLayout.addView(pwd);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(128));
        TextView forgotPwdBottom = new TextView(context);
        forgotPwdBottom.setLayoutParams(params);
        forgotPwdBottom.setText(context.getString(R.string.forgot_pwd));
        forgotPwdBottom.setTextColor(ActivityCompat.getColor(context, R.color.color_gray));
        forgotPwdBottom.setTypeface(settings.typeface);
        forgotPwdBottom.setGravity(Gravity.CENTER);
        forgotPwdBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        // Opens a fresh dialog on every tap; nothing stops several from being stacked by repeated
        // taps.
        forgotPwdBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                showForgotPasswordDialog();
            }
        });
        formLayout.addView(forgotPwdBottom);

        // Zero height with weight 1 takes up all the form's spare height. This pushes the login
        // button down so it ends 150 units above the bottom.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f);
        TextView spacer = new TextView(context);
        spacer.setLayoutParams(params);
        formLayout.addView(spacer);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(220));
        params.bottomMargin = AppUtils.scaleWidth(150);
        Button loginBtn = new Button(context);
        loginBtn.setLayoutParams(params);
        loginBtn.setBackgroundResource(R.drawable.btn_green);
        loginBtn.setText(context.getString(R.string.login));
        loginBtn.setTextColor(0xffffffff);
        loginBtn.setTypeface(settings.typeface);
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        // Sends the raw field text, untrimmed and unchecked, to LoginActivity.attemptLogin. Empty
        // strings are passed through as well.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);

                ((LoginActivity)context).attemptLogin(
                        emailAddr.getText().toString(),
                        pwd.getText().toString());
            }
        });
        formLayout.addView(loginBtn);
    }



    /**
     * Creates the error banner hidden (GONE) and returns it. It uses RelativeLayout parameters, so
     * the caller has to add it to a RelativeLayout. Calling it again replaces errorView, and later
     * showError calls then drive only the newest banner.
     */
    public TextView createErrorView() {
        rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(300));
        rootParams.topMargin = AppUtils.scaleWidth(40);
        rootParams.leftMargin = AppUtils.scaleWidth(90);
        rootParams.rightMargin = AppUtils.scaleWidth(90);

        errorView = new TextView(context);
        errorView.setLayoutParams(rootParams);
        errorView.setTextColor(0xffffffff);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
        errorView.setBackgroundResource(R.drawable.error_notice_bg);
        errorView.setTypeface(settings.typeface);
        // Bottom padding of 68 against top padding of 20 leaves a content area from 20 to 232 of
        // the 300-unit height. That puts the centred text 24 units above the banner's true middle.
        errorView.setPadding(
                AppUtils.scaleWidth(40),
                AppUtils.scaleWidth(20),
                AppUtils.scaleWidth(40),
                AppUtils.scaleWidth(68));
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        // Any tap on the banner hides it again; showError makes it visible.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
            }
        });

        return errorView;
    }



    /**
     * Builds and shows a dialog from R.layout.dialog_default, whose R.id.main_layout must be a
     * LinearLayout, then fills it with a title row, an instruction, an email field and a submit
     * button. The dialog is local and final so the close and submit handlers can dismiss it.
     */
    public void showForgotPasswordDialog() {
        final Dialog forgotPwdDialog = new Dialog(context, R.style.Theme_Dialog);
        forgotPwdDialog.setContentView(R.layout.dialog_default);
        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(1078),
                AppUtils.scaleWidth(870));
        final LinearLayout dialogLayout = (LinearLayout) forgotPwdDialog.findViewById(R.id.main_layout);
        dialogLayout.setLayoutParams(params);
        dialogLayout.setBackgroundColor(0xffffffff);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        // The title row is 1062 wide inside the 1078-wide dialog body.
        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(1062),
                AppUtils.scaleWidth(162));
        LinearLayout title = new LinearLayout(context);
        title.setLayoutParams(params);
        title.setOrientation(LinearLayout.HORIZONTAL);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setBackgroundResource(R.drawable.popup_title_bg);
        dialogLayout.addView(title);

        // Weight 1 lets the title text take all the row width that the 80-unit close button and
        // its 50 margin leave.
        params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f);
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(params);
        titleView.setText(context.getString(R.string.forgot_your_pwd));
        titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        titleView.setTypeface(settings.typeface);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        title.addView(titleView);

        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(80),
                AppUtils.scaleWidth(80));
        params.rightMargin = AppUtils.scaleWidth(50);
        Button closeBtn = new Button(context);
        closeBtn.setLayoutParams(params);
        closeBtn.setBackgroundResource(R.drawable.popup_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                forgotPwdDialog.dismiss();
            }
        });
        title.addView(closeBtn);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(130));
        params.leftMargin = AppUtils.scaleWidth(78);
        params.rightMargin = AppUtils.scaleWidth(78);
        params.topMargin = AppUtils.scaleWidth(50);
        TextView description = new TextView(context);
        description.setLayoutParams(params);
        description.setText(context.getString(R.string.please_enter_email));
        description.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        description.setTypeface(settings.typeface);
        description.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
        dialogLayout.addView(description);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(166));
        params.leftMargin = AppUtils.scaleWidth(78);
        params.rightMargin = AppUtils.scaleWidth(78);
        // Single-line, email-style field with no suggestions. Its hint is a literal string, not a
        // resource, so it is not localized.
        final EditText emailAddress = new EditText(context);
        emailAddress.setLayoutParams(params);
        emailAddress.setHint("USERNAME@EMAIL.COM");
        emailAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        emailAddress.setPadding(
                AppUtils.scaleWidth(30),
                0,
                AppUtils.scaleWidth(30),
                0);
        emailAddress.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailAddress.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        emailAddress.setSingleLine(true);
        emailAddress.setMaxLines(1);
        dialogLayout.addView(emailAddress);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(228));
        params.leftMargin = AppUtils.scaleWidth(78);
        params.rightMargin = AppUtils.scaleWidth(78);
        params.bottomMargin = AppUtils.scaleWidth(40);
        params.topMargin = AppUtils.scaleWidth(50);
        Button okBtn = new Button(context);
        okBtn.setLayoutParams(params);
        okBtn.setText(context.getString(R.string.submit));
        okBtn.setTextColor(0xffffffff);
        okBtn.setTypeface(settings.typeface);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okBtn.setBackgroundResource(R.drawable.btn_green);
        // Only an exactly empty string is rejected. A value of spaces, or text that is not an
        // address, is still sent.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On non-empty input it plays the button effect, passes the text to
                // LoginActivity.sendPasswordReminder and closes the dialog. The text is read again
                // for the call, so the value sent is the one at tap time.
                if(!emailAddress.getText().toString().equals("")) {
                    AppUtils.playButtonEffect(context, v);
                    ((LoginActivity)context).sendPasswordReminder(
                            emailAddress.getText().toString());
                    forgotPwdDialog.dismiss();
                } else {
                    // On empty input the dialog stays open, plays the wrong-input effect and shows
                    // a toast asking for an email.
                    AppUtils.playWrongEffect(context, v);
                    AppUtils.showToast(context,
                            context.getString(R.string.enter_email));
                }
            }
        });
        dialogLayout.addView(okBtn);

        try {
            forgotPwdDialog.show();
        } catch(Exception e) {

        }
    }

    /**
     * Shows a one-button confirmation dialog built on the same dialog_default layout and 1078 by
     * 870 size as the forgot-password dialog. It has no link to that dialog's state.
     */
    public void showForgotResultDialog() {
        final Dialog forgotResultDialog = new Dialog(context, R.style.Theme_Dialog);
        forgotResultDialog.setContentView(R.layout.dialog_default);
        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(1078),
                AppUtils.scaleWidth(870));
        final LinearLayout dialogLayout = (LinearLayout) forgotResultDialog.findViewById(R.id.main_layout);
        dialogLayout.setLayoutParams(params);
        dialogLayout.setBackgroundColor(0xffffffff);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        // Zero height with weight 1 makes the message fill the space above the 228-unit OK button,
        // with its text centred in that space.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f);
        params.leftMargin = AppUtils.scaleWidth(78);
        params.rightMargin = AppUtils.scaleWidth(78);
        params.topMargin = AppUtils.scaleWidth(50);
        TextView description = new TextView(context);
        description.setLayoutParams(params);
        description.setText(context.getString(R.string.forgot_result));
        description.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        description.setTypeface(settings.typeface);
        description.setGravity(Gravity.CENTER);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        dialogLayout.addView(description);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(228));
        params.leftMargin = AppUtils.scaleWidth(78);
        params.rightMargin = AppUtils.scaleWidth(78);
        params.bottomMargin = AppUtils.scaleWidth(40);
        params.topMargin = AppUtils.scaleWidth(50);
        Button okBtn = new Button(context);
        okBtn.setLayoutParams(params);
        okBtn.setText(context.getString(R.string.ok));
        okBtn.setTextColor(0xffffffff);
        okBtn.setTypeface(settings.typeface);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okBtn.setBackgroundResource(R.drawable.btn_green);
        // Unlike the other buttons in this class, this one plays no sound effect before
        // dismissing.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotResultDialog.dismiss();
            }

        });
        dialogLayout.addView(okBtn);

        try {
            forgotResultDialog.show();
        } catch(Exception e) {

        }
    }

    /**
     * Maps an error code to a message and shows the banner. -1 gives error_default0, 0 gives
     * error_login0, 1 gives error_login1, and 2 gives error_default1. Any other code keeps the
     * banner's previous text, or none at all, and still makes it visible.
     */
    public void showError(int error) {
        switch(error) {
            case -1:
                errorView.setText(context.getString(R.string.error_default0));
                break;
            case 0:
                errorView.setText(context.getString(R.string.error_login0));
                break;
            case 1:
                errorView.setText(context.getString(R.string.error_login1));
                break;
            case 2:
                errorView.setText(context.getString(R.string.error_default1));
                break;
        }

        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the banner with GONE so it also gives up its layout space.
     */
    public void hideError() {
        errorView.setVisibility(View.GONE);
    }
}
