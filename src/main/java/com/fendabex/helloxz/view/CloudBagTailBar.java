/*
 * LinearLayout that inflates its tailbar layout into itself and wires the move and delete buttons
 * to its own click handler. setVisible shows the bar or fully collapses it.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class CloudBagTailBar extends LinearLayout implements View.OnClickListener{
	private View mView;
	private Context context;
	private Button btMove;
	private Button btDel;
	
	public CloudBagTailBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skips inflation in the layout editor preview, which leaves context and both buttons
		// null.
		if(!isInEditMode()){
			this.context = context;
			initUI();
		}
	}
	
	private void initUI() {
		try{
			mView = LayoutInflater.from(context).inflate(R.layout.l_cloudbag_tailbar, this, false);
	  		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			addView(mView, param);
			// Looked up through this view after addView, since the inflated layout was not
			// attached during inflate.
			btMove = (Button)findViewById(R.id.bt_move);
			btDel = (Button)findViewById(R.id.bt_del);
			btMove.setOnClickListener(this);
			btDel.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
	}
}
