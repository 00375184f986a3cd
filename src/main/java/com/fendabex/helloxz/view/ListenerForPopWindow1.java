/*
 * Handles a sort popup with five options, found by id in the given layout. Each option row gets
 * this object as its click listener. On a click, all five icons are reset to their "dw" drawables,
 * the tapped option's icon is set to "up", and the matching abstract callback is called so a
 * subclass can do the sorting. reset returns the popup to the default option.
 */
package com.fendabex.helloxz.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public abstract class ListenerForPopWindow1 implements View.OnClickListener {

	private ImageView ivDefault, ivGood, ivDownload, ivViewCount, ivPayCount;
	/**
	 * Only reset writes this here, setting it to 0. Subclasses can read and change it.
	 */
	protected int cur = 0;

	public ListenerForPopWindow1(LinearLayout linearLayout) {
		ivDefault = (ImageView) linearLayout.findViewById(R.id.iv_default);
		ivGood = (ImageView) linearLayout.findViewById(R.id.iv_good);
		ivDownload = (ImageView) linearLayout.findViewById(R.id.iv_download);
		ivViewCount = (ImageView) linearLayout.findViewById(R.id.iv_see_sort);
		ivPayCount = (ImageView) linearLayout.findViewById(R.id.iv_pay_sort);

		linearLayout.findViewById(R.id.ll_pay_sort).setOnClickListener(this);
		linearLayout.findViewById(R.id.ll_default_sort)
				.setOnClickListener(this);
		linearLayout.findViewById(R.id.haopin_sort).setOnClickListener(this);
		linearLayout.findViewById(R.id.ll_download).setOnClickListener(this);
		linearLayout.findViewById(R.id.ll_see_sort).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All icons are cleared first, so at most one option shows its "up" icon after any click.
		refresh();
		switch (v.getId()) {
		case R.id.ll_default_sort:
			ivDefault.setImageResource(R.drawable.default_sort_up);
			onDefaultClick();
			break;
		case R.id.haopin_sort:
			ivGood.setImageResource(R.drawable.haopin_sort_up);
			onGoodClick();
			break;
		case R.id.ll_download:
			ivDownload.setImageResource(R.drawable.download_sort_up);
			onDownloadClick();
			break;
		case R.id.ll_see_sort:
			ivViewCount.setImageResource(R.drawable.view_sort_up);
			onViewCountClick();
			break;
		case R.id.ll_pay_sort:
			ivPayCount.setImageResource(R.drawable.pay_sort_up);
			onPayCountClick();
			break;
		}
	}

	private void refresh() {
		ivDefault.setImageResource(R.drawable.default_sort_dw);
		ivDownload.setImageResource(R.drawable.download_sort_dw);
		ivGood.setImageResource(R.drawable.haopin_sort_dw);
		ivViewCount.setImageResource(R.drawable.view_sort_dw);
		ivPayCount.setImageResource(R.drawable.pay_sort_dw);
	}
	
	/**
	 * Puts the icons back to the default-selected state without calling onDefaultClick.
	 */
	public void reset() {
		cur = 0;
		refresh();
		ivDefault.setImageResource(R.drawable.default_sort_up);
	}

	public abstract void onDefaultClick();

	public abstract void onViewCountClick();

	public abstract void onGoodClick();

	public abstract void onPayCountClick();

	public abstract void onDownloadClick();

}
