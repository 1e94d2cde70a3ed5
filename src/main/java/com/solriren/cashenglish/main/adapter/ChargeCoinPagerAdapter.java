/*
 * Provides the pages of the coin shop pager: a two-column product grid plus a list of coin
 * actions, or only the list when products.getProducts() returns null. Page count and layout are
 * worked out again on each call from the hosting ChargeCoinActivity's products field. refreshGrid
 * and refreshList create the grid and list adapters lazily. They then post notifyDataSetChanged on
 * the most recently built grid or list view.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.CoinShopData;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class ChargeCoinPagerAdapter extends PagerAdapter 
{
	private AppState settings = AppState.getInstance();
	
	/**
	 * Must be a ChargeCoinActivity, because getCount casts it without a check.
	 */
	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	private ListView listView;
	private ProductListAdapter gridAdapter = null;
	private ActionAdapter listAdapter = null;
	private CoinShopData pageData = null;
	private LinearLayout.LayoutParams layoutParams;
	
	public ChargeCoinPagerAdapter(Context context, CoinShopData data)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.pageData = data;
	}
	
	@Override
	public int getCount() 
	{
		// For example: no products object gives 0 pages, products with getProducts() null gives 1,
		// and anything else gives 2.
		if (((ChargeCoinActivity)context).products == null)
		{
			return 0;
		}
		else 
		{
			int count = 0;
			
			// the product grid page exists only when sections are present
			if (((ChargeCoinActivity)context).products.getProducts() == null)
			{
				count = 1;
			}
			else 
			{
				count = 2;
			}
			
			return count;
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.activity_default_linear, null);
		
		// With two pages, position 0 is the grid and position 1 the list; with one page, every
		// position shows the list.
		if (getCount() == 2)
		{
			if (position == 0)
			{
				view.addView(createGridView());
			}
			else
			{
				view.addView(createListView());
			}
		}
		else
		{
			view.addView(createListView());
		}
		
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
	
	public GridView createGridView()
	{
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AppUtils.scaleWidth(45);
		layoutParams.rightMargin = AppUtils.scaleWidth(45);
		layoutParams.bottomMargin = AppUtils.scaleWidth(45);
		
		gridView = new GridView(context);
		gridView.setLayoutParams(layoutParams);
		gridView.setNumColumns(2);
		gridView.setPadding(0, 0, 0, 0);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Attaches the adapter refreshGrid has created so far, so refreshGrid must run before this
		// page is built for the grid to show rows.
		gridView.setAdapter(gridAdapter);
		
		return gridView;
	}
	
	public void refreshGrid()
	{
		if (gridAdapter == null)
		{
			// pageData comes from the constructor, not from the activity's products field that
			// getCount reads.
			gridAdapter = new ProductListAdapter(context, pageData.getProducts());
		}
		
		if (gridView != null)
		{
			// post queues the refresh on the view's message queue, so it runs on the UI thread
			// after work already queued there.
			gridView.post(new Runnable() {
				
				@Override
				public void run() 
				{
					gridAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	public ListView createListView()
	{
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AppUtils.scaleWidth(45);
		layoutParams.rightMargin = AppUtils.scaleWidth(45);
		layoutParams.bottomMargin = AppUtils.scaleWidth(45);
		
		listView = new ListView(context);
		listView.setLayoutParams(layoutParams);
		listView.setDivider(new ColorDrawable(0x7f000000));
		listView.setDividerHeight(AppUtils.scaleWidth(3));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setBackgroundResource(R.drawable.select_wordslide_group_bg);
		// Same order rule as the grid: refreshList must already have created listAdapter when this
		// runs.
		listView.setAdapter(listAdapter);
		
		return listView;
	}
	
	public void refreshList()
	{
		if (listAdapter == null)
		{
			listAdapter = new ActionAdapter(context);
		}
		
		if (listView != null)
		{
			listView.post(new Runnable() {
				
				@Override
				public void run() 
				{
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
