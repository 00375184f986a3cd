/*
 * Custom LinearLayout bar that inflates a layout holding two buttons and offers setters for their
 * text, text color, visibility, background and click listener. Outside the layout editor, the
 * constructor inflates the layout and looks up both button fields, so every setter relies on
 * initUI having found them. Each paired setXButton method calls its visibility setter first and
 * applies the background and listener only when that setter reports visible.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class TailBar extends LinearLayout {

	private Button leftBt, rightBt;
	private Context mContext;
	private View mView;

	public TailBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor preview nothing is inflated, so leftBt and rightBt stay null.
		if (isInEditMode()) {
			return;
		} else {
			this.mContext = context;
			initUI();
		}
	}

	private void initUI() {

		try {
			// Inflated with attachToRoot false so that addView below attaches it once, with full
			// width and wrapped height.
			mView = LayoutInflater.from(mContext).inflate(R.layout.l_tail_bar,
					this, false);

			if (null != mView) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mView, layoutParams);

				// findViewById searches this bar's subtree, which now holds the inflated layout; a
				// missing id leaves the field null.
				leftBt = (Button) findViewById(R.id.bt_left);
				rightBt = (Button) findViewById(R.id.bt_right);
			}
		} catch (Exception e) {
			// A failure is only printed, which leaves the bar empty and the button fields null.
			e.printStackTrace();
		}
	}

	/**
	 * 设置左边的button的字体颜色
	 */
	public void setLeftButtonTextColor(int color) {
		leftBt.setTextColor(color);
	}

	/**
	 * 设置左边的button的文字
	 * 
	 * @param s
	 */
	public void setLeftButtonText(String s) {
		leftBt.setText(s);
	}

	/**
	 * 设置左边的button的文字
	 * 
	 * @param resid
	 */
	public void setLeftButtonText(int resid) {
		leftBt.setText(resid);
	}

	/**
	 * 设置左按钮是否可见
	 * 
	 * @param visiable
	 */
	public boolean setLeftButtonVisible(boolean visiable) {
		// Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
		if (visiable)
			leftBt.setVisibility(VISIBLE);
		else
			leftBt.setVisibility(INVISIBLE);
		// Returns the argument unchanged so that setLeftButton can branch on it.
		return visiable;
	}

	/**
	 * 根据标志位，设置标题栏的左button，包括可见性、背景、监听事件
	 * 
	 * @param visiable
	 * @param resid
	 * @param ocl
	 */
	public void setLeftButton(boolean visiable, int resid,
			View.OnClickListener ocl) {
		// When hidden, the background and listener are left as they were; a null listener also
		// keeps any earlier listener.
		if (setLeftButtonVisible(visiable)) {
			leftBt.setBackgroundResource(resid);
			if (null != ocl)
				leftBt.setOnClickListener(ocl);
		}
	}

	/**
	 * 设置右边的button的字体颜色
	 */
	public void setRightButtonTextColor(int color) {
		rightBt.setTextColor(color);
	}

	/**
	 * 设置右边的button的文字
	 * 
	 * @param s
	 */
	public void setRightButtonText(String s) {
		rightBt.setText(s);
	}

	/**
	 * 设置右边的button的文字
	 * 
	 * @param resid
	 */
	public void setRightButtonText(int resid) {
		rightBt.setText(resid);
	}

	/**
	 * 根据标志位，设置是否可点击
	 * 
	 * @param clickable
	 */
	public void setRightButtonClickable(boolean clickable) {
		this.rightBt.setClickable(clickable);
	}

	/**
	 * 设置右按钮是否可见
	 * 
	 * @param visiable
	 */
	public boolean setRightButtonVisible(boolean visiable) {
		if (visiable)
			rightBt.setVisibility(VISIBLE);
		else
			rightBt.setVisibility(INVISIBLE);
		return visiable;
	}

	/**
	 * 根据标志位，设置标题栏的右button，包括可见性、背景、监听事件
	 * 
	 * @param visiable
	 * @param resid
	 * @param ocl
	 */
	public void setRightButton(boolean visiable, int resid,
			View.OnClickListener ocl) {
		// Same rule as setLeftButton: a hidden button gets neither a background nor a listener.
		if (setRightButtonVisible(visiable)) {
			rightBt.setBackgroundResource(resid);
			if (null != ocl)
				rightBt.setOnClickListener(ocl);
		}
	}
}
