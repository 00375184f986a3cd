/*
 * Shows an agreement screen whose back button closes it; when the launching intent carries
 * "DocPublish" under "key", the label, title and agreement text become the publishing agreement,
 * otherwise the layout's own text stays.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbedor.R;

public class X_Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.x_agreement);
		MyClickListener listener = new MyClickListener();
		this.findViewById(R.id.iv_back).setOnClickListener(listener);
		String type = getIntent().getStringExtra("key");
		// Calling equals on the constant means a missing extra (null) just keeps the default text.
		if("DocPublish".equals(type)){
			((TextView)this.findViewById(R.id.tv_label)).setText("学长帮帮忙资料发布协议");
			((TextView)this.findViewById(R.id.tv_title)).setText("诚信和公平交易协议书");
			((TextView)this.findViewById(R.id.tv_protocal)).setText(R.string.argeement_publish);
		}
	}
	

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back:
					X_Agreement.this.finish();
					break;
			}
		}

	}
}
