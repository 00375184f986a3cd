/*
 * Lets a pager rebuild every page on demand: forceRefresh sets a flag so getItemPosition answers
 * POSITION_NONE during that one notifyDataSetChanged.
 */
package com.fendabex.helloxz.view;

import android.support.v4.view.PagerAdapter;

abstract public class PagerAdapter1 extends PagerAdapter {

	private boolean forceRefresh = false;
	public void forceRefresh() {
		forceRefresh = true;
		notifyDataSetChanged();
		forceRefresh = false;
	}

	@Override
	public int getItemPosition(Object object) {
		return forceRefresh?POSITION_NONE:super.getItemPosition(object);
	}

}
