/*
 * Abstract base for list adapters that keeps the activity and its screen width and density;
 * subclasses supply the rows.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.widget.BaseAdapter;

public abstract class PMA extends BaseAdapter {
	protected int baseId = 0;
	public boolean mutiSel = false;
	protected Activity activity;
	protected int width;
	protected float density;

	public PMA(Activity activity) {
		super();
		this.activity = activity;
		CommentUtil.ScreenParams sp = CommentUtil.getScreenParams(activity);
		width = sp.width;
		density = sp.density;
	}

	@Override
	public int getCount() {
		return 30;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Puts baseId above the low 16 bits: baseId 2, position 5 gives 131077.
		return (baseId << 16) + position;
	}

}
