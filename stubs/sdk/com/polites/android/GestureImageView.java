// Stand-in for com.polites.android.GestureImageView of an outside image library. It is a stand-in,
// not the library's class: a plain ImageView (no pinch or drag) with the constructors the app uses,
// in code (PicDetail) and from layout l_loadingview (FiledownloadView).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
