/*
 * Phone-binding screen whose code button starts a 60-second countdown on itself, and whose bind
 * and back buttons both return to the login screen.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.zenbedor.R;
import cn.zenbedor.adapter.TimeCount;

/**
 * 绑定电话
 * 
 */
public class X_TiePhone extends Activity {
	// 成员变量
	private Button get;
	private TimeCount time;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_tiephone);
		// 监听事件监听
		MyClickListener cl = new MyClickListener();
		findViewById(R.id.iv_back).setOnClickListener(cl);
		findViewById(R.id.b_tie).setOnClickListener(cl);
		get = (Button) findViewById(R.id.b_get);
		get.setOnClickListener(cl);
	}

	// 监听事件监听类
	private class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// 获取
			case R.id.b_get:
				// 60000 ms in total with 1000 ms steps, tied to the code button; each tap fetches
				// a timer again and starts it.
				time = TimeCount.getTimeCount(60000, 1000, get);
				time.start();
				break;
			// 绑定
			case R.id.b_tie:
				// Bind does the same as back: it opens X_LoginActivity and finishes, so this
				// screen leaves the back stack.
				startActivity(new Intent(X_TiePhone.this, X_LoginActivity.class));
				finish();
				break;
			// 返回
			case R.id.iv_back:
				startActivity(new Intent(X_TiePhone.this, X_LoginActivity.class));
				finish();
				break;
			}
		}
	}
}
