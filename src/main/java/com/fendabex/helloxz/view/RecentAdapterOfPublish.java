/*
 * Row adapter for page 0 of PublishManageAdapter. It inflates the shared list-item layout, narrows
 * the row body to the inherited width minus 10 density-scaled pixels, and shows the multi-select
 * checkbox only while mutiSel is set.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenbedor.R;

class RecentAdapterOfPublish extends PMA {

	public RecentAdapterOfPublish(Activity activity) {
		super(activity);
		baseId = 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
			LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rl_body).getLayoutParams();
			lpl.width = (int) (width - 10 * density);
			convertView.findViewById(R.id.rl_body).setLayoutParams(lpl);

		}

		// Checked on every call, not only on inflation, so recycled rows follow the current mode
		// after notifyDataSetChanged.
		if (mutiSel) {
			convertView.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
		}

		return convertView;
	}
}
