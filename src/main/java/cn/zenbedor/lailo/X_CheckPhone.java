/*
 * Drives a phone-check screen. The get button starts a 60-second countdown shown on that same
 * button, the check button opens the new-password screen, and back returns to login. Both of those
 * navigations finish this activity, so pressing back afterwards does not return here.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.zenbedor.R;
import cn.zenbedor.adapter.TimeCount;

public class X_CheckPhone extends Activity {

	/**
	 * Reassigned on each press of the get button; only the latest countdown stays referenced.
	 */
	private TimeCount time;
	private Button get;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.x_checkphone);
		MyClickListener clickListener = new MyClickListener();
		this.findViewById(R.id.iv_back).setOnClickListener(clickListener);
		this.findViewById(R.id.b_check).setOnClickListener(clickListener);
		get = (Button) this.findViewById(R.id.b_get);
		get.setOnClickListener(clickListener);
	}

	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					X_CheckPhone.this.startActivity(new Intent(X_CheckPhone.this, X_LoginActivity.class));
					X_CheckPhone.this.finish();
					break;
				case R.id.b_get:
					// 60 s countdown on the button, ticking every second
					time = TimeCount.getTimeCount(60000L, 1000L, get);
					time.start();
					break;
				case R.id.b_check:
					X_CheckPhone.this.startActivity(new Intent(X_CheckPhone.this, X_NewPasswd.class));
					X_CheckPhone.this.finish();
					break;	
			}
		}
		
	}
}
