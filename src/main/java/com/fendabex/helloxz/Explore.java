/*
 * Hub screen with a scan button that opens CaptureActivity and buttons that lead to CloudBag and
 * TimeMachine. Back presses are intercepted, so the app exits only on a second press within two
 * seconds.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.TopBar;
import com.zxing.activity.CaptureActivity;

/**
 * 探索页
 * 
 * 
 */
public class Explore extends Activity implements View.OnClickListener {

	private Context context;
	private TopBar topBar;// 头部
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
	 * always shows it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press at 10000 ms after one at 8500 ms has a gap of 1500 and exits; a gap of 2500
			// shows the hint again and resets the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			// Consumed back presses never reach the default handler, which would close the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_explore);
		context = this;
		topBar = (TopBar) this.findViewById(R.id.tb_topbar);
		topBar.setTitle(true, R.string.l_explore, null);
		// The right button has its own listener, so its clicks go straight to the scanner.
		topBar.setRightButton(true, R.drawable.l_bt_scan, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CaptureActivity.class);
				startActivity(intent);
			}
		});
		this.findViewById(R.id.bt_cloud_bag).setOnClickListener(this);
		this.findViewById(R.id.bt_time_machine).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_right:
			intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			this.startActivity(intent);
			break;
		case R.id.bt_cloud_bag:
			intent = new Intent(this, CloudBag.class);
			startActivity(intent);
			break;
		case R.id.bt_time_machine:
			intent = new Intent(this, TimeMachine.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
