/*
 * Calls ScrollToBottom once per unLock, when a list comes to rest with its last item visible.
 * Firing relocks the listener, so a subclass must call unLock again to get the next call; lock
 * cancels a pending one.
 */
package com.fendabex.helloxz.view;

import android.widget.AbsListView;

import com.sybelix.Say;

public abstract class ScrollToBottomListener implements AbsListView.OnScrollListener {
	private boolean unlocked = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int firstVisibleItem = view.getFirstVisiblePosition();
			// This count is last minus first, one less than the rows shown: rows 10 to 19 give 9.
			int visibleItemCount = view.getLastVisiblePosition() - firstVisibleItem;
			int totalItemCount = view.getCount();
			Say.e("f v t", "aa   " + firstVisibleItem + "   " + visibleItemCount + "  " + totalItemCount);

			if (unlocked) {
				if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
					unlocked = false;
					ScrollToBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);

				}
			}

			break;
		}
	}

	public void unLock() {
		Say.e("unlock", "unlock");
		this.unlocked = true;
	}

	public void lock() {
		this.unlocked = false;
	}

	public abstract void ScrollToBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
