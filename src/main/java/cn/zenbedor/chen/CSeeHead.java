/*
 * Shows the head-image layout and registers the activity as the click listener of its image, so a
 * tap on that image is dispatched through onClick by view id.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zenbedor.R;

/**
 * 查看头像
 * 
 */
public class CSeeHead extends Activity implements View.OnClickListener {
	
	private ImageView ivHead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csee_head);
		initUI();
	}

	/**
	 * Must run after setContentView, since findViewById searches the layout set there.
	 */
	private void initUI() {
		ivHead = (ImageView) findViewById(R.id.iv_head);
		ivHead.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			
			break;
		}
	}
}
