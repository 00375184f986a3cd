// Stand-in for the payment screen that PayWayActivity starts by name (<package>.wxapi.WXPayEntryActivity,
// with the charge JSON in the extra com.pingplusplus.android.PaymentActivity.CHARGE). It is a
// stand-in, not the payment SDK: there is no billing service here, so it answers unpaid:
// RESULT_OK with pay_result "fail", error_msg and extra_msg. Only test code (in this package) may
// set paid to make it answer pay_result "success".
package cn.zenbedor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXPayEntryActivity extends Activity {

	private static final String TAG = "WXPayEntryActivity";
	private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** Set only by tests; false: every charge answers unpaid. */
	static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Log.i(TAG, "charge: " + charge);
		Intent result = new Intent();
		if (paid) {
			result.putExtra("pay_result", "success");
			result.putExtra("error_msg", "");
			result.putExtra("extra_msg", "");
		} else {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "no payment service here");
			result.putExtra("extra_msg", "stand-in payment screen, nothing was charged");
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
