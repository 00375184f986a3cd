/*
 * Shows whether a payment succeeded, using the "success", "amount" and "docInfo" extras, and
 * returns a result code to the caller when closed. The bottom button and the top bar's close
 * button both finish the screen but set different result codes.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.TopBar;
import com.zenbedor.logic.model.DocumentInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 支付结果
 * 
 * 
 */

public class PaymentResultActivity extends Activity implements View.OnClickListener {

	private boolean success;
	private DocumentInfo info;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_payment_resutl_activity);

		// A missing extra counts as failure.
		success = this.getIntent()
				.getBooleanExtra("success", false);
		info = (DocumentInfo) this.getIntent()
				.getSerializableExtra("docInfo");
		((ImageView) findViewById(R.id.iv_status))
				.setImageResource(success ? R.drawable.l_payment_successed
						: R.drawable.l_payment_failed);
		((TopBar) findViewById(R.id.tb_topbar)).setRightButton(true,
				R.drawable.l_bt_close, this);
		((TopBar) findViewById(R.id.tb_topbar)).setTitle(true, "支付结果", null);
		TextView tvStatus = ((TextView) findViewById(R.id.tv_status));
		tvStatus.setText(success ? "支付成功" : "支付失败");
		tvStatus.setTextColor(success ? 0xFF4CD841 : 0xFFD8D8D8);
		((TextView) findViewById(R.id.tv_description)).setText(success ? "已通过微信支付成功支付"
				: "请检查你的网络状况或账户余额");
		// The amount is an integer in hundredths: movePointLeft(2) turns 1234 into 12.34, and
		// "#.##" drops trailing zeros, so 1250 shows 12.5 and 1200 shows 12. The text is appended
		// to whatever tv_price already holds.
		int amount = this.getIntent().getIntExtra("amount", 0);
		((TextView) findViewById(R.id.tv_price)).append((new DecimalFormat(
				"#.##")).format(new BigDecimal(amount).movePointLeft(2)
				.floatValue()));
		Button button = ((Button) findViewById(R.id.bt_button));
		button.setOnClickListener(this);
		button.setText(success ? "完成" : "重新支付");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_button:
			// The main button returns 240 whether it reads 完成 or 重新支付; any other click, such as
			// the top bar's close button, returns 65535.
			this.setResult(240);
			finish();
			break;
		default:
			this.setResult(65535);
			finish();
			break;
		}
	}

}
