/*
 * An image with a selection checkbox on top, inflated from l_imageview_1. The checked and
 * unchecked looks are a saturation level and an alpha value applied through a shared ColorMatrix.
 * Checking the box only forwards the event through Ccl to an OnPicCheckedListener. The look
 * changes only when setCheckedEffer or setEffer is called.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class ImageView1 extends LinearLayout {
	private View mView;
	private ImageView iv;
	private CheckBox cb;
	private Context mContext;
	private ColorMatrix matrix;
	/**
	 * The default looks: saturation 0.6 and alpha 200 when checked, 0.8 and 230 when unchecked.
	 * Alpha runs from 0 to 255.
	 */
	private float checkedSaturation = 0.6f;
	private float uncheckedSaturation = 0.8f;
	private int checkedAlpha = 200;
	private int uncheckedAlpha = 230;
	private Ccl ccl;

	public ImageView1(Context context) {
		super(context);
		if (!isInEditMode()) {
			mContext = context;
			initUI();
		}
	}

	public ImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			mContext = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.l_imageview_1, this, false);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			this.addView(mView, params);

			iv = (ImageView) this.findViewById(R.id.iv_pic);
			// This single matrix is changed in place by every look change, and a new filter is
			// built from it each time.
			matrix = new ColorMatrix();
			matrix.setSaturation(uncheckedSaturation);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			iv.setColorFilter(filter);
			iv.setAlpha(uncheckedAlpha);

			cb = (CheckBox) this.findViewById(R.id.cb_sel);
			cb.setChecked(false);

			ccl = new Ccl(this);
			cb.setOnCheckedChangeListener(ccl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores both looks and applies the checked one at once, whatever the checkbox's state is.
	 */
	public void setEffer(float gray, float no_gray, int alpha, int no_alpha) {
		checkedAlpha = alpha;
		uncheckedAlpha = no_alpha;
		checkedSaturation = gray;
		uncheckedSaturation = no_gray;
		matrix.setSaturation(checkedSaturation);
		iv.setColorFilter(new ColorMatrixColorFilter(matrix));
		iv.setAlpha(checkedAlpha);
	}

	/**
	 * INVISIBLE keeps the checkbox's space in the layout. The argument is returned so callers can
	 * chain on it.
	 */
	public boolean setCheckable(boolean checkable) {
		if (checkable)
			cb.setVisibility(VISIBLE);
		else
			cb.setVisibility(INVISIBLE);
		return checkable;
	}

	public boolean setImageVisible(boolean visible) {
		if (visible)
			iv.setVisibility(VISIBLE);
		else
			iv.setVisibility(INVISIBLE);
		return visible;
	}

	public void setImageView(boolean visible, int resid,
			View.OnClickListener ocl) {
		// The image and listener are set only when visible. A null listener leaves any earlier
		// listener in place.
		if (setImageVisible(visible)) {
			iv.setImageResource(resid);
			if (ocl != null)
				iv.setOnClickListener(ocl);
		}
	}

	public void setImageView(boolean visible, Bitmap bm,
			View.OnClickListener ocl) {
		if (setImageVisible(visible)) {
			iv.setImageBitmap(bm);
			if (ocl != null)
				iv.setOnClickListener(ocl);
		}
	}

	public void setCheckBox(boolean checkable, int resid) {
		if (setCheckable(checkable))
			cb.setBackgroundResource(resid);
	}

	public void setImageView(Bitmap bm) {
		iv.setImageBitmap(bm);
	}

	public void setImageView(int resid) {
		iv.setImageResource(resid);
	}

	public void setImageViewBG(int resid) {
		iv.setBackgroundResource(resid);
	}

	public boolean isChecked() {
		return cb.isChecked();
	}

	public boolean setChecked(boolean checked) {
		cb.setChecked(checked);
		return checked;
	}

	/**
	 * The checkbox never calls this itself, so a listener that wants the image to follow the box
	 * must call it with isChecked.
	 */
	public boolean setCheckedEffer(boolean checked) {
		if (checked) {
			matrix.setSaturation(checkedSaturation);
			iv.setAlpha(checkedAlpha);
		} else {
			matrix.setSaturation(uncheckedSaturation);
			iv.setAlpha(uncheckedAlpha);
		}
		// The filter holds a copy of the matrix, so it is set again.
		iv.setColorFilter(new ColorMatrixColorFilter(matrix));
		return checked;
	}

	public void setOnPicCheckedListener(OnPicCheckedListener opcl) {
		ccl.setOPC(opcl);
	}

	public static interface OnPicCheckedListener {
		public void onChecked(ImageView1 v, boolean isChecked);
	}

	/**
	 * Passes the outer view to the listener so one listener can serve many images. Events are
	 * dropped until setOnPicCheckedListener is called.
	 */
	private class Ccl implements CompoundButton.OnCheckedChangeListener {
		private OnPicCheckedListener opcl;
		private ImageView1 v;

		Ccl(ImageView1 v) {
			this.v = v;
		}

		public void setOPC(OnPicCheckedListener opcl) {
			this.opcl = opcl;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (opcl != null)
				opcl.onChecked(v, isChecked);
		}
	}
}
