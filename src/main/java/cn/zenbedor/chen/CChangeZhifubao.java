/*
 * Changes the user's Alipay account only after an SMS code check. The get-code button asks the SMS
 * SDK to text the phone saved in preferences, and the submit button sends the typed code back for
 * checking. The SDK reports the check to smsHanler, which passes it to afterSubmit on the UI
 * thread. A passed check calls UpdateUserInfo, and its success finishes the activity. A one-second
 * Timer posts SET_TIME so the button shows what is left of a 60-second wait measured from the
 * static StaticData.time, which outlives this activity.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.zenbedor.R;
import cn.zenbedor.adapter.StaticData;
import cn.zenbedor.adapter.TimeCount;

import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.UpdateUserInfoResult;

import java.util.Timer;
import java.util.TimerTask;

public class CChangeZhifubao extends Activity {
	private ImageView ivBack;
	private EditText etAlipay, etPhone, etCode;
	private ZenbedorLogic logic;
	/** 计数跟计时 */
	private TimeCount time;

	/** 获取button */
	private Button btObtain, submit;
	/** 是否在计时 */
	private boolean counting = true;
	public static final int SUCCESS = 1;
	/** 60秒计时 */
	public static final int SET_TIME = 2;
	/** 请求更新 */
	private Handler handler;
	private Context context;

	private View.OnClickListener ocl;
	/** 事件处理回调 */
	private EventHandler smsHanler;
	/**
	 * SMS_OK is posted right after the code request is issued, not on an SDK event, so its toast
	 * only reports that the request was made.
	 */
	public static final int SMS_OK = 4;
	private SharedPreferences sharedPreferences;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_change_zhifubao);
		// The phone number is stored under "phone", and the get-code button refuses any other
		// number.
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		logic = ZenbedorLogicImpl.GetInstance();
		context = this;
		// ocl must exist before init(), because init() attaches it to all three views. The handler
		// it uses is read only at click time, by which point onCreate has set it.
		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.iv_back:
					finish();
					break;
				case R.id.bt_verification_code:
					String phone = etPhone.getText().toString().trim();
					if (!phone
							.equals(sharedPreferences.getString("phone", ""))) {
						Toast.makeText(context, "请填写您的手机号码。", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// Only a click after the wait has ended restarts the clock. While seconds
					// remain, SET_TIME keeps counting true and makes the button unclickable.
					if(!counting){
					StaticData.time = System.currentTimeMillis();
					}
					SMSSDK.getVerificationCode("86", phone);

					handler.sendEmptyMessage(SMS_OK);
					break;
				case R.id.bt_submit:
					String code = etCode.getText().toString().trim();
					String phoneNumber = etPhone.getText().toString().trim();
					// The result of the check arrives later in smsHanler.afterEvent, and the
					// account is updated only from there.
					SMSSDK.submitVerificationCode("86", phoneNumber, code);
					break;

				default:
					break;
				}

			}
		};
		init();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS) {
					finish();
				}
				if (msg.what == SET_TIME) {
					// Remaining seconds use integer division of the elapsed milliseconds. With
					// StaticData.time 15,500 ms ago, 15500/1000 is 15 and the button reads "45s";
					// from 60,000 ms on it becomes the get button again.
					if ((60L - (System.currentTimeMillis() - StaticData.time) / 1000) > 0) {
						btObtain.setText(60L
								- (System.currentTimeMillis() - StaticData.time)
								/ 1000 + "s");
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
					Toast.makeText(context, "短信已成功发送，请留意您的手机！",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		// The button state is set at once with the same formula, so a wait left over from an
		// earlier visit shows before the first timer message is handled.
		if ((60L - (System.currentTimeMillis() - StaticData.time) / 1000) <= 0) {
			counting = false;
			btObtain.setText("获取");
			btObtain.setBackgroundResource(R.drawable.zhifubao_get);
			btObtain.setClickable(true);
		} else {
			btObtain.setText(60L
					- (System.currentTimeMillis() - StaticData.time) / 1000 + "s");
			btObtain.setClickable(false);
			btObtain.setBackgroundResource(R.drawable.zhifubao_wait);
		}
		// The timer fires immediately and then every 1000 ms on a background thread. It only posts
		// SET_TIME, so the views are changed on the UI thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(SET_TIME);
			}
		}, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks and detaches the SMS callback, so neither keeps calling into a destroyed
		// activity.
		timer.cancel();
		SMSSDK.unregisterEventHandler(smsHanler);
	}

	private void init() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		btObtain = (Button) findViewById(R.id.bt_verification_code);
		submit = (Button) findViewById(R.id.bt_submit);
		etAlipay = (EditText) findViewById(R.id.et_zhifubao);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_verification_code);
		submit.setOnClickListener(ocl);

		btObtain.setOnClickListener(ocl);
		ivBack.setOnClickListener(ocl);
		SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		smsHanler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				super.afterEvent(event, result, data);
				// Only the submit-code event is handled here. afterSubmit moves the work to the UI
				// thread because it touches views.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				}

			}
		};
		SMSSDK.registerEventHandler(smsHanler);
	}

	/**
	 * 修改支付宝账号
	 */
	private void UpdateUserInfo() {

		UpdateUserInfoParam param = new UpdateUserInfoParam();
		// The Alipay text is read when the code check passes, not when the code was requested.
		param.alipay = etAlipay.getText().toString().trim();
		logic.UpdateUserInfo(param, new LogicHandler<UpdateUserInfoResult>() {

			@Override
			public void onResult(UpdateUserInfoResult result) {
				if (result.isOk) {
					handler.sendEmptyMessage(SUCCESS);

				}

			}

		});
	}

	/**
	 * 提交后回调
	 * 
	 * @param result
	 * @param data
	 */
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) {
					UpdateUserInfo();
				} else {
					// 验证失败
					((Throwable) data).printStackTrace();
					Toast.makeText(context, "验证码不正确", Toast.LENGTH_LONG).show();
					// Only the code field is cleared, so the phone and Alipay entries stay for
					// another try.
					etCode.getText().clear();// 清除文本框
				}
			}
		});
	}
}
