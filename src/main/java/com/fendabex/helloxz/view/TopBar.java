/*
 * Title bar that inflates a layout holding a title, left and right buttons, a right-side checkbox
 * switch, a right text and a picture view, and offers setters for each. Each visibility setter
 * returns its argument and hides with INVISIBLE, so the element keeps its place. The combined
 * setters apply text, background or listener only when that setter returns true. All fields are
 * filled in initUI, which is skipped in edit mode.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbedor.R;

public class TopBar extends LinearLayout {

	private TextView title, rText;
	private CheckBox cb;
	private Button leftBt, rightBt;
	private Context mContext;
	private View mView, vPic;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the editor preview the fields stay null and any setter would throw.
		if (isInEditMode()) {
			return;
		} else {
			this.mContext = context;
			initUI();
		}
	}

	private void initUI() {

		try {
			mView = LayoutInflater.from(mContext).inflate(R.layout.l_topbar,
					this, false);

			if (null != mView) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mView, layoutParams);

				// Looked up across this bar's subtree once the layout has been added; a missing id
				// leaves its field null.
				title = (TextView) findViewById(R.id.tv_title);
				leftBt = (Button) findViewById(R.id.bt_left);
				rightBt = (Button) findViewById(R.id.bt_right);
				cb = (CheckBox) findViewById(R.id.cb_right);
				vPic = findViewById(R.id.v_pic);
				rText = (TextView) findViewById(R.id.tv_right);
			}
		} catch (Exception e) {
			// A failure is only printed, which leaves the bar empty.
			e.printStackTrace();
		}
	}

	/**
	 * 设置右边图片控件的背景
	 * 
	 * @param resid
	 */
	public void setTextViewDrawable(int resid) {
		vPic.setBackgroundResource(resid);
	}

	/**
	 * 设置开关是否可见
	 */
	public boolean setTextViewVisibility(Boolean visiable) {
		// Toggles the checkbox cb, just as setCheckBoxVisible does, not vPic or rText; a null
		// Boolean throws on unboxing.
		if (visiable)
			cb.setVisibility(VISIBLE);
		else
			cb.setVisibility(INVISIBLE);
		return visiable;
	}

	/**
	 * 开关是否打开的
	 */
	public boolean isChecked() {
		return cb.isChecked();
	}

	/**
	 * 设置开关默认打开或关闭
	 */
	public boolean setChecked(boolean checked) {
		// If the state changes, this fires any listener attached through setCheckBox.
		cb.setChecked(checked);
		return checked;
	}

	/**
	 * 设置开关是否可见
	 * 
	 * @param visiable
	 */
	public boolean setCheckBoxVisible(boolean visiable) {
		if (visiable)
			cb.setVisibility(VISIBLE);
		else
			cb.setVisibility(INVISIBLE);
		return visiable;
	}

	/**
	 * 根据标志位，设置开关背景、监听事件
	 * 
	 * @param visiable
	 * @param resid
	 * @param ocl
	 */
	public void setCheckBox(boolean visiable, int resid,
			CompoundButton.OnCheckedChangeListener ocl) {
		// When hidden, the background and listener are left untouched; a null listener keeps any
		// earlier one.
		if (setCheckBoxVisible(visiable)) {
			cb.setBackgroundResource(resid);
			if (null != ocl)
				cb.setOnCheckedChangeListener(ocl);
		}
	}

	public boolean setTitleVisiable(boolean visible) {
		if (visible)
			title.setVisibility(VISIBLE);
		else
			title.setVisibility(INVISIBLE);
		return visible;
	}

	/**
	 * 根据标志位，设置是否可见
	 * 
	 * @param visible
	 */
	public void setTitle(boolean visible, int resid, View.OnClickListener ocl) {
		if (setTitleVisiable(visible)) {
			title.setText(resid);
			if (null != ocl) {
				// The title becomes clickable only when a listener is given; passing null later
				// does not undo an earlier setting.
				title.setClickable(true);
				title.setOnClickListener(ocl);
			}
		}
	}

	/**
	 * 根据标志位，设置是否可见
	 * 
	 * @param visible
	 */
	public void setTitle(boolean visible, String s, View.OnClickListener ocl) {
		if (setTitleVisiable(visible)) {
			title.setText(s);
			if (null != ocl) {
				title.setClickable(true);
				title.setOnClickListener(ocl);
			}
		}
	}

	/**
	 * 设置左按钮是否可见
	 * 
	 * @param visiable
	 */
	public boolean setLeftButtonVisible(boolean visiable) {
		if (visiable)
			leftBt.setVisibility(VISIBLE);
		else
			leftBt.setVisibility(INVISIBLE);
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
		// Same rule as setCheckBox: background and listener are applied only while the button is
		// visible.
		if (setLeftButtonVisible(visiable)) {
			leftBt.setBackgroundResource(resid);
			if (null != ocl)
				leftBt.setOnClickListener(ocl);
		}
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
		if (setRightButtonVisible(visiable)) {
			rightBt.setBackgroundResource(resid);
			if (null != ocl)
				rightBt.setOnClickListener(ocl);
		}
	}

	/**
	 * 设置右边的文字是否可见
	 * 
	 * @param visiable
	 */
	public boolean setRightTextVisible(boolean visiable) {
		if (visiable)
			rText.setVisibility(VISIBLE);
		else
			rText.setVisibility(INVISIBLE);
		return visiable;
	}

	/**
	 * 根据标志位，设置右边文字的文字数值，包括监听事件
	 * 
	 * @param visiable
	 */
	public void setRightText(Boolean visiable, int resid,
			View.OnClickListener ocl) {
		// A null Boolean argument throws on unboxing inside setRightTextVisible.
		if (setRightTextVisible(visiable)) {
			rText.setText(resid);
			if (null != ocl) {
				rText.setClickable(true);
				rText.setOnClickListener(ocl);
			}
		}
	}

	/**
	 * 根据标志位，设置右边文字的文字数值，包括监听事件
	 * 
	 * @param visiable
	 */
	public void setRightText(Boolean visiable, String text,
			View.OnClickListener ocl) {
		if (setRightTextVisible(visiable)) {
			// Null text is shown as an empty string.
			rText.setText(text == null ? "" : text);
			if (null != ocl) {
				rText.setClickable(true);
				rText.setOnClickListener(ocl);
			}
		}
	}

	/**
	 * 设置标题栏右边的文字颜色
	 * 
	 * @param color
	 */
	public void setRightTextColor(int color) {
		rText.setTextColor(color);
	}
}
