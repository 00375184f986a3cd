/*
 * LinearLayout that inflates a layout holding a GestureImageView and a LoadingImageView and then
 * forwards calls to them. show, hide, setActivity and setScaleType go to the loading view, while
 * the bitmap and the click listener go to the image view. Both constructors run the same setup
 * outside the layout editor.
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

import com.polites.android.GestureImageView;

public class FiledownloadView extends LinearLayout{
	private Context context;
	private View root;
	private LoadingImageView liv;
	private GestureImageView iv;
	
	public FiledownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			this.context = context;
			initUI();
		}
	}

	public FiledownloadView(Context context) {
		super(context);
		if(!isInEditMode()){
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try{
			// Child views are looked up on the inflated root directly, so they resolve before the
			// root is added.
			root = LayoutInflater.from(context).inflate(R.layout.l_loadingview, this, false);
			iv = (GestureImageView)root.findViewById(R.id.iv_image);
			liv = (LoadingImageView)root.findViewById(R.id.liv_loading);
	  		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(root, param);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs initUI to have succeeded; otherwise liv is null.
	 */
	public void setActivity(Activity activity){
		liv.setActivity(activity);
	}
	
	public void show(){
		liv.show();
	}
	
	public void hide(){
		liv.hide();
	}

	public void setScaleType(ImageView.ScaleType type) {
		liv.setScaleType(type);
	}

	public void setImageBitmap(Bitmap bmp) {
		iv.setImageBitmap(bmp);
	}

	public void setImageClick(View.OnClickListener ocl) {
		iv.setOnClickListener(ocl);
	}
}
