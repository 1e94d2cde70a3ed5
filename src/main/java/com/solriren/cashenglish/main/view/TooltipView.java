/*
 * Provides a full-screen dimmed overlay that holds one centered message bubble. createView builds
 * it once, and show and hide then toggle it. show sets the text and animates the overlay in, and a
 * click on the overlay calls hide. createView must run before show or hide, since both use the
 * views it creates.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class TooltipView {
	private Context context;
	private TextView messageView;
	private LinearLayout container;
	
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	
	private AppState gameState = AppState.getInstance();
	
	public TooltipView(Context context) {
		this.context = context;
	}
	
	public LinearLayout createView() {
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container = new LinearLayout(context);
		container.setLayoutParams(relativeParams);
		container.setOrientation(LinearLayout.VERTICAL);
		// ARGB with alpha 0x7F, a roughly half-transparent black that dims whatever lies behind
		// the overlay.
		container.setBackgroundColor(0x7F000000);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		// The overlay starts INVISIBLE: it keeps its layout space but is not drawn until show.
		container.setVisibility(View.INVISIBLE);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1191), LayoutParams.WRAP_CONTENT);
		linearParams.topMargin = AppUtils.scaleWidth(120);
		messageView = new TextView(context);
		messageView.setLayoutParams(linearParams);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		messageView.setTypeface(gameState.typeface);
		messageView.setGravity(Gravity.CENTER);
		messageView.setBackgroundResource(R.drawable.tooltip_bg);
		// The top padding is larger than the other three sides, so the text sits lower inside the
		// tooltip background.
		messageView.setPadding(AppUtils.scaleWidth(40), AppUtils.scaleWidth(82), AppUtils.scaleWidth(40), AppUtils.scaleWidth(40));
		container.addView(messageView);
		
		return container;
	}
	
	public void show(String message) {
		// Text is set before the animation starts, so the bubble never appears with a stale
		// message.
		messageView.setText(message);
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_comment);
		container.startAnimation(animation);
		container.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
		container.startAnimation(animation);
		// The parent still draws a child while an animation is attached to it, so the hide
		// animation plays even though the visibility changes right away.
		container.setVisibility(View.INVISIBLE);
	}
}
