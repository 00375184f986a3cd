/*
 * Registers a new account by phone number in two stages. Tapping the code button asks the logic
 * layer to accept the number (a Register call with only the phone and is_test set). If it
 * succeeds, SMSSDK is asked to text a code and a 60-second cooldown starts. Tapping next validates
 * the form and submits the typed code to SMSSDK, whose verdict arrives through the EventHandler
 * and is handled in afterSubmit on the UI thread. There a second Register call with phone and
 * password creates the account, saves the login to SharedPreferences and closes the screen with
 * result 200. Background results reach the views through one Handler keyed by message codes, and
 * the cooldown start lives in StaticData.time so it outlives this screen.
 */
package cn.zenbedor.lailo;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.StaticData;
import cn.zenbedor.adapter.ToastUtil;

import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.results.RegisterResult;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册类
 */
public class X_RegistActivity extends Activity {
	private static final String DEFAULT_COUNTRY_ID = "42";
	private ProgressDialog progressDialog;

	/**
	 * True while the cooldown runs; each timer tick keeps it current, and the code button resets
	 * StaticData.time only when it is false, so a second send during a cooldown does not restart
	 * the count.
	 */
	private boolean counting = true;

	// 四种标签
	private static int RESITER_OK = 1;
	/**
	 * handleMessage compares msg.what against these codes one by one, so each value must stay
	 * distinct.
	 */
	private static int RESITER_ERROR = 0;
	private static int SET_TIME = 2;
	private static int SMS_OK = 3;
	private Intent intent = null;
	// 监听者
	private EventHandler eh;
	// 成员变量们
	private String strErrorCode;
	private EditText etPhone;
	private EditText etPassWord;
	private EditText etCheckNum;
	private Button btObtain, btNext, btXieYi;
	/**
	 * Phone and password are read when a button is tapped; afterSubmit sends the values stored at
	 * the next-button tap, not whatever the text fields hold later.
	 */
	private String phone;
	private String password;
	/**
	 * 1 while the agreement box is ticked, 0 otherwise; it starts at 1 because setChecked(true)
	 * runs before the listener is attached and so never fires it.
	 */
	private int checkTag = 1;
	private CheckBox cbOK;
	private Context context;
	private String tzToken;
	private Handler handler;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Posts SET_TIME once a second from its own thread until onDestroy cancels it.
	 */
	private Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_regist);
		initUI();
	}

	/**
	 * Cancelling the timer stops SET_TIME ticks after the views are gone;
	 * unregisterAllEventHandler drops every SMSSDK handler, eh included.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		context = this;
		MyClickListener ocl = new MyClickListener();
		SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		// Only the submit-verification-code event is acted on; afterSubmit moves to the UI thread
		// before touching any view.
		eh = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				// 提交验证码的事件
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				}
			}
		};
		etPassWord = (EditText) findViewById(R.id.et_password);
		btObtain = (Button) findViewById(R.id.bt_verification_code);
		btObtain.setOnClickListener(ocl);
		etCheckNum = (EditText) findViewById(R.id.et_checknum);
		btNext = (Button) findViewById(R.id.b_next);
		btNext.setOnClickListener(ocl);
		findViewById(R.id.iv_back).setOnClickListener(ocl);
		btXieYi = (Button) findViewById(R.id.b_agreement);
		btXieYi.setOnClickListener(ocl);
		etPhone = (EditText) findViewById(R.id.et_phone);
		SMSSDK.registerEventHandler(eh);// 注册短信回调
		cbOK = (CheckBox) findViewById(R.id.cb_agree);
		cbOK.setChecked(true);
		cbOK.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbOK.isChecked()) {
					checkTag = 1;
				} else {
					checkTag = 0;
				}

			}
		});

		// 处理注册结果、倒计时和短信发送的消息
		handler = new Handler() {
			// Built on the UI thread with no Looper argument, so messages sent from the timer
			// thread and logic callbacks are handled on the thread that may change views.
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == RESITER_OK) {
					ToastUtil.showToast(context, "注册成功", Toast.LENGTH_SHORT);
				}
				if (msg.what == RESITER_ERROR) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					ToastUtil.showToast(context, strErrorCode,
							Toast.LENGTH_SHORT);
				}
				if (msg.what == SET_TIME) {
					// Remaining seconds are 60 minus whole elapsed seconds since StaticData.time;
					// integer division truncates, so 15,400 ms after a send it shows 60 - 15 =
					// 45s, and from 60,000 ms on the result is 0 and the button is enabled again.
					if ((60 - (System.currentTimeMillis() - StaticData.time) / 1000) > 0) {
						btObtain.setText((60 - (System.currentTimeMillis() - StaticData.time) / 1000)
								+ "s");
						btObtain.setClickable(false);
						btObtain.setBackgroundResource(R.drawable.zhifubao_wait);
						counting = true;
					} else {
						btObtain.setText("获取");
						btObtain.setBackgroundResource(R.drawable.zhifubao_get);
						btObtain.setClickable(true);
						counting = false;
					}
				}
				if (SMS_OK == msg.what) {
					ToastUtil.showToast(context, "短信已成功发送，请留意您的手机！",
							Toast.LENGTH_SHORT);

				}
			}

		};
		// Applies the same remaining-time rule as a SET_TIME tick so the button starts in the
		// right state; reopening the screen 20 s after a send shows 40s and leaves it disabled.
		if (60 - (System.currentTimeMillis() - StaticData.time) / 1000 <= 0) {
			counting = false;
			btObtain.setText("获取");
			btObtain.setBackgroundResource(R.drawable.zhifubao_get);
			btObtain.setClickable(true);
		} else {
			btObtain.setText(String
					.valueOf((60 - (System.currentTimeMillis() - StaticData.time) / 1000))
					+ "s");
			btObtain.setClickable(false);
			btObtain.setBackgroundResource(R.drawable.zhifubao_wait);
		}
		timer = new java.util.Timer();
		// Delay 0 and period 1000 ms: the first tick is posted at once, then one each second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SET_TIME);
			}
		}, 0, 1000);

		// Preferences file that afterSubmit writes the user id, phone and token into after a
		// successful registration.
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 检查输入的信息
	 */
	private boolean isDataOk() {
		// Checks the form in a fixed order: code present, password present, password rule,
		// agreement ticked. It stops at the first failure, cancelling any progress dialog and
		// showing only that message, and returns true only when all pass; the phone number is
		// checked afterwards by the caller.
		boolean isDataOk = false;
		if (TextUtils.isEmpty(etCheckNum.getText().toString().trim())) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			ToastUtil.showToast(context, "验证码不能为空", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(etPassWord.getText().toString().trim())) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			ToastUtil.showToast(context, "密码不能为空", Toast.LENGTH_SHORT);
		} else if (CommanUtil.checkPassword(etPassWord.getText().toString()
				.trim()) == 0) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			ToastUtil.showToast(context, "密码长度必须大于等于6小于等于20",
					Toast.LENGTH_SHORT);
		} else if (checkTag == 0) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			ToastUtil.showToast(context, "若您同意学长帮帮忙用户协议，请打钩",
					Toast.LENGTH_SHORT);
		} else {
			isDataOk = true;

		}
		return isDataOk;
	}

	/**
	 * 监听器
	 */
	private class MyClickListener implements View.OnClickListener {
		/**
		 * Routes taps by view id; both network actions finish in callbacks that reach the views
		 * through handler or afterSubmit.
		 */
		public void onClick(View v) {
			switch (v.getId()) {
			// 获取
			case R.id.bt_verification_code:
				// 获取电话号码输入
				phone = etPhone.getText().toString().trim();
				// 检查电话号码的合法性
				if (phone != null) {
					// Nothing is sent unless checkPhoneNum accepts the number.
					if (CommanUtil.checkPhoneNum(phone, context)) {
						// 如果合法，网络请求向用户手机发送短信验证
						ZenbedorLogic logic = ZenbedorLogicImpl
								.GetInstance();
						RegisterParam registerParam = new RegisterParam();
						registerParam.phone = phone;
						// This first Register call carries only the phone plus is_test; the SMS
						// code is requested only if it reports isOk.
						registerParam.is_test = true;
						logic.Register(registerParam,
								new LogicHandler<RegisterResult>() {

									@Override
									public void onResult(RegisterResult result) {
										if (result.isOk) { // 请求成功
											// Only a send outside a running cooldown resets the
											// start time, so StaticData.time marks the first send
											// of each cooldown.
											if (!counting) {
												StaticData.time = System
														.currentTimeMillis();
											}
											// SMS_OK is posted as soon as getVerificationCode
											// returns, not from an SDK callback.
											SMSSDK.getVerificationCode(
													"86", phone);
											// 发送成功，发一个消息到handler
											handler.sendEmptyMessage(SMS_OK);
										} else {
											// The error text is stored in a field before the
											// message is sent, because the handler reads it from
											// there for the toast.
											strErrorCode = result.error;
											handler.sendEmptyMessage(RESITER_ERROR);
										}
									}
								});
					}
				}
				break;

			case R.id.b_next:
				// A fresh dialog is shown before validation; every failing check below cancels it,
				// while a submitted code leaves it up until afterSubmit reports a wrong code or a
				// RESITER_ERROR message cancels it.
				progressDialog = new ProgressDialog(context);
				CommanUtil.progressDialogShow(progressDialog, "正在提交");
				// 获取电话号码
				phone = etPhone.getText().toString().trim();
				// 获取密码
				password = etPassWord.getText().toString().trim();
				// 检查输入的数据是否有效
				if (isDataOk()) {
					// 检查电话号码的合法性
					if (CommanUtil.checkPhoneNum(phone, context)) { 
						// 提交短信验证
						SMSSDK.submitVerificationCode("86",
								phone, etCheckNum.getText().toString().trim());
					} else {
						progressDialog.cancel();
					}
				}
				break;

			case R.id.iv_back:
				finish();
				break;
			// 看帮帮忙用户协议
			case R.id.b_agreement:
				startActivity(new Intent(X_RegistActivity.this,
						X_Agreement.class));
				break;
			}
		}
	}

	/**
	 * Runs the SMSSDK verdict on the UI thread. On RESULT_COMPLETE it makes the second Register
	 * call with the stored phone and password; success saves the user and token, posts RESITER_OK
	 * and finishes with result code 200. Any other result treats data as a Throwable, closes the
	 * dialog and clears the code field so it can be retyped.
	 */
	private void afterSubmit(int result, Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) { // 验证码验证成功
					// 继续未完成的注册过程
					ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
					RegisterParam registerParam = new RegisterParam();
					if (phone != null)
						registerParam.phone = phone;
					registerParam.password = password;
					logic.Register(registerParam,
							new LogicHandler<RegisterResult>() {

								@Override
								public void onResult(RegisterResult result) {
									if (result.isOk) {
										// UserConfig is filled first because the user id saved
										// next is read from UserConfig.mine.
										UserConfig.setUserConfig(result.user,
												result.xztoken);
										UserConfig.xztoken = result
												.getXztoken();
										// 存到本地
										editor.putInt("userId",
												UserConfig.mine.userid);
										editor.putString("phone", phone);
										Say.e("X_registActivity",
												UserConfig.xztoken == null ? "null"
														: "exist");
										// The token key is written only when a token came back, so
										// a null token leaves any stored entry as it was.
										if (UserConfig.xztoken != null) {
											editor.putString("xztoken",
													UserConfig.xztoken);
										}
										// commit writes synchronously, so the values are on disk
										// before the screen finishes.
										editor.commit();
										CommanUtil.localStore(editor);
										handler.sendEmptyMessage(RESITER_OK);
										intent = new Intent(
												X_RegistActivity.this,
												X_ChooseSch.class);
										// The result Intent names X_ChooseSch; this screen does
										// not start that activity itself.
										setResult(200,
												intent);
										finish();
									} else {
										strErrorCode = result.error;
										handler.sendEmptyMessage(RESITER_ERROR);
									}
								}
							});

				} else {
					((Throwable) data).printStackTrace();
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					ToastUtil.showToast(context, "验证码不正确", Toast.LENGTH_SHORT);
					etCheckNum.getText().clear();
				}
			}
		});
	}

}
