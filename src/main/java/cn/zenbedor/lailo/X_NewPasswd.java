/*
 * Both buttons share one listener, which starts a fresh login screen and finishes this one so that
 * it does not stay in the back stack.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenbedor.R;

/**
 * 设置新密码, after X_CheckPhone. Both back and confirm lead to the login screen.
 */
public class X_NewPasswd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_newpasswd);
		MyClickListener clickListener = new MyClickListener();
		findViewById(R.id.iv_back).setOnClickListener(clickListener);
		findViewById(R.id.b_ok).setOnClickListener(clickListener);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// iv_back falls through to b_ok, so both buttons act alike.
			case R.id.iv_back:
			case R.id.b_ok:
				startActivity(new Intent(X_NewPasswd.this, X_LoginActivity.class));
				finish();
				break;
			}
		}
	}
}
