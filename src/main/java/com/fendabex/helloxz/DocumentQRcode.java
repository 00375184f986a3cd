/*
 * Shows a QR code image loaded from the "path" extra, together with the file's type icon and name,
 * under a top bar whose back button finishes the screen. onCreate sets the layout, then initUI
 * reads the three extras and fills the views.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbedor.R;

import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TopBar;

/**
 * 二维码和文件名展示
 * 
 * 
 */
public class DocumentQRcode extends Activity {

	private ImageView ivQRcode;// 显示二维码的ImageView
	private ImageView ivIcon;// 文件名前的图标
	private TextView tvFileName;// 显示文件名的TextView
	private TopBar tbTopBar;// 自定义头部
	private CommentUtil.ScreenParams param;

	private String path = "";
	private String file_extension, file_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_qrcode);
		initUI();
	}

	/**
	 * 初始化界面数据
	 */
	private void initUI() {

		ivQRcode = (ImageView) findViewById(R.id.qr_code);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tbTopBar = (TopBar) findViewById(R.id.tb_topbar);
		tbTopBar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));
		tbTopBar.setTitle(true, "面对面", null);
		tvFileName = (TextView) findViewById(R.id.tv_doc_name);
		// The caller must supply "path", since toString is called on it directly.
		path = this.getIntent().getStringExtra("path").toString();
		file_extension = this.getIntent().getStringExtra("file_extension");
		file_name = this.getIntent().getStringExtra("file_name");
		// All three steps below depend on file_extension, so with no extension the icon, the file
		// name and the QR code all stay empty.
		if (!TextUtils.isEmpty(file_extension)) {
			ivIcon.setImageResource(CommentUtil
					.getFileTypeIconId(file_extension));
		}
		if (!TextUtils.isEmpty(file_extension)) {
			tvFileName.setText("      " + file_name);
		}
		if (!TextUtils.isEmpty(file_extension)) {
			ivQRcode.setTag(path);
			param = CommentUtil.getScreenParams(this);
			// The size scales 300 by the screen density, so a density of 2.0 gives 600 by 600.
			new ImageAsynTask(ivQRcode, (int) (300 * param.density),
					(int) (300 * param.density)).execute(path);

		}

	}

}
