package com.solriren.cashenglish.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** horizontally scrolling row of the adapter's cards, rebuilt when the adapter's data changes */

public class RankPager extends HorizontalScrollView {
	private LinearLayout container;
	private ListAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public RankPager(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setClipChildren(false);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);

		this.adapter = adapter;

		if (adapter != null) adapter.registerDataSetObserver(observer);

		populate();
	}

	private void populate() {
		int count = adapter == null ? 0 : adapter.getCount();

		for (int i = 0; i < count; i++) {
			View old = container.getChildAt(i);
			View v = adapter.getView(i, old, container);
			if (v != old) {
				if (old != null) container.removeViewAt(i);
				container.addView(v, i);
			}
		}

		while (container.getChildCount() > count) {
			container.removeViewAt(count);
		}
	}
}
