package com.fendabex.helloxz.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that carries a tag, like a View.
 */
public class Dialogs extends Dialog {
	private Object tag;

	public Dialogs(Context context, int theme) {
		super(context, theme);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
