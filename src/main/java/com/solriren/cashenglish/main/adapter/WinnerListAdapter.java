/*
 * Turns a list of GrandWinner into grid tiles using a ViewHolder kept in each view's tag. Sizes,
 * fonts and the click listener are set once, when a tile is first inflated. Each later bind only
 * sets the tile id to its position and switches between two states: a prize bar with profile
 * photo, or a "next" placeholder, chosen by prize id. Tapping a tile with a nonzero id calls
 * showGrandWinnerDetail on the hosting LeaderBoardActivity, while position 0 only plays the wrong
 * effect.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.LeaderBoardActivity;
import com.solriren.cashenglish.main.model.GrandWinner;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class WinnerListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	/**
	 * Refers only to the holder of the most recently bound tile; each tile keeps its own holder in
	 * its tag.
	 */
	private ViewHolder holder = null;
	private AppState appState = AppState.getInstance();
	private ArrayList<GrandWinner> winners;
	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;

	public WinnerListAdapter(Context c, ArrayList<GrandWinner> winners) {
		super();
		this.context = c;
		this.winners = winners;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The winners list passed to the constructor must not be null, since its size is read
		// directly.
		return winners.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Setup runs only for newly inflated tiles. Recycled tiles fetch their holder from the
		// tag, so listeners and sizes are not rebuilt.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.model_winner_list_grid, null);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.prizeLayout = (LinearLayout) convertView.findViewById(R.id.ranker_prize_layout);
			holder.profileImage = (SimpleDraweeView) convertView.findViewById(R.id.ranker_profile_imgView);
			holder.prizeImage = (ImageView) convertView.findViewById(R.id.ranker_prize_imgView);
			holder.prizeText = (TextView) convertView.findViewById(R.id.ranker_prize_textView);
			holder.nextLayout = (LinearLayout) convertView.findViewById(R.id.whos_next_layout);
			holder.nextText = (TextView) convertView.findViewById(R.id.whos_textView);

			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(320), AppUtils.scaleWidth(340));
			linearParams.bottomMargin = AppUtils.scaleWidth(42);
			holder.mainLayout.setLayoutParams(linearParams);
			holder.mainLayout.setPadding(0, 0, 0, 0);
			// The listener reads the tile id at tap time, and the id is reset on every bind. A
			// recycled tile therefore reports its current position, not the one it was created
			// for.
			holder.mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() != 0) {
						AppUtils.playButtonEffect(context, v);
						((LeaderBoardActivity) context).showGrandWinnerDetail(v.getId());
					} else {
						AppUtils.playWrongEffect(context, v);
					}
				}
			});

			// One params object is shared by the profile image and the next layout, giving both a
			// 320 by 320 box at top margin 20.
			relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(320), AppUtils.scaleWidth(320));
			relativeParams.topMargin = AppUtils.scaleWidth(20);
			holder.profileImage.setLayoutParams(relativeParams);
			holder.nextLayout.setLayoutParams(relativeParams);

			relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(320), AppUtils.scaleWidth(95));
			// A top margin of 245 plus a height of 95 puts the prize bar's bottom at 340, the tile
			// height, so it covers the lower part of the photo.
			relativeParams.topMargin = AppUtils.scaleWidth(245);
			holder.prizeLayout.setLayoutParams(relativeParams);
			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(60), AppUtils.scaleWidth(60));
			linearParams.rightMargin = AppUtils.scaleWidth(30);
			holder.prizeImage.setLayoutParams(linearParams);

			// The prize icon is hidden here once, so only the prize text shows in the bar.
			holder.prizeImage.setVisibility(View.GONE);

			linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.prizeText.setLayoutParams(linearParams);
			holder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
			holder.prizeText.setTypeface(appState.typeface);

			holder.nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
			holder.nextText.setTypeface(appState.typeface);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mainLayout.setId(position);
		// A prize id of -1 marks a placeholder entry that shows the next layout instead of a
		// prize. Otherwise the prize number is turned into a string, passed through
		// formatNumberWithCommas and prefixed with "$".
		if (winners.get(position).getPrizeId() != -1) {
			holder.prizeLayout.setVisibility(View.VISIBLE);
			holder.nextLayout.setVisibility(View.GONE);
			holder.prizeText.setText("$" + AppUtils.formatNumberWithCommas("" + winners.get(position).getPrize()));
			holder.profileImage.setImageURI(Uri.parse(winners.get(position).getProfileImageUrl()));
		} else {
			holder.prizeLayout.setVisibility(View.GONE);
			holder.nextLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public RelativeLayout mainLayout;
		public LinearLayout prizeLayout;
		public ImageView prizeImage;
		public ImageView profileImage;
		public TextView prizeText;

		public LinearLayout nextLayout;
		public TextView nextText;
	}
}
