/*
 * Screen that only shows the c_change_head layout, with no logic of its own.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.os.Bundle;

import cn.zenbedor.R;

public class CChangeHead extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_change_head);
	}

}
