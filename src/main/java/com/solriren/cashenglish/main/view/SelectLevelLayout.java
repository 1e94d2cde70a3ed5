/*
 * Builds the level-selection screen for one package entirely from code and keeps the list's
 * adapter so the rows can be redrawn later. buildView creates a fresh view tree and adapter on
 * every call and returns the root; refresh only asks that latest adapter to re-read its data.
 * Every nonzero fixed size and text size is passed through AppUtils.scaleWidth, and the two
 * layout-params fields are scratch slots overwritten as each child is added.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SelectLevelActivity;
import com.solriren.cashenglish.main.adapter.LevelListAdapter;
import com.solriren.cashenglish.main.model.PackageItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class SelectLevelLayout {
	
	private Context context;
	/**
	 * Singleton state; only its typeface is read here, and it is applied to all three text views.
	 */
	private AppState appState = AppState.getInstance();

	private LinearLayout rootLayout;
	/**
	 * Stays null until buildView runs, which is why refresh checks it; a second buildView call
	 * replaces it, so refresh then reaches only the newest list.
	 */
	private LevelListAdapter adapter = null;
	
	/**
	 * Scratch slot reassigned before every child view. A new object is made each time because
	 * setLayoutParams keeps the instance it is given, so editing one shared object would resize
	 * views already added.
	 */
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	
	public SelectLevelLayout(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds the level-selection screen for one package: a header bar, a summary row with the
	 * package icon, title and description (its board type, such as "5x5"), then a list of levels
	 * filling the rest. The context must be a SelectLevelActivity, because the back button casts
	 * it to one.
	 */
	public LinearLayout buildView(PackageItem packageItem) {

		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout = new LinearLayout(context);  // RootLayout
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundColor(0xFF36393C);

		// Header strip 168 tall: the square back button of the same size on the left, the package
		// name in the remaining width.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(168));
		LinearLayout titleLayout = new LinearLayout(context); // TitleLayout
		titleLayout.setLayoutParams(linearParams);
		titleLayout.setBackgroundColor(0xFFF5D148);
		rootLayout.addView(titleLayout);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(168), AppUtils.scaleWidth(168));
		Button backButton = new Button(context);  // BackButton
		backButton.setLayoutParams(linearParams);
		backButton.setBackgroundResource(R.drawable.btn_navi_back);
		backButton.setPadding(0, 0, 0, 0);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((SelectLevelActivity) context).finish();			
			}
		});
		titleLayout.addView(backButton);

		// Width 0 with weight 1 lets the title take all width the 168-wide back button leaves; the
		// right margin of another 168 keeps that strip empty, so long names stop short of the
		// edge.
		linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(168), 1F);
		linearParams.rightMargin = AppUtils.scaleWidth(168);
		TextView titleView = new TextView(context); // TitleView
		titleView.setLayoutParams(linearParams);
		titleView.setText(packageItem.getName());
		titleView.setTextColor(0xFF000000);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(69));
		titleView.setTypeface(appState.typeface);
		titleLayout.addView(titleView);

		// Summary row, 240 tall with 45 side margins, 75 above and 60 below: a square icon box and
		// a text column side by side.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(240));
		linearParams.topMargin = AppUtils.scaleWidth(75);
		linearParams.leftMargin = AppUtils.scaleWidth(45);
		linearParams.rightMargin = AppUtils.scaleWidth(45);
		linearParams.bottomMargin = AppUtils.scaleWidth(60);
		LinearLayout contentLayout = new LinearLayout(context); // ContentLayout
		contentLayout.setLayoutParams(linearParams);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.addView(contentLayout);		
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(240), AppUtils.scaleWidth(240));
		// Layers two full-size children in add order, so the background image is drawn first and
		// the package icon over it.
		RelativeLayout iconLayout = new RelativeLayout(context); // RelativeLayout
		iconLayout.setLayoutParams(linearParams);
		contentLayout.addView(iconLayout);	

		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView bgImage = new ImageView(context);  // BackgroundImage
		bgImage.setLayoutParams(relativeParams);
		bgImage.setImageResource(R.drawable.package_icon_bg);
		bgImage.setScaleType(ScaleType.FIT_XY);
		iconLayout.addView(bgImage);
		
		relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		SimpleDraweeView iconImage = new SimpleDraweeView(context);  // IconImage
		iconImage.setLayoutParams(relativeParams);
		iconImage.setImageURI(Uri.parse(packageItem.getIconUrl()));
		// The 45 padding on each side of the 240 box insets the remote icon so the background
		// shows as a frame around it.
		iconImage.setPadding(AppUtils.scaleWidth(45), AppUtils.scaleWidth(45), AppUtils.scaleWidth(45), AppUtils.scaleWidth(45));
		iconImage.setScaleType(ScaleType.FIT_XY);
		iconLayout.addView(iconImage);
		
		// Weight 1 with width 0 gives the text column all the row width the 240 icon box does not
		// use, less its 45 margins.
		linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(240), 1F);
		linearParams.leftMargin = AppUtils.scaleWidth(45);
		linearParams.rightMargin = AppUtils.scaleWidth(45);
		LinearLayout textLayout = new LinearLayout(context); // TextLayout
		textLayout.setLayoutParams(linearParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(textLayout);	

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView textName = new TextView(context); // TextName
		textName.setLayoutParams(linearParams);
		textName.setText(packageItem.getName());
		textName.setTextColor(0xFFFFFFFF);
		textName.setGravity(Gravity.LEFT);
		textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
		textName.setTypeface(appState.typeface);
		textLayout.addView(textName);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView textDescription = new TextView(context); // TextDescription
		textDescription.setLayoutParams(linearParams);
		// The second line shows the package's board type rather than a free-text description.
		textDescription.setText(packageItem.getBoardType());
		textDescription.setTextColor(ActivityCompat.getColor(context, R.color.color_gray));
		textDescription.setGravity(Gravity.LEFT);
		textDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		textDescription.setTypeface(appState.typeface);
		textLayout.addView(textDescription);

		// Height 0 with weight 1 hands the list all the height left under the header and the
		// summary row, so only the list scrolls.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F);
		ListView listView = new ListView(context); // ListView
		listView.setLayoutParams(linearParams);
		// Transparent selector and zero-height transparent dividers, so rows show no press
		// highlight and sit flush against each other.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		// The adapter is built from the same package item shown in the header.
		adapter = new LevelListAdapter(context, packageItem);
		listView.setAdapter(adapter);
		rootLayout.addView(listView);

		return rootLayout;
	}
	
	public void refresh() {
		// notifyDataSetChanged makes the list ask the adapter again for its rows; before buildView
		// this does nothing.
		if(adapter != null) adapter.notifyDataSetChanged();
	}
}
