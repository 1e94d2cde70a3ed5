/*
 * Builds list rows from AppState.packageGroups, reading it on every call instead of keeping a
 * copy, so the list shows whatever AppState holds when it is redrawn. getView inflates a new card
 * per position, sets its margins and background, and fills it through createGroupLayout. That
 * layout holds a header with the group name and grid size, then one tappable line per package with
 * an icon, name and status image. Tapping a line calls openLevel on the hosting
 * SelectPackageActivity with the group position and package index.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.SelectPackageActivity;
import com.solriren.cashenglish.main.model.PackageItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

/**
 * Lists coin entry groups from AppState.packageGroups; each row is a card holding a header and one
 * line per package.
 */
public class PackageListAdapter extends BaseAdapter {

	/**
	 * Must be a SelectPackageActivity, because the line click handler casts it to one to call
	 * openLevel.
	 */
	Context context;
	LayoutInflater inflater;
	private AppState appState = AppState.getInstance();
	/**
	 * Scratch field that is given new params before each child is sized, so children already added
	 * keep their own instances.
	 */
	private LinearLayout.LayoutParams linearParams;

	public PackageListAdapter(Context c) {
		super();
		this.context = c;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null group list yields zero rows instead of an exception.
		return appState.packageGroups == null ? 0 : appState.packageGroups.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read AppState directly by position, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is ignored and a new card is inflated each time, so child views are
		// never added twice to one card.
		convertView = inflater.inflate(R.layout.model_default_linear, null);
		LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);

		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.leftMargin = AppUtils.scaleWidth(45);
		linearParams.rightMargin = AppUtils.scaleWidth(45);
		linearParams.bottomMargin = AppUtils.scaleWidth(45);
		// Only the first card gets a top margin, which spaces it from the list's top edge; the
		// cards after it are separated by each card's bottom margin.
		if (position == 0) {
			linearParams.topMargin = AppUtils.scaleWidth(60);
		}
		mainLayout.setLayoutParams(linearParams);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundResource(R.drawable.select_wordslide_group_bg);

		mainLayout.addView(this.createGroupLayout(position));
		return convertView;
	}

	private LinearLayout createGroupLayout(final int position) {
		this.linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout resultLayout = new LinearLayout(context);
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		resultLayout.setGravity(Gravity.CENTER_VERTICAL);

		// Header strip with a fixed scaled height of 130 and its own top background.
		this.linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(130));
		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(this.linearParams);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setBackgroundResource(R.drawable.select_wordslide_group_bg_top);
		resultLayout.addView(topLayout);

		// An exception while reading the group data is printed and swallowed. The card then
		// returns with the header and any lines added before the failure.
		try {
			// Zero width with weight 1 lets the group name fill the free header space, pushing the
			// grid size text to the right edge.
			this.linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			this.linearParams.leftMargin = AppUtils.scaleWidth(60);
			TextView grpNameView = new TextView(context);
			grpNameView.setLayoutParams(this.linearParams);
			grpNameView.setTypeface(appState.typeface);
			grpNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
			grpNameView.setTextColor(Color.BLACK);
			grpNameView.setText(appState.packageGroups.get(position).getName());
			topLayout.addView(grpNameView);

			this.linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.linearParams.rightMargin = AppUtils.scaleWidth(60);
			TextView msgView = new TextView(context);
			msgView.setLayoutParams(this.linearParams);
			msgView.setTypeface(appState.typeface);
			msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
			msgView.setTextColor(Color.BLACK);
			msgView.setText(appState.packageGroups.get(position).getGridSize());
			topLayout.addView(msgView);

			// Runs once per package in this group. The index i serves both as the line's view id
			// and as the package index sent to openLevel.
			for (int i = 0; appState.packageGroups.get(position).getPackages().size() > i; i++) {
				this.linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(246));
				final LinearLayout listLayout = new LinearLayout(context);
				listLayout.setLayoutParams(this.linearParams);
				listLayout.setGravity(Gravity.CENTER);
				// The click handler reads this id back through v.getId() to know which package was
				// tapped.
				listLayout.setId(i);
				resultLayout.addView(listLayout);

				this.linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
				this.linearParams.leftMargin = AppUtils.scaleWidth(45);
				this.linearParams.rightMargin = AppUtils.scaleWidth(60);
				final LinearLayout bgLayout = new LinearLayout(context);
				bgLayout.setLayoutParams(this.linearParams);
				bgLayout.setBackgroundResource(R.drawable.package_icon_bg);
				bgLayout.setGravity(Gravity.CENTER);
				listLayout.addView(bgLayout);

				this.linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(120));
				SimpleDraweeView icon = new SimpleDraweeView(context);
				icon.setLayoutParams(this.linearParams);
				icon.setScaleType(ScaleType.FIT_XY);
				icon.setImageURI(Uri.parse(appState.packageGroups.get(position).getPackages().get(i).getIconUrl()));
				bgLayout.addView(icon);

				this.linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				this.linearParams.rightMargin = AppUtils.scaleWidth(60);
				TextView nameView = new TextView(context);
				nameView.setLayoutParams(this.linearParams);
				nameView.setTypeface(appState.typeface);
				nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
				nameView.setTextColor(Color.BLACK);
				nameView.setText(appState.packageGroups.get(position).getPackages().get(i).getName());
				listLayout.addView(nameView);

				this.linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(81), AppUtils.scaleWidth(81));
				this.linearParams.rightMargin = AppUtils.scaleWidth(45);
				final ImageView statusView = new ImageView(context);
				statusView.setLayoutParams(this.linearParams);
				statusView.setScaleType(ScaleType.FIT_XY);
				listLayout.addView(statusView);
				// If a package is cleared, the cleared icon wins even when it is also refreshed.
				// Refreshed-but-not-cleared shows the refreshed icon, and everything else shows
				// the empty status.
				if (((PackageItem) appState.packageGroups.get(position).getPackages().get(i)).isRefreshed() && !((PackageItem) appState.packageGroups.get(position).getPackages().get(i)).isCleared()) {
					statusView.setImageResource(R.drawable.wordslide_package_status_refreshed);
				} else if (((PackageItem) appState.packageGroups.get(position).getPackages().get(i)).isCleared()) {
					statusView.setImageResource(R.drawable.wordslide_package_status_cleard);
				} else {
					statusView.setImageResource(R.drawable.wordslide_package_status_none);
				}

				// A divider follows every line except the last, so three packages give two
				// dividers.
				if (i != appState.packageGroups.get(position).getPackages().size() - 1) {
					this.linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(2));
					this.linearParams.leftMargin = AppUtils.scaleWidth(36);
					this.linearParams.rightMargin = AppUtils.scaleWidth(36);
					TextView divider = new TextView(context);
					divider.setLayoutParams(this.linearParams);
					divider.setBackgroundColor(0x19000000);
					resultLayout.addView(divider);
				}

				listLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click effect animates the icon background, not the whole tapped
						// line.
						AppUtils.playButtonEffect(context, bgLayout);
						((SelectPackageActivity) context).openLevel(position, v.getId());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultLayout;
	}
}
