/*
 * Lets the user set a new password. The submit listener checks the two fields and calls
 * checkPassword, and only input that passes goes to UpdateUserInfo through the shared logic
 * singleton. A successful result is posted as SUCCESS to a Handler built in onCreate, so the jump
 * to the login screen and finish() run on the UI thread.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.lailo.X_LoginActivity;

import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.UpdateUserInfoResult;

/**
 * 修改密码
 */
public class CChangePassword extends Activity {
	private EditText password, repassword;
	private Button submit;
	Context context;

	private ImageView ivBack;
	private ZenbedorLogic logic;

	Handler handler; // 更新请求

	public static final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_change_password);
		context = this;
		logic = ZenbedorLogicImpl.GetInstance();
		password = (EditText) findViewById(R.id.et_change_password);
		repassword = (EditText) findViewById(R.id.et_change_repassword);
		submit = (Button) findViewById(R.id.bt_submit);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// This Handler is made in onCreate, so it is bound to the UI thread, whatever thread
		// onResult is called on. SUCCESS opens the login screen and closes this one.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS) {
					Intent intent = new Intent(context, X_LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPassword = password.getText().toString();
				String confirmPassword = repassword.getText().toString();
				// The checks run in this order on trimmed text. A mismatch is reported before an
				// empty field, and checkPassword code 1 is reported before code 0.
				if (!newPassword.trim().equals(confirmPassword.trim()))
					Toast.makeText(context, "两次密码不相同！", Toast.LENGTH_SHORT)
							.show();
				else if (TextUtils.isEmpty(newPassword.trim()))
					Toast.makeText(context, "密码不能为空！", Toast.LENGTH_SHORT).show();
				else if (checkPassword(newPassword.trim()) == 1)
					Toast.makeText(context, "密码必须由数字与字母组成",
							Toast.LENGTH_SHORT).show();
				else if (checkPassword(newPassword.trim()) == 0)
					Toast.makeText(context, "密码长度必须大于等于6小于等于20",
							Toast.LENGTH_SHORT).show();
				else {
					UpdateUserInfo();
				}
			}
		});
	}

	/**
	 * 更新密码
	 */
	private void UpdateUserInfo() {

		UpdateUserInfoParam param = new UpdateUserInfoParam();
		param.password = password.getText().toString();
		// Only an ok result is acted on, and it posts SUCCESS instead of touching views from the
		// callback.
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
	 * 验证密码
	 * 
	 * @param password
	 */
	private int checkPassword(String password) {
		// Returns 0 for a length outside 6–20, 1 for only digits or only letters, and 2 for a mix
		// of the two; other input also ends at 0. For example, "abc123" gives 2, "123456" gives 1
		// and "ab12" gives 0.
		if (password.length() < 6 || password.length() > 20) {
			return 0;
		} else {
			if (!password.matches("^\\d+$") && !password.matches("^[a-zA-Z]+$")) {
				// This regex is case-insensitive and is matched against the whole string. Together
				// its branches accept any run of ASCII letters and digits, and the checks above
				// have already rejected single-kind input.
				if (password
						.matches("(?i)^((\\d+[\\da-z]*[a-z]+)|([a-z]+[\\da-z]*\\d+)|([a-z]+[\\da-z]*[a-z]*)|(\\d+[\\da-z]*\\d*))")) {
					return 2;
				}
			} else
				return 1;
		}
		return 0;
	}

}
