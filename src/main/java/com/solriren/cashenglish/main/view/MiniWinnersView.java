/*
 * Builds a full-screen panel for a winners list: a header row with a close button and a centered
 * title, then a ListView whose rows come from a WinnerAdapter over the given Comment list. Each
 * createView call builds a new view tree and returns it for the caller to attach.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.CommentsActivity;
import com.solriren.cashenglish.main.adapter.WinnerAdapter;
import com.solriren.cashenglish.main.model.Comment;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class MiniWinnersView {

	private Context context;
	private AppState appState = AppState.getInstance();
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams params;
	private LinearLayout container;

	public MiniWinnersView(Context context) {
		this.context = context;
	}

	public LinearLayout createView(final ArrayList<Comment> list) {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container = new LinearLayout(context);
		container.setLayoutParams(rootParams);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xffdedede);
		
		// header layout
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(params);
		header.setGravity(Gravity.CENTER_VERTICAL);
		container.addView(header);
		
			// Close Button
			params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(70), AppUtils.scaleWidth(70));
			params.leftMargin = AppUtils.scaleWidth(60);
			Button closeBtn = new Button(context);
			closeBtn.setLayoutParams(params);
			closeBtn.setBackgroundResource(R.drawable.popup_close_btn_gray);
			// Plays the button effect, then finishes the hosting activity. The context given to
			// the constructor must be a CommentsActivity, or the cast throws ClassCastException on
			// tap.
			closeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.playButtonEffect(context, v);
					((CommentsActivity) context).finish();
				}
			});
			header.addView(closeBtn);
			
			// Title
			params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			// Weight 1 with zero width takes the rest of the row. The right margin of 130 equals
			// the close button's 60 margin plus its 70 width, so the title is centered on the full
			// header width.
			params.rightMargin = AppUtils.scaleWidth(130);
			TextView title = new TextView(context);
			title.setLayoutParams(params);
			title.setText(context.getString(R.string.mini_winners));
			title.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
			title.setTypeface(appState.typeface);
			header.addView(title);
		
		// list view
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Matching the parent after the fixed 219-high header, the list fills the remaining
		// height.
		ListView listview = new ListView(context);
		listview.setLayoutParams(params);
		// A transparent divider of height 0 removes any gap between rows.
		listview.setDivider(new ColorDrawable(0));
		listview.setDividerHeight(0);
		container.addView(listview);

		// SET ADAPTER
		listview.setAdapter(new WinnerAdapter(context, list));
		return container;
	}
}
