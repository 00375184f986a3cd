/*
 * Shows only the voucher tab's layout, with no listeners and no data loaded here.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;

import cn.zenbedor.R;

/**
 * 代金券, a tab of MyWallet.
 */
public class COrderDaiJin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_order_daijin);
	}
}
