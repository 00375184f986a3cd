/*
 * A wrapper layout from l_loadingview1 that holds an image and a LoadingImageView. Calls to show,
 * hide and setActivity are passed straight to the spinner. setActivity must come before show.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class LoadingView1 extends LinearLayout {
	private View root;
	private ImageView iv;
	private LoadingImageView liv;
	private Context context;

	public LoadingView1(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	public LoadingView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			root = LayoutInflater.from(context).inflate(
					R.layout.l_loadingview1, this, false);
			iv = (ImageView) root.findViewById(R.id.iv_image);
			liv = (LoadingImageView) root.findViewById(R.id.liv_loading);
			LayoutParams param = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(root, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActivity(Activity activity) {
		liv.setActivity(activity);
	}

	public void show() {
		liv.show();
	}

	public void hide() {
		liv.hide();
	}

	public void setImageBitmap(Bitmap bm) {
		iv.setImageBitmap(bm);
	}

	public void setImageClick(View.OnClickListener ocl) {
		iv.setOnClickListener(ocl);
	}
}
