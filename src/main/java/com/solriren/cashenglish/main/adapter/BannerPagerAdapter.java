/*
 * Supplies ViewPager pages built from a JSON array of banners, one page per array element.
 * instantiateItem inflates a new page each time and reads the fields of the element's "banner"
 * object. It loads the background and icon images from their URLs, styles the title and
 * description, and makes the whole page log a click and then open the download URL. destroyItem
 * removes the page, and the page view itself is the key object the pager matches against.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter
{
	private AppState settings = AppState.getInstance();
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must not be null by the time getCount runs, since getCount returns its length without a
	 * check.
	 */
	private JSONArray banners = null;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Scratch params fields; a new object is made before each use, so no two views share params.
	 */
	private RelativeLayout.LayoutParams backgroundParams;
	
	public BannerPagerAdapter(LayoutInflater inflater, Context context, JSONArray banners)
	{
		this.context = context;
		this.inflater = inflater;
		this.banners = banners;
	}
	
	@Override
	public int getCount() 
	{
		return banners.length();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.model_banner, null);
		
		String download_url = "";
		String bg_url = "";
		String icon_url = "";
		String title = "";
		String desc = "";
		
		// Fields are read in order, and any failure jumps to the catch. Every field after the
		// failing one keeps its empty default; e.g. a missing "icon_url" leaves icon, title and
		// description empty, while the download and background URLs are already set.
		try {
			JSONObject bannerObj = banners.getJSONObject(position).getJSONObject("banner");
			download_url = bannerObj.getString("download_url");
			bg_url = bannerObj.getString("bg_url");
			icon_url = bannerObj.getString("icon_url");
			title = bannerObj.getString("title");
			desc = bannerObj.getString("desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		SimpleDraweeView bg_imgview = (SimpleDraweeView) view.findViewById(R.id.bg_imgview);
		bg_imgview.setLayoutParams(backgroundParams);
		// SimpleDraweeView loads the image for this URI through Fresco, off the calling thread.
		bg_imgview.setImageURI(Uri.parse(bg_url));
		
		layoutParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(267), AppUtils.scaleWidth(267));
		SimpleDraweeView icon_imgview = (SimpleDraweeView) view.findViewById(R.id.icon_imgview);
		icon_imgview.setLayoutParams(layoutParams);
		icon_imgview.setImageURI(Uri.parse(icon_url));
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AppUtils.scaleWidth(60);
		layoutParams.rightMargin = AppUtils.scaleWidth(60);
		layoutParams.topMargin = AppUtils.scaleWidth(60);
		layoutParams.bottomMargin = AppUtils.scaleWidth(20);
		TextView titleText = (TextView) view.findViewById(R.id.title_textview);
		titleText.setLayoutParams(layoutParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(64));
		titleText.setTextColor(Color.WHITE);
		titleText.setTypeface(settings.typeface);
		titleText.setSingleLine(true);
		titleText.setText(title);
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AppUtils.scaleWidth(60);
		layoutParams.rightMargin = AppUtils.scaleWidth(60);
		TextView descText = (TextView) view.findViewById(R.id.desc_textview);
		descText.setLayoutParams(layoutParams);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
		descText.setTextColor(Color.WHITE);
		descText.setTypeface(settings.typeface);
		descText.setText(desc);
		// This later call overrides the white set above, so the description is drawn in
		// 0xffbebebe.
		descText.setTextColor(0xffbebebe);
		// setLineSpacing adds 46 scaled pixels to half the normal line height.
		descText.setLineSpacing(AppUtils.scaleWidth(46), 0.5f);
		
		// Copied into a final local so the anonymous click listener can capture it.
		final String url = download_url;
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The click is logged on every tap, before the URL is opened.
				AdLogger.getInstance().logClick("inhouse", "notification");
				
				AppUtils.openUrl(context, url);
			}
		});
		
		// The same view is added here, returned as the page key, and removed in destroyItem;
		// isViewFromObject depends on that identity.
		container.addView(view);
		
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}
}
