/*
 * Fills the about screen with the app label from the package manager and the version name from
 * CommanUtil, and closes on the back button.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;

/**
 * 关于: the app's name and version.
 */
public class CAppIntrodution extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_app_introdution);
		((TextView) findViewById(R.id.tv_app_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + CommanUtil.getVerName(this));
		// Back only finishes this screen.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
