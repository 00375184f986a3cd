/*
 * Clips the image to a rounded rectangle covering the whole view before the normal draw. The radii
 * come from setRedius and start at zero, which draws square corners.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose corners are rounded with the radii given to setRedius.
 */
public class RoundCornerImageView extends ImageView {
	private float rx;
	private float ry;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView setRedius(float rx, float ry) {
		this.rx = rx;
		this.ry = ry;
		// Redraws with the new radii and returns this so that calls can chain.
		invalidate();
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, rx, ry, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
