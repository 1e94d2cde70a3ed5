/*
 * Shows a list of winner comments; each row has a date, user name, profile picture, comment text
 * and prize amount. getView inflates and sizes a row once and keeps its views in a
 * CommentViewHolder stored as the row's tag. On every call it binds the Comment at the given
 * position. The constructor keeps the list by reference, and the list must not be null, since
 * getCount reads its size.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.Comment;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

public class WinnerAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	
	/**
	 * Assigned, not copied, so changes the caller makes to this list show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Comment> comments;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private CommentViewHolder holder = null;
	
	private AppState settings = AppState.getInstance();
	private LinearLayout.LayoutParams layoutParams;
	
	public WinnerAdapter(Context context, ArrayList<Comment> comments) 
	{
		this.context = context;
		this.comments = comments;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount()
	{
		return comments.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Binding reads comments directly by position; getItem is not used for it.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Only a new row gets sizes, fonts and its fixed visibility; recycled rows keep those from
		// their first setup and only get new text and an image below.
		if (convertView == null)
		{
			holder = new CommentViewHolder();
			
			convertView = inflater.inflate(R.layout.model_comment_list, null);
			
			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.main_layout);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
			holder.profileImage = (SimpleDraweeView) convertView.findViewById(R.id.user_profile_imgView);
			holder.userNameText = (TextView) convertView.findViewById(R.id.user_name_textview);
			holder.commentText = (TextView) convertView.findViewById(R.id.comment_textview);
			holder.prizeLayout = (LinearLayout) convertView.findViewById(R.id.prize_layout);
			holder.prizeTitleText = (TextView) convertView.findViewById(R.id.prize_title_textview);
			holder.prizeText = (TextView) convertView.findViewById(R.id.prize_textview);
			holder.prizeInnerLayout = (LinearLayout) convertView.findViewById(R.id.prize_inner_layout);
			holder.prizeIcon = (ImageView) convertView.findViewById(R.id.prize_icon_imgview);
			
			// The row is full width and 322 scaled units high; all sizes pass through
			// AppUtils.scaleWidth so they follow the screen width.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(322));
			holder.rootLayout.setLayoutParams(params);
			
			// Zero width with weight 1 lets the comment column fill the space its parent has left
			// after its fixed-size siblings.
			layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			layoutParams.leftMargin = AppUtils.scaleWidth(60);
			holder.commentLayout.setLayoutParams(layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
			layoutParams.topMargin = AppUtils.scaleWidth(6);
			layoutParams.rightMargin = AppUtils.scaleWidth(12);
			holder.profileImage.setLayoutParams(layoutParams);
			// FIT_XY stretches the picture to the 80 by 80 scaled square, ignoring its aspect
			// ratio.
			holder.profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
			
			layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(350), LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.rightMargin = AppUtils.scaleWidth(60);
			holder.prizeLayout.setLayoutParams(layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.dateText.setLayoutParams(layoutParams);
			holder.dateText.setTypeface(settings.typeface);
			holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = AppUtils.scaleWidth(10);
			holder.userNameText.setLayoutParams(layoutParams);
			holder.userNameText.setTypeface(settings.typeface);
			holder.userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = AppUtils.scaleWidth(40);
			holder.commentText.setLayoutParams(layoutParams);
			holder.commentText.setTypeface(settings.typeface);
			holder.commentText.setGravity(Gravity.CENTER);
			holder.commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.prizeTitleText.setLayoutParams(layoutParams);
			holder.prizeTitleText.setTypeface(settings.typeface);
			holder.prizeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
			// Hidden at creation and never shown during binding; INVISIBLE still keeps its space
			// in the layout, unlike prizeIcon, which is set GONE below.
			holder.prizeTitleText.setVisibility(View.INVISIBLE);
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.prizeText.setLayoutParams(layoutParams);
			holder.prizeText.setTypeface(settings.typeface);
			holder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = AppUtils.scaleWidth(30);
			holder.prizeInnerLayout.setLayoutParams(layoutParams);
			// Prize content is pushed to the right edge and centred vertically.
			holder.prizeInnerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(116), AppUtils.scaleWidth(116));
			layoutParams.rightMargin = AppUtils.scaleWidth(26);
			holder.prizeIcon.setLayoutParams(layoutParams);
			holder.prizeIcon.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		// AppUtils.formatServerTime turns the comment's stored date into the text shown.
		holder.dateText.setText(AppUtils.formatServerTime(comments.get(position).getDate()));
		holder.userNameText.setText(comments.get(position).getUserName());
		holder.commentText.setText(comments.get(position).getComment());
		
		// The prize is shown after a dollar sign, e.g. a prize of 20 becomes "$20".
		holder.prizeText.setText("$" + comments.get(position).getPrize());
		// Set on every bind, so a recycled row never keeps the previous user's picture.
		holder.profileImage.setImageURI(Uri.parse(comments.get(position).getProfileImageUrl()));
		
		return convertView;
	}
	
	/**
	 * Filled once per inflated row and kept in its tag. profileImage is declared as ImageView but
	 * holds a SimpleDraweeView, so setImageURI calls Fresco's override.
	 */
	class CommentViewHolder
	{
		public RelativeLayout rootLayout;
		public LinearLayout commentLayout;
		public TextView dateText;
		public ImageView profileImage;
		public TextView userNameText;
		public TextView commentText;
		public LinearLayout prizeLayout;
		public TextView prizeTitleText;
		public TextView prizeText;
		public LinearLayout prizeInnerLayout;
		public ImageView prizeIcon;
	}

}
