/*
 * Withdrawal screen: the back button finishes it, and the verification-code button starts the
 * TimeCount created in onCreate.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.zenbedor.R;
import cn.zenbedor.adapter.TimeCount;

/**
 * 
 * 提现的界面
 * 
 */
public class CTiXianMainActivity extends Activity {

	private Button btObtain;
	private ImageView ivBack;
	private View.OnClickListener ocl;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_ti_xian_main);
		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.bt_verification_code:
					time.start();
					break;
				}
			}
		};

		init();
		// Built after init() because it takes btObtain, which init() looks up; a tap can reach
		// time.start() only after onCreate has returned, so time is set by then.
		time = TimeCount.getTimeCount(60000L, 1000L, btObtain);
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		btObtain = (Button) findViewById(R.id.bt_verification_code);
		btObtain.setOnClickListener(ocl);
		ivBack.setOnClickListener(ocl);
	}
}
