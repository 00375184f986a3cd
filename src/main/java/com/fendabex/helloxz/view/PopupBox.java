/*
 * A three-action popup that inflates its layout, forwards each action tap to an optional
 * PopupBoxListener, and hides itself after any click. Constructors skip the setup in the layout
 * editor. setPopupBoxListener can be called at any time, because every dispatch checks for null
 * first.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zenbedor.R;

import com.sybelix.Say;

public class PopupBox extends LinearLayout implements View.OnClickListener {

	private final static String TAG = PopupBox.class.getName();
	private Context context;
	private View root;
	private Activity act1;
	private Activity act2;
	private PopupBoxListener listener;

	public PopupBox(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	public PopupBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			// The layout is inflated without attaching and then added with wrap-content params.
			// Any failure in this block is only logged.
			root = LayoutInflater.from(context).inflate(R.layout.l_popup_box, this, false);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(root, param);

			// The box listens to its own clicks too, so a tap outside the three rows still reaches
			// onClick, matches no case and just hides the box.
			this.setOnClickListener(this);
			root.findViewById(R.id.ll_share).setOnClickListener(this);
			root.findViewById(R.id.ll_face_to_face).setOnClickListener(this);
			root.findViewById(R.id.ll_cloud_bag).setOnClickListener(this);
		} catch (Exception e) {
			Say.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_share:
			if (null != listener) {
				listener.onShareClick();
			}
			break;
		case R.id.ll_face_to_face:
			if (null != listener) {
				listener.onFaceToFaceClick();
			}
			break;
		case R.id.ll_cloud_bag:
			if (null != listener) {
				listener.onAddToCloudBagClick();
			}
			break;
		}
		// Runs after every click, matched or not, so the popup closes on any tap.
		setVisibility(View.GONE);
	}

	public void setPopupBoxListener(PopupBoxListener listener) {
		this.listener = listener;
	}

	public static interface PopupBoxListener {
		public void onShareClick();

		public void onFaceToFaceClick();

		public void onAddToCloudBagClick();
	}

}
