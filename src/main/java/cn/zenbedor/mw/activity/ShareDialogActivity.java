/*
 * Shows the share dialog layout as a full activity, with no behaviour beyond setting its content.
 */
package cn.zenbedor.mw.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.zenbedor.R;

public class ShareDialogActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_share_dialog);

	}

	
}
