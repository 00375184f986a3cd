/*
 * After every scroll, checks whether the first child's bottom plus the bottom padding is in view,
 * and calls the listener when it is.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Tells its ScrollListener each time it is scrolled to the bottom.
 */
public class ScrollView1 extends ScrollView {
	private ScrollListener scrollListener;

	public ScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener l) {
		this.scrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// The call repeats for every scroll step at the bottom. With height 800, child bottom 2000
		// and no padding, any t of 1200 or more fires it.
		if (scrollListener != null && child != null
				&& t + getHeight() >= child.getBottom() + getPaddingBottom()) {
			scrollListener.scrollToBottom();
		}
	}

	public interface ScrollListener {
		void scrollToBottom();
	}
}
