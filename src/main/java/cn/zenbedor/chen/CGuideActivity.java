package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenbedor.R;

/**
 * 引导页, shown on the first use only; it ends at the login screen.
 */
public class CGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_guide);
		// From now on CommanUtil.isFirstUse is false.
		getSharedPreferences("xzbbm", MODE_PRIVATE).edit().putBoolean("isFirstUse", false).commit();
		findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CGuideActivity.this, CMainWXLogin.class));
				finish();
			}
		});
	}
}
