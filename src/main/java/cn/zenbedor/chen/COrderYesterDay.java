/*
 * Shows only the yesterday-earnings tab's layout, with no listeners and no data loaded here.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;

import cn.zenbedor.R;

/**
 * 昨日收益, a tab of MyWallet.
 */
public class COrderYesterDay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_order_yesterday);
	}
}
