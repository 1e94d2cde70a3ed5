/*
 * Fills a list of coin-earning actions from the product list held by the hosting
 * ChargeCoinActivity. Every count and row lookup reads that list again, so the adapter keeps no
 * copy of its own. getView builds a row's views and sizes once and caches them in a holder on the
 * row. It then binds the title, coin reward, icon and countdown state for the position, with
 * formatTime and getIconResource doing part of that work. Touches and clicks on a row are passed
 * on to the activity.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class ActionAdapter extends BaseAdapter 
{
	/**
	 * Must be a ChargeCoinActivity: getCount, getView and the click listener cast it without a
	 * check, so any other Context throws ClassCastException.
	 */
	Context context;
	LayoutInflater inflater;
	private AppState settings = AppState.getInstance();
	
	/**
	 * Parallel icon tables read by getIconResource: index 0 is for "WA", 1 for "LF" and 2 for
	 * "IF". The third entry is the same drawable in both arrays, so that action's icon looks the
	 * same in either state.
	 */
	int[] enabledIcons = new int[] {R.drawable.action_icon_wa_enable, R.drawable.action_icon_like_enable, R.drawable.action_icon_invite};
	int[] disabledIcons = new int[] {R.drawable.action_icon_wa_disable, R.drawable.action_icon_like_disable, R.drawable.action_icon_invite};
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it only means
	 * something during that call.
	 */
	private ActionViewHolder holder = null;
	
	/**
	 * Scratch field for setting sizes; a new params object is made before each setLayoutParams, so
	 * no two views share one.
	 */
	private LinearLayout.LayoutParams layoutParams;
	
	public ActionAdapter(Context context) 
	{
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// Returns 0 while the activity has no product list, so no rows show until it is loaded.
		return ((ChargeCoinActivity)context).getCoinProducts() != null ? ((ChargeCoinActivity)context).getCoinProducts().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows read the activity's product list directly by position instead of going through
		// getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Only a newly inflated row gets sizes, fonts and listeners; a recycled row already has
		// them and only its holder is fetched from the tag.
		if (convertView == null)
		{
			holder = new ActionViewHolder();
			
			convertView = inflater.inflate(R.layout.model_action_list, null);
			
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.action_list_icon_imgview);
			holder.nameText = (TextView) convertView.findViewById(R.id.action_list_name_textview);
			holder.timeText = (TextView) convertView.findViewById(R.id.action_list_time_textview);
			holder.coinIcon = (ImageView) convertView.findViewById(R.id.action_list_coin_icon_imgview);
			holder.coinText = (TextView) convertView.findViewById(R.id.action_list_coin_textview);
			
			// All sizes pass through AppUtils.scaleWidth so they follow the screen width; the row
			// is 246 scaled units high.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AppUtils.scaleWidth(246));
			holder.mainLayout.setLayoutParams(layoutParams);
			// Listeners are attached once per inflated row, so they cannot capture a position; the
			// row's current position travels in the view id set during binding.
			holder.mainLayout.setOnTouchListener(((ChargeCoinActivity)context).getTouchListener());
			holder.mainLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					((ChargeCoinActivity)context).onClickActionBtn(arg0);
				}
			});
			
			layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(90), AppUtils.scaleWidth(93));
			layoutParams.leftMargin = AppUtils.scaleWidth(45);
			layoutParams.rightMargin = AppUtils.scaleWidth(45);
			holder.icon.setLayoutParams(layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.nameText.setLayoutParams(layoutParams);
			holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
			holder.nameText.setTypeface(settings.typeface);
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.timeText.setLayoutParams(layoutParams);
			holder.timeText.setGravity(Gravity.CENTER_VERTICAL);
			holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
			holder.timeText.setTypeface(settings.typeface);
			
			layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(78), AppUtils.scaleWidth(78));
			layoutParams.leftMargin = AppUtils.scaleWidth(45);
			layoutParams.rightMargin = AppUtils.scaleWidth(12);
			holder.coinIcon.setLayoutParams(layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.rightMargin = AppUtils.scaleWidth(45);
			holder.coinText.setLayoutParams(layoutParams);
			holder.coinText.setGravity(Gravity.CENTER_VERTICAL);
			holder.coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
			holder.coinText.setTypeface(settings.typeface);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ActionViewHolder) convertView.getTag();
		}
		
		// Set on every bind, recycled or not, so the view handed to onClickActionBtn carries the
		// position of the row it now shows.
		holder.mainLayout.setId(position);
		holder.nameText.setText(((ChargeCoinActivity)context).getCoinProducts().get(position).getTitle());
		// The reward is shown with a leading plus sign, e.g. a coin value of 50 shows "+50".
		holder.coinText.setText("+" + ((ChargeCoinActivity)context).getCoinProducts().get(position).getCoin());
		
		// There are three states. An inactive action shows a half-transparent grey row with the
		// disabled icon. Seconds left of 0 or less show an enabled row. Seconds left above 0 show the
		// countdown line with the disabled icon. Each branch sets every color and visibility so
		// nothing carries over from a recycled row.
		if (((ChargeCoinActivity)context).getCoinProducts().get(position).getActivated() == 0)
		{
			holder.nameText.setTextColor(0x7f000000);
			holder.timeText.setVisibility(View.GONE);
			holder.coinText.setTextColor(0x7f000000);
			
			holder.icon.setImageResource(getIconResource(((ChargeCoinActivity)context).getCoinProducts().get(position).getAction(), false));
		}
		else 
		{
			if (((ChargeCoinActivity)context).getCoinProducts().get(position).getRemainingSeconds() <= 0)
			{
				holder.nameText.setTextColor(Color.BLACK);
				holder.timeText.setVisibility(View.GONE);
				holder.coinText.setTextColor(Color.BLACK);
				
				holder.icon.setImageResource(getIconResource(((ChargeCoinActivity)context).getCoinProducts().get(position).getAction(), true));
			}
			else 
			{
				holder.nameText.setTextColor(Color.BLACK);
				holder.timeText.setVisibility(View.VISIBLE);
				// Html.fromHtml gives the label and the remaining time two different font colours
				// inside one TextView.
				holder.timeText.setText(Html.fromHtml("<font color='#7f7f7f'>Next Prize </font> <font color='#ed1011'>" + formatTime(((ChargeCoinActivity)context).getCoinProducts().get(position).getRemainingSeconds()) + "</font>"));
				holder.coinText.setTextColor(Color.BLACK);
				
				holder.icon.setImageResource(getIconResource(((ChargeCoinActivity)context).getCoinProducts().get(position).getAction(), false));
			}
		}
		
		return convertView;
	}
	
	/**
	 * Builds a colon-separated string from elements 1, 2 and 3 of the array AppUtils.splitDuration
	 * returns; element 0 is not shown. Each value under 10 gets a leading zero, so values 1, 5 and
	 * 30 give "01:05:30", and larger values are written in full.
	 */
	private String formatTime(long seconds)
	{
		long[] times = AppUtils.splitDuration(seconds);
		String[] str = new String[4];
		
		for (int i=1; times.length > i; i++)
		{
			if (times[i] < 10)
			{
				str[i-1] = "0" + times[i];
			}
			else
			{
				str[i-1] = "" + times[i];
			}
		}
		
		return str[0] + ":" + str[1] + ":" + str[2];
	}
	
	/**
	 * Maps an action code to a drawable, taken from enabledIcons when enabled and from
	 * disabledIcons otherwise. A code other than "WA", "LF" or "IF" returns 0, and a null code
	 * throws NullPointerException from the string switch.
	 */
	private int getIconResource(String type, boolean enabled)
	{
		int resId = 0;
		
		switch (type)
		{
		case "WA" :
			resId = enabled ? enabledIcons[0] : disabledIcons[0];
			break;
		case "LF" :
			resId = enabled ? enabledIcons[1] : disabledIcons[1];
			break;
		case "IF" :
			resId = enabled ? enabledIcons[2] : disabledIcons[2];
			break;
		}
		
		return resId;
	}
	
	/**
	 * Stored as the row's tag so a recycled row can be rebound without repeating findViewById.
	 * coinIcon only gets its size here; no image is set on it in this adapter.
	 */
	class ActionViewHolder
	{
		public LinearLayout mainLayout;
		public ImageView icon;
		public TextView nameText;
		public TextView timeText;
		public ImageView coinIcon;
		public TextView coinText;
	}
}
