package cn.zenbedor.mw.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that can put a drawable into its text.
 */
public class ImageTextView extends TextView {

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Appends the drawable, at its own size, as one character of the text.
	 */
	public void insertDrawable(int drawableResId) {
		Drawable d = getResources().getDrawable(drawableResId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		SpannableString ss = new SpannableString(" ");
		ss.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		append(ss);
	}
}
