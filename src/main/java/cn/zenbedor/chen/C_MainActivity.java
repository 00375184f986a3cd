/*
 * Landing screen with register and login buttons on a fixed background. Both buttons open their
 * screen for result with request code 100. When the child returns result code 100 or 200, the
 * returned intent is started and this screen closes.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zenbedor.R;
import cn.zenbedor.lailo.X_LoginActivity;
import cn.zenbedor.lailo.X_RegistActivity;

public class C_MainActivity extends Activity {

	private Intent intent;
	private Context context;

	private RelativeLayout rlRegister;
	private RelativeLayout rlLogin;
	private RelativeLayout rlFrame;

	private View.OnClickListener ocl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.c__main_activity);

		initUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child supplies the next screen as data; both codes are handled the same way, and any
		// other code keeps this screen open.
		if (200 == resultCode) {
			startActivity(data);
			finish();
		}
		if(100 == resultCode){
			startActivity(data);
			finish();
		}
	}

	private void initUI() {

		context = this;

		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_register:
					intent = new Intent(context, X_RegistActivity.class);
					// Register and login share request code 100; onActivityResult decides using
					// only the result code.
					startActivityForResult(intent, 100);
					break;
				case R.id.rl_login:
					intent = new Intent(context, X_LoginActivity.class);
					startActivityForResult(intent, 100);
					break;
				default:
					break;
				}
			}
		};

		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		rlFrame = (RelativeLayout) findViewById(R.id.rl_frame);

		rlFrame.setBackgroundResource(R.drawable.bg_main);
		rlLogin.setOnClickListener(ocl);
		rlRegister.setOnClickListener(ocl);
	}
}
