/*
 * Adapter with baseId 6 that inflates publish-manage rows, sizes each newly inflated row and shows
 * or hides its multi-select checkbox from mutiSel.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenbedor.R;

class ChargeAdapter extends PMA{
	
	public ChargeAdapter(Activity activity) {
		super(activity);
		this.baseId = 6;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if(v == null){
			v = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.findViewById(R.id.rl_body).getLayoutParams();
			// The body is width minus 10 times density, e.g. 1080 - 3*10 = 1050 px. Recycled views
			// keep this size, so only new views are sized.
			params.width = (int) (width - density*10);
			v.findViewById(R.id.rl_body).setLayoutParams(params);
		}
		// Applied on every call so that recycled rows follow the current mode.
		if(mutiSel){
			v.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
		}
		return v;
	}
}
