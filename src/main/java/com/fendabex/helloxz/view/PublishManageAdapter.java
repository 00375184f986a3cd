/*
 * Backs a four-page pager in which each page is a prebuilt list bound to one PMA adapter. The
 * lists are made once in the constructor; instantiateItem and destroyItem only add them to and
 * remove them from the container. Each list remembers its first visible row when scrolling
 * settles, and instantiateItem jumps back to it. expend and shrink switch one page's multi-select
 * flag and redraw that page.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**负责发布管理页面
 */
public class PublishManageAdapter extends PagerAdapter {
	private Activity activity;
	/**
	 * There are always four pages: list listViews[i] shows adapter pmas[i], and getCount must stay 4.
	 */
	private ListView1 listViews[] = new ListView1[4];
	private PMA pmas[] = new PMA[4];

	public PublishManageAdapter(Activity activity) {
		this.activity = activity;
		pmas[0] = new RecentAdapterOfPublish(activity);
		pmas[1] = new ChargeAdapter(activity);
		pmas[2] = new FreeAdapter(activity);
		pmas[3] = new ScratchAdapter(activity);

		// One listener is shared by all four lists. It saves the first visible row on whichever
		// ListView1 scrolled, and only once scrolling stops.
		AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					((ListView1) view).firstVisiblePosition = view.getFirstVisiblePosition();
				}
			}
		};

		for (int i = 0; i < 4; i++) {
			listViews[i] = new ListView1(this.activity);
			listViews[i].setDivider(null);
			listViews[i].setBackgroundColor(0xf5f5f5);
			listViews[i].setAdapter(pmas[i]);
			listViews[i].setOnScrollListener(osl);

		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(listViews[position]);
		int firstV = listViews[position].firstVisiblePosition;
		// Restores the row saved by the scroll listener; a saved value below 0 becomes row 0.
		listViews[position].setSelection(firstV>0?firstV:0);
		return listViews[position];
	}

	/**
	 * type indexes pmas directly, so it must be 0 to 3. expend shows the multi-select boxes on
	 * that page and redraws it; shrink undoes this.
	 */
	public void expend(int type) {
		pmas[type].mutiSel = true;
		pmas[type].notifyDataSetChanged();
	}

	public void shrink(int type) {
		pmas[type].mutiSel = false;
		pmas[type].notifyDataSetChanged();
	}

}
