/*
 * Binds a phone number to the account through SMS verification, or replaces it when the
 * "changePhone" extra is true. The obtain button requests a code (in reset mode only after a
 * server check passes) and starts a 60-second cooldown stored in StaticData.time, which a Timer
 * refreshes every second through the handler. The next button submits the code to the SMS SDK; the
 * result comes back through smsHandler to afterSubmit. On success afterSubmit calls submitInfo,
 * which registers with the password, saves the user locally and routes to school selection, the
 * main screen, or back. Worker threads and SDK callbacks reach the UI only by posting message
 * codes to handler.
 */
package cn.zenbedor.chen;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.StaticData;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.lailo.X_ChooseSch;

import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.RegisterParam;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.RegisterResult;
import com.zenbedor.logic.results.UpdateUserInfoResult;

import java.util.Timer;
import java.util.TimerTask;

public class CBindPhoneActivity extends Activity {
	private Context context;
	private String strError;
	/**
	 * Created in initUI on the main thread, so its message handling and view updates run there;
	 * Timer and server callbacks post codes to it instead of touching views.
	 */
	private Handler handler;

	public static final int  UPDATE_SUCCESS=6;
	private ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
	
	/**
	 * Message codes dispatched by value in handleMessage.
	 */
	private int showError = 1;

	private int jumpToSelectSchool = 2; // 所有准备工作做好，跳转到选择学校界面
	private int SET_TIME = 3;
	private int SMS_OK = 4;
	private int jumpToMainAct = 5;// 记录用户登陆信息，跳转至主页

	private int judgePhone=6;//手机号判断通过，发送验证码
	
	private EditText etPhone,etYanZhengMa,etPassword;
	private Button btObtain,btNext;
	private ImageView ivBack;
	private String phone;
	private Intent intent = null;
	private View.OnClickListener ocl;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;

	/**
	 * True while the 60-second cooldown runs. Each SET_TIME tick rewrites it, and judgePhone
	 * stamps a new start time only when it is false, so a repeated request inside the window does
	 * not restart the countdown.
	 */
	private  boolean counting = true;
	
	
	
	/**
	 * Set from the "changePhone" extra. When true, code requests first pass a server check,
	 * registration carries is_reset_phone, the next button reads "更新", and success only closes
	 * this screen.
	 */
	private boolean isResetPhone=false;
	/**
	 * Posts SET_TIME every second from a background thread; cancelled in onDestroy.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_bind_phone_activity);
		
		intent=this.getIntent();
		// The launching intent must carry an extras bundle; a missing "changePhone" boolean reads
		// as false, which gives the plain bind flow.
		isResetPhone=intent.getExtras().getBoolean("changePhone");
		Say.e("isResetPhone", isResetPhone+"");
		initUI();
	}
	
	 private void UpdateUserInfo() {
		 
		 UpdateUserInfoParam param = new UpdateUserInfoParam();
		 param.phone = etPhone.getText().toString();
		 logic.UpdateUserInfo(param, new LogicHandler<UpdateUserInfoResult>() {

		 @Override
		 public void onResult(UpdateUserInfoResult result) {
			 if(result.isOk) {
				 handler.sendEmptyMessage(UPDATE_SUCCESS);
			 }
		 }

		 });
	}

	
	/**
	 * Runs after the SMS code is verified. It re-validates the phone, then registers with the
	 * trimmed password. On success it stores the returned user and tokens, writes userId,
	 * is_bind_phone and phone to preferences, and routes by the returned codes; any failure goes
	 * through strError and showError, which also dismisses the progress dialog.
	 */
	private void submitInfo() {
		 
		 
		 
		phone = etPhone.getText().toString();
		if (CommanUtil.checkMobileNumber(phone)) {
			final RegisterParam registerParam = new RegisterParam();
			registerParam.phone = phone;
			registerParam.password = etPassword.getText().toString().trim();
			if(isResetPhone){
				registerParam.is_reset_phone=true;
			}
			logic.Register(registerParam, new LogicHandler<RegisterResult>() {

				@Override
				public void onResult(RegisterResult result) {
					if (result.isOk==true) {

						UserConfig.setUserConfig(result.user, result.xztoken);

						UserConfig.ucode = result.ucode;
						UserConfig.ccode = result.ccode;
						  editor.putInt("userId", UserConfig.mine.userid);
						  editor.putBoolean("is_bind_phone", true); 
						  editor.putString("phone", phone);
						  // commit() writes synchronously, before localStore receives the same
						  // editor.
						  editor.commit();
						 CommanUtil.localStore(editor);
						 

						// If either returned code is 0 the user is sent to X_ChooseSch;
						// jumpToMainAct runs only when both codes are non-zero.
						if (result.ucode == 0 || result.ccode == 0) {
							handler.sendEmptyMessage(jumpToSelectSchool);
						} else {
							handler.sendEmptyMessage(jumpToMainAct);
						}

					} else {
						// strError is written before the message is posted so that handleMessage
						// shows this text.
						strError = result.error;
						handler.sendEmptyMessage(showError);
					}

				}
			});
		} else {
			strError = "请填写正确的手机号码";
			handler.sendEmptyMessage(showError);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initUI() {
		context = this;

		// The editor from this "xzbbm" file is reused by submitInfo and handed to
		// CommanUtil.localStore.
		sharedPreferences = context.getSharedPreferences("xzbbm",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		handler = new Handler() {
			// 消息回调函数
			@Override
			public void handleMessage(Message msg) {

				if (jumpToMainAct == msg.what) {
					// In reset mode this screen only closes; in bind mode it opens
					// CMainBottomActivity and then closes.
					if (isResetPhone) {
						finish();
					} else {
						intent = new Intent(context, CMainBottomActivity.class);
						startActivity(intent);
						finish();
					}

				}
				if (SMS_OK == msg.what) {
					Toast.makeText(context, "短信已成功发送，请留意您的手机！", Toast.LENGTH_SHORT).show();
				}
				if (msg.what == showError) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Toast.makeText(context, strError, Toast.LENGTH_LONG).show();
				}
				if (msg.what == jumpToSelectSchool) {
					intent = new Intent(context, X_ChooseSch.class);
					startActivity(intent);
					finish();
				}
				if (msg.what == judgePhone) {
					if (!counting) {
						StaticData.time = System.currentTimeMillis();
					}

					// Asks the SMS SDK to send a code to the phone under country code 86; SMS_OK
					// then toasts at once, before any delivery result.
					SMSSDK.getVerificationCode("86", phone);
					handler.sendEmptyMessage(SMS_OK);

				}
				if (msg.what == SET_TIME) {
					// Remaining seconds are 60 minus the whole seconds since StaticData.time. A
					// request 12.3 s ago gives 60 - 12 = 48 and shows "48s"; with the initial time
					// of -1 the result is far below zero, so the button is enabled.
					if (60 - (System.currentTimeMillis() - StaticData.time) / 1000 > 0) {
						btObtain.setText(60
								- (System.currentTimeMillis() - StaticData.time)
								/ 1000 + "s");
						btObtain.setClickable(false);
						btObtain.setBackgroundResource(R.drawable.zhifubao_wait);

						counting = true;
					} else {// 计时结束
						btObtain.setText("获取");
						btObtain.setBackgroundResource(R.drawable.zhifubao_get);
						btObtain.setClickable(true);
						counting = false;
					}
				}

			}
		};
		// 点击事件
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.bt_verification_code:
					phone = etPhone.getText().toString().trim();
					// The two checks split on isResetPhone. In reset mode the number is first sent
					// to Register with is_test set, and the code goes out only if that succeeds;
					// otherwise judgePhone is posted directly. An empty or rejected number sends
					// nothing.
					if (!TextUtils.isEmpty(phone)
							&& CommanUtil.checkPhoneNum(phone, context)
							&& isResetPhone) {

						RegisterParam registerParam = new RegisterParam();
						registerParam.phone = phone;

						registerParam.is_test = true;

						logic.Register(registerParam,
								new LogicHandler<RegisterResult>() {
									@Override
									public void onResult(RegisterResult result) {
										if (result.isOk) {
											handler.sendEmptyMessage(judgePhone);
										} else {
											strError = result.error;
											handler.sendEmptyMessage(showError);
										}

									}
								});
					}
					
					
					if (!TextUtils.isEmpty(phone)
							&& CommanUtil.checkPhoneNum(phone, context)
							&& !isResetPhone) {

						handler.sendEmptyMessage(judgePhone);
					
					}
				
					break;
				case R.id.b_next:
					phone = etPhone.getText().toString().trim();
					// The code is verified by the SMS SDK; its answer arrives through smsHandler as event
					// 3, not here.
					if (CommanUtil.checkMobileNumber(phone)) {
						// Phone, code and password must all be present before the progress dialog
						// opens; each failure shows its own toast and nothing is sent.
						if (!TextUtils.isEmpty(etYanZhengMa.getText()
								.toString().trim())) {
							if (!TextUtils.isEmpty(etPassword.getText()
									.toString().trim())) {
								progressDialog = new ProgressDialog(context);
								CommanUtil.progressDialogShow(progressDialog,
										"正在提交数据");
								SMSSDK.submitVerificationCode("86", phone,
										etYanZhengMa.getText().toString()
												.trim());
							} else {
								ToastUtil.showToast(context, "密码不能为空",
										Toast.LENGTH_SHORT);
							}
						} else {
							ToastUtil.showToast(context, "验证码不能为空",
									Toast.LENGTH_SHORT);
						}

					} else {
						ToastUtil.showToast(context, "请填写正确的手机",
								Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			}
		};

		btObtain = (Button) findViewById(R.id.bt_verification_code);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		btNext = (Button) findViewById(R.id.b_next);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etYanZhengMa = (EditText) findViewById(R.id.et_checknum);
		etPassword = (EditText) findViewById(R.id.et_password);

		btObtain.setOnClickListener(ocl);
		ivBack.setOnClickListener(ocl);
		btNext.setOnClickListener(ocl);
		// 短信SDK
		SMSSDK.initSDK(context, StaticData.APPKEY, StaticData.APPSECRET);
		// Only the submit-verification event is acted on; other SDK events pass through without
		// effect here.
		smsHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);

				// 3: 提交验证码事件
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				}

			}
		};

		// Sets the button from the shared timestamp at once, so reopening the screen mid-cooldown
		// resumes the remaining seconds instead of offering a new request.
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
		// Starts with no delay and repeats every 1000 ms. The task only posts SET_TIME, because
		// views may be touched only on the main thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(SET_TIME);
			}
		}, 0, 1000);
		// Registered only after smsHandler is assigned, so no event reaches a null handler.
		SMSSDK.registerEventHandler(smsHandler);

		
		if(isResetPhone){
			btNext.setText("更新");
		}
	}

	private EventHandler smsHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and unregistering the SDK handler keep ticks and verification results
		// from reaching this finished activity.
		timer.cancel();
		SMSSDK.unregisterEventHandler(smsHandler);
	}

	/**
	 * Called from the SDK event callback; runOnUiThread moves the work to the main thread because
	 * it touches views and the dialog. On success submitInfo registers the user. On any other
	 * result data is treated as a Throwable, the dialog closes and the code field is cleared for
	 * re-entry.
	 */
	private void afterSubmit(final int result, final Object data) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// -1: 验证成功
				if (result == SMSSDK.RESULT_COMPLETE) {
					submitInfo();
				} else {
					((Throwable) data).printStackTrace();
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Toast.makeText(context, "请填写正确的验证码", Toast.LENGTH_LONG).show();
					etYanZhengMa.getText().clear();
				}

			}
		});

	}

}
