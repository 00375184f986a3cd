/*
 * Tab strip that inflates a radio group, checks the recent tab at start, and lets a caller attach
 * a checked-change listener and select tabs. rb_recent is checked in initUI before any caller
 * listener can be attached, so that initial selection never reaches the caller's listener.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.zenbedor.R;

public class TimeMachineTab extends LinearLayout implements View.OnClickListener {

	private RadioGroup rgTab;
	private Context context;
	private View mView;

	public TimeMachineTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		} else {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {

		try {
			mView = LayoutInflater.from(context).inflate(
					R.layout.l_time_machine_tab, this, false);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mView, layoutParams);
			rgTab = (RadioGroup) findViewById(R.id.rg_tab);
			rgTab.check(R.id.rb_recent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Has no cases, so clicks do nothing.
		switch (v.getId()) {

		default:
			break;
		}

	}

	public void setOncheckedChangeListener(
			RadioGroup.OnCheckedChangeListener oncheckedchangelistener) {
		// Replaces any earlier listener; later check calls, including check below, fire it when
		// the selection changes.
		rgTab.setOnCheckedChangeListener(oncheckedchangelistener);
	}

	public void check(int resid) {
		// Fails on a null rgTab if inflation did not happen, as in edit mode.
		rgTab.check(resid);
	}
}
