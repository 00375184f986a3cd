/*
 * Settings screen with three controls: back closes it, the clear-cache text opens a confirmation
 * dialog, and the advice row opens CGiveAdvice. onCreate builds the shared listener ocl before
 * calling initUI, because initUI attaches ocl to each control and would otherwise attach null.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbedor.R;

import com.fendabex.helloxz.utils.BitmapCache;

import java.io.File;

/**
 * 
 * 设置里面的  设置页面
 * 
 * 清除缓存  意见反馈 
 * 
 */
public class CSettingApp extends Activity {
	/** 清除缓存 */
	private TextView tvClearCache;
	/** 意见反馈 */
	private RelativeLayout rlGiveAdvice;
	/** 返回 */
	private ImageView ivBack;
	private Intent intent;
	private Context context;

	private View.OnClickListener ocl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_my_setting_app);
		context = this;
		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_setting_app_back:
					finish();
					break;
				case R.id.tv_clear_cache:
					showDia();
					break;
				case R.id.rl_give_advice:
					intent = new Intent(context, CGiveAdvice.class);
					startActivity(intent);
					break;
				}
			}
		};
		initUI();
	}

	/**
	 * 清除缓存弹出框
	 */
	private Button btOK; // 清除缓存里面的
	/**
	 * Shows the dialog first and then replaces its window content with item_clear_cache, so the
	 * confirm button is looked up in that window, not in the activity layout.
	 */
	private void showDia() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		final AlertDialog dlg = builder.create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置布局(图片、文字)
		window.setContentView(R.layout.item_clear_cache);
		window.setGravity(Gravity.CENTER);
		WindowManager windowManager = getWindowManager();

		// 确定
		btOK = (Button) window.findViewById(R.id.bt_clear_cache);
		btOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_clear_cache:
					// 下载的预览图和语音
					for (String folder : new String[] { "/zenbedor/image/detail/", "/zenbedor/voice/cache/" }) {
						File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder).listFiles();
						for (int i = 0; files != null && i < files.length; i++)
							files[i].delete();
					}
					// Once the files are gone, the in-memory bitmap cache is cleaned and the
					// dialog is closed.
					BitmapCache.getInstance().clean();
					dlg.cancel();
					break;
				}
			}
		});

		windowManager.getDefaultDisplay();
		dlg.getWindow().getAttributes();
	}

	private void initUI() {
		rlGiveAdvice = (RelativeLayout) findViewById(R.id.rl_give_advice);
		tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
		ivBack = (ImageView) findViewById(R.id.iv_setting_app_back);
		rlGiveAdvice.setOnClickListener(ocl);
		ivBack.setOnClickListener(ocl);
		tvClearCache.setOnClickListener(ocl);
	}
}
