/*
 * Builds the package-selection screen from code: a header bar with a back button and a fixed
 * title, then a list backed by PackageListAdapter filling the rest. buildView must run before
 * refresh, because the adapter is only created there; each buildView call makes a fresh view tree
 * and adapter.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SelectPackageActivity;
import com.solriren.cashenglish.main.adapter.PackageListAdapter;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SelectPackageLayout {
	
	private Context context;
	private AppState appState = AppState.getInstance();

	private LinearLayout rootLayout;
	private PackageListAdapter adapter = null;
	
	/**
	 * Scratch slot; a new params object is created for every view because each view keeps the
	 * instance it is given.
	 */
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	
	public SelectPackageLayout(Context context) {
		this.context = context;
	}

	public LinearLayout buildView() {

		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);  // RootLayout
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundColor(0xFF36393C);

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(168));
		LinearLayout titleLayout = new LinearLayout(context); // TitleLayout
		titleLayout.setLayoutParams(linearParams);
		titleLayout.setBackgroundColor(0xFFF5D148);
		rootLayout.addView(titleLayout);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(168), AppUtils.scaleWidth(168));
		Button backButton = new Button(context); // BackButton
		backButton.setLayoutParams(linearParams);
		backButton.setBackgroundResource(R.drawable.btn_navi_back);
		backButton.setPadding(0, 0, 0, 0);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((SelectPackageActivity) context).finish();				
			}
		});
		titleLayout.addView(backButton);

		// Weight 1 and width 0 give the title the width the 168 back button leaves, while the 168
		// right margin keeps an equal strip empty on the far side.
		linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(168), 1F);
		linearParams.rightMargin = AppUtils.scaleWidth(168);
		TextView titleView = new TextView(context); // TitleView
		titleView.setLayoutParams(linearParams);
		titleView.setText("WordSlide");
		titleView.setTextColor(0xFF000000);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(69));
		titleView.setTypeface(appState.typeface);
		titleLayout.addView(titleView);
		
		// Height 0 with weight 1 gives the list everything below the 168 header; transparent,
		// zero-height dividers and a transparent selector keep rows flush with no press highlight.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F);
		ListView listView = new ListView(context); // ListView
		listView.setLayoutParams(linearParams);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		rootLayout.addView(listView);
		adapter = new PackageListAdapter(context);
		listView.setAdapter(adapter);
		
		return rootLayout;
	}
	
	public void refresh() {
		// Asks the list to re-read all rows from the adapter, for example after the data behind it
		// changes.
		adapter.notifyDataSetChanged();
	}
}
