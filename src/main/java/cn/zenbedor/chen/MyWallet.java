/*
 * Wallet screen built as an ActivityGroup with four tab-like panels and a back button. Clicking a
 * panel colors it small_orange, resets the other three to orange and clears the content container.
 * Three panels then start a child activity through the LocalActivityManager and embed its decor
 * view in the container; the money-sum panel only clears it. The listener is created before
 * initUI, which attaches it to every view.
 */
package cn.zenbedor.chen;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zenbedor.R;

public class MyWallet extends ActivityGroup {

	private Context context;

	private RelativeLayout rlYesterDaySum;
	private RelativeLayout rlDaiJin;
	private RelativeLayout rlSum;
	private RelativeLayout rlTiXian;

	private ImageView ivBack;
	private LinearLayout llContain;
	private View v;

	private View.OnClickListener ocl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_wallet_main);

		context = this;

		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.iv_back:
					MyWallet.this.finish();
					break;
				case R.id.rl_yesterday_sum:
					// Each branch sets the highlight by hand, so adding a panel means resetting
					// its color in every other case too.
					rlYesterDaySum.setBackgroundResource(R.color.small_orange);
					rlDaiJin.setBackgroundResource(R.color.orange);
					rlSum.setBackgroundResource(R.color.orange);
					rlTiXian.setBackgroundResource(R.color.orange);
					llContain.removeAllViews();
					// All panels reuse the id "one", so the activity manager keeps one embedded
					// activity at a time under that id, and its window's decor view becomes the
					// container's only child.
					v =getLocalActivityManager().startActivity("one",new Intent(context,COrderYesterDay.class)).getDecorView();
					llContain.addView(v);
					break;
					case R.id.rl_daijin_sum:
						rlDaiJin.setBackgroundResource(R.color.small_orange);
						rlYesterDaySum.setBackgroundResource(R.color.orange);
						rlSum.setBackgroundResource(R.color.orange);
						rlTiXian.setBackgroundResource(R.color.orange);
						llContain.removeAllViews();
						v =getLocalActivityManager().startActivity("one",new Intent(context,COrderDaiJin.class)).getDecorView();
						llContain.addView(v);
						break;
					case R.id.rl_money_sum:
						rlSum.setBackgroundResource(R.color.small_orange);
						rlYesterDaySum.setBackgroundResource(R.color.orange);
						rlDaiJin.setBackgroundResource(R.color.orange);
						rlTiXian.setBackgroundResource(R.color.orange);
						llContain.removeAllViews();
						// This panel has no child activity, so selecting it leaves the container
						// empty.
						break;
					case R.id.rl_ketixian:
						rlTiXian.setBackgroundResource(R.color.small_orange);
						rlYesterDaySum.setBackgroundResource(R.color.orange);
						rlDaiJin.setBackgroundResource(R.color.orange);
						rlSum.setBackgroundResource(R.color.orange);
						llContain.removeAllViews();
						v =getLocalActivityManager().startActivity("one",new Intent(context,CTiXianMainActivity.class)).getDecorView();
						llContain.addView(v);
						break;
				}
			}
		};

		initUI();
	}

	/**
	 * No panel starts out selected; the container shows only its layout until the first click.
	 */
	private void initUI() {
		rlYesterDaySum = (RelativeLayout) findViewById(R.id.rl_yesterday_sum);
		rlDaiJin = (RelativeLayout) findViewById(R.id.rl_daijin_sum);
		rlSum = (RelativeLayout) findViewById(R.id.rl_money_sum);
		rlTiXian = (RelativeLayout) findViewById(R.id.rl_ketixian);
		llContain = (LinearLayout) findViewById(R.id.ll_wallet_contain);
		ivBack = (ImageView) findViewById(R.id.iv_back);

		ivBack.setOnClickListener(ocl);
		rlYesterDaySum.setOnClickListener(ocl);
		rlDaiJin.setOnClickListener(ocl);
		rlSum.setOnClickListener(ocl);
		rlTiXian.setOnClickListener(ocl);
	}
}
