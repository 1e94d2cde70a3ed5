/*
 * Builds home-screen card pages for a ViewPager from a list of HomeCard items, choosing each
 * page's content by the item's label. Each of the three card kinds is backed by one module object,
 * created lazily on first use. That object is shared by every page with that label and kept for
 * the adapter's lifetime. The host reports page changes through onPageSelected and
 * onPageUnselected, which start, reset or hide module animations by fixed page index.
 * refreshRoundInfo restarts the countdown once its module exists.
 */
package com.solriren.cashenglish.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.HomeCard;
import com.solriren.cashenglish.main.view.CountdownView;
import com.solriren.cashenglish.main.view.CrazyCountView;
import com.solriren.cashenglish.main.view.WordSlideView;
import com.solriren.cashenglish.util.AppState;

import java.util.ArrayList;

public class CardPagerAdapter extends PagerAdapter 
{
	private AppState settings = AppState.getInstance();
	
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Public, and read by getCount, instantiateItem and initShownFlags; replacing it after
	 * initShownFlags has run does not resize firstShown.
	 */
	public ArrayList<HomeCard> items = null;

	private CountdownView roundInfoModule = null;
	private WordSlideView wordSlideModule = null;
	private CrazyCountView crazyCountModule = null;
	
	/**
	 * Created by initShownFlags on the first selection; entry i stays false until page i has been
	 * selected once.
	 */
	private boolean[] firstShown = null;
	
	public CardPagerAdapter(Context context, ArrayList<HomeCard> items)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
	}

	@Override
	public int getCount() 
	{
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.activity_default_relative, null);
		// Clipping is turned off on both the page and the container so card content can draw
		// outside its own bounds.
		view.setClipChildren(false);
		
		// A label other than the three cases gives an empty page; a null label throws
		// NullPointerException.
		switch (items.get(position).getLabel())
		{
		case "RoundInfo" :
			view.addView(getRoundInfoView());
			break;
		case "WordSlide" :
			view.addView(getWordSlideView());
			break;
		case "CrazyCount" :
			view.addView(getCrazyCountView());
			break;
		}
		
		container.setClipChildren(false);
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
	
	/**
	 * Creates the module once and reuses it afterwards, but createView is still called, so each
	 * new page gets whatever createView returns on that call.
	 */
	private RelativeLayout getRoundInfoView()
	{
		if (roundInfoModule == null)
		{
			roundInfoModule = new CountdownView(context);
		}
		
		return roundInfoModule.createView();
	}
	private RelativeLayout getWordSlideView()
	{
		if (wordSlideModule == null)
		{
			wordSlideModule = new WordSlideView(context);
		}
		
		return wordSlideModule.createView();
	}
	private RelativeLayout getCrazyCountView()
	{
		if (crazyCountModule == null)
		{
			crazyCountModule = new CrazyCountView(context);
		}
		
		return crazyCountModule.createView();
	}
	
	/**
	 * Does nothing until a RoundInfo page has been built.
	 */
	public void refreshRoundInfo()
	{
		if (roundInfoModule != null)
		{
			roundInfoModule.startCountdown();
		}
	}
	
	// activates the selected card and resets the others; the flag records whether the card was shown before
	public void onPageSelected(int index)
	{
		initShownFlags();
		
		// Indexes are fixed: 1 drives the word-slide module, 2 the crazy-count module, and 0 hides
		// both. Any other index only creates the flags, and modules not yet built are skipped.
		switch (index)
		{
		case 0 :
			if (wordSlideModule != null)
			{
				wordSlideModule.hideComment();
			}
			if (crazyCountModule != null)
			{
				crazyCountModule.hideInfo();
			}
			break;
		case 1 :
			if (wordSlideModule != null)
			{
				// Passes false the first time page 1 is selected and true afterwards, because the
				// flag is set right after this call.
				wordSlideModule.animateWords(firstShown[index]);
				firstShown[index] = true;
			}
			if (roundInfoModule != null)
			{
				roundInfoModule.showFrontPanel();
			}
			if (crazyCountModule != null)
			{
				crazyCountModule.hideInfo();
			}
			break;
		case 2 :
			if (crazyCountModule != null)
			{
				crazyCountModule.animateBoxes(firstShown[index]);
				firstShown[index] = true;
			}
			if (roundInfoModule != null)
			{
				roundInfoModule.showFrontPanel();
			}
			if (wordSlideModule != null)
			{
				wordSlideModule.hideComment();
			}
			break;
		}
	}
	
	/**
	 * Index 0 and any index above 2 need no reset here.
	 */
	public void onPageUnselected(int index)
	{
		switch (index)
		{
		case 1 :
			if (wordSlideModule != null)
			{
				wordSlideModule.resetWords();
			}
			break;
		case 2 :
			if (crazyCountModule != null)
			{
				crazyCountModule.animateDisable();
			}
			break;
		}
	}
	
	public void initShownFlags()
	{
		if (firstShown == null || firstShown.length == 0)
		{
			// Sized to items on first use, so firstShown[index] below needs at least index + 1
			// items. The loop only repeats Java's default of false.
			firstShown = new boolean[items.size()];
			
			for (int i=0; firstShown.length > i; i++)
			{
				firstShown[i] = false;
			}
		}
	}
}
