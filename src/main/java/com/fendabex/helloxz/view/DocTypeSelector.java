/*
 * LinearLayout that inflates the document-type selector layout into itself and hands its own view
 * tree to a DocTypeSelListener, which manages the highlighted type. setVisible shows the selector
 * or collapses it.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class DocTypeSelector extends LinearLayout {
	private Context context;
	private View mView;
	private DocTypeSelListener listener;
	
	public DocTypeSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try{
			mView = LayoutInflater.from(context).inflate(R.layout.l_doctype_selector, this, false);
	  		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(mView, param);
			// Created after addView, because init looks up the type rows through this view.
			listener = new DocTypeSelListener();
			listener.init(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean setVisible(boolean visible) {
		if(visible){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}
		return visible;
	}
}
