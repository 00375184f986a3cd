/*
 * Reads phone and password, checks them, shows a progress dialog and calls the logic layer's
 * Login. On success the callback stores the user in UserConfig, saves the phone and the local
 * paths of the QR code and head images, starts their downloads and commits the login through
 * CommanUtil.localStore. It then posts a message to handler, which runs on the main thread, closes
 * the dialog and opens school choice when either code is 0, the main screen otherwise, or toasts
 * the server's error.
 */
package cn.zenbedor.lailo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.chen.CMainBottomActivity;

import com.fendabex.helloxz.utils.FileUtil;
import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.results.LoginResult;

/**
 * 手机号登录. The login is stored as the WeChat login stores it; then school choice or the main
 * screen follows.
 */
@SuppressLint("HandlerLeak")
public class X_LoginActivity extends Activity {
	/**
	 * Message codes sent from the login callback to handler; handler acts on these three only.
	 */
	private static final int LoginFail = 4;
	private static final int LoginSuccessToMain = 6;
	private static final int LoginSuccessToChooseSch = 7;
	/**
	 * Error text of a failed login, written by the callback before LoginFail is sent and read by
	 * handler.
	 */
	private String strErrorCode = "";
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Intent intent;
	private Context context;
	private EditText etPhone, etPassWord;
	private String phone, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_login);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功: X_RegistActivity returns the next screen with result code 200.
		if (200 == resultCode) {
			startActivity(data);
			finish();
		}
	}

	private void init() {
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		// One editor is shared by downloadImage, login and CommanUtil.localStore, and each batch
		// of writes is committed by the last of them.
		editor = sharedPreferences.edit();
		context = X_LoginActivity.this;
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPassWord = (EditText) findViewById(R.id.et_password);
		View.OnClickListener ocl = new MyClickListener();
		findViewById(R.id.b_login).setOnClickListener(ocl);
		findViewById(R.id.tv_regist).setOnClickListener(ocl);
		findViewById(R.id.tv_forget_password).setOnClickListener(ocl);
	}

	private void downloadImage() {
		String head_url = UserConfig.mine.user_icon;
		// The QR code URL is built from the user id, so it is always fetched; the head image is
		// fetched only when the user has an icon URL.
		String userQRcodeUrl = DefList.ServerUrl + "SuperAPI&do=OutputQr&type=user&param="
				+ UserConfig.mine.userid;
		// Only the expected local path is stored here; the download runs in the background, so the
		// file may not exist yet when this commits.
		editor.putString("userQRcode", FileUtil.getFilePath(userQRcodeUrl, CommanUtil.userQRfolder));
		CommanUtil.downloadImage(userQRcodeUrl, CommanUtil.userQRfolder);
		if (!TextUtils.isEmpty(head_url)) {
			editor.putString("userHead", FileUtil.getFilePath(head_url, CommanUtil.headSavePath));
			CommanUtil.downloadImage(head_url, CommanUtil.headSavePath);
		}
		editor.commit();
	}

	private void login() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		LoginParam loginParam = new LoginParam();
		loginParam.phone = phone;
		loginParam.password = password;
		logic.Login(loginParam, new LogicHandler<LoginResult>() {
			@Override
			public void onResult(LoginResult result) {
				if (result.isOk) {
					// UserConfig must be set first, because downloadImage and localStore read
					// UserConfig.mine.
					UserConfig.setUserConfig(result.user, result.xztoken);
					downloadImage();
					// The phone is put before localStore, so that call's commit saves it too.
					editor.putString("phone", phone);
					CommanUtil.localStore(editor);
					if (result.ucode == 0 || result.ccode == 0) {
						handler.sendEmptyMessage(LoginSuccessToChooseSch);
					} else {
						handler.sendEmptyMessage(LoginSuccessToMain);
					}
				} else {
					strErrorCode = result.error;
					handler.sendEmptyMessage(LoginFail);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is cancelled for every message, whatever the outcome.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (msg.what == LoginSuccessToMain) {
				intent = new Intent(context, CMainBottomActivity.class);
				startActivity(intent);
				finish();
			}
			if (msg.what == LoginSuccessToChooseSch) {
				intent = new Intent(context, X_ChooseSch.class);
				startActivity(intent);
				finish();
			}
			if (msg.what == LoginFail) {
				Toast.makeText(context, strErrorCode, Toast.LENGTH_LONG).show();
			}
		}
	};

	private class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_login:
				phone = etPhone.getText().toString().trim();
				password = etPassWord.getText().toString().trim();
				// checkPhoneNum shows its own toast, so a failed check needs nothing more here.
				if (CommanUtil.checkPhoneNum(phone, context)) {
					if (TextUtils.isEmpty(password)) {
						ToastUtil.showToast(context, "密码不能为空", Toast.LENGTH_SHORT);
					} else {
						progressDialog = new ProgressDialog(context);
						CommanUtil.progressDialogShow(progressDialog, "正在登录");
						login();
					}
				}
				break;
			// 注册
			case R.id.tv_regist:
				// Request code 100 is not checked; onActivityResult acts on the result code alone.
				startActivityForResult(new Intent(context, X_RegistActivity.class), 100);
				break;
			// 忘记密码: X_CheckPhone returns here through its back button.
			case R.id.tv_forget_password:
				startActivity(new Intent(context, X_CheckPhone.class));
				finish();
				break;
			}
		}
	}
}
