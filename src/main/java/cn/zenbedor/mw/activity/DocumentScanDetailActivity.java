/*
 * Shows the scan layout without a title bar.
 */
package cn.zenbedor.mw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.zenbedor.R;

/**
 * 扫描, opened from the scan button of DocumentDetailActivity.
 */
public class DocumentScanDetailActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.document_scan_detail);
	}
}
