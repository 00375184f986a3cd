/*
 * A plain ListView that adds a public firstVisiblePosition field for callers to store a position.
 * Nothing in this class reads or sets that field.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListView1 extends ListView {
	public ListView1(Context context) {
		super(context);
	}

	public ListView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int firstVisiblePosition;
}
