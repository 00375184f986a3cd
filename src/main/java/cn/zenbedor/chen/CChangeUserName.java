/*
 * Lets the user choose a new nickname. The submit listener checks its length, sends it through
 * UpdateUserInfo and shows a progress dialog. The result comes back as a SUCCESS or FAIL message
 * to a Handler on the UI thread. Success returns the name to the caller and finishes, while
 * failure shows the server's error text and gives focus back to the field.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;

import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.UpdateUserInfoResult;

/**
 * 更换昵称
 */
public class CChangeUserName extends Activity {

	Context context;
	private ImageView ivBack;
	private EditText newName;

	private Button submit;
	private ZenbedorLogic logic;
	private Handler handler;

	/**
	 * SUCCESS is also the result code handed to setResult when the change succeeds.
	 */
	public static final int SUCCESS = 1;
	public static final int FAIL = 0;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_change_user_name);
		context = this;
		logic = ZenbedorLogicImpl.GetInstance();
		initUI();
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// The starting intent is reused as the result data, so the caller reads the
					// new name from its "username" extra.
					Intent intent = getIntent();
					intent.putExtra("username", newName.getText().toString());
					newName.setFocusableInTouchMode(true);
					newName.requestFocus();
					setResult(SUCCESS, intent);
					finish();
				} else if (msg.what == FAIL) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					// msg.obj carries result.error as posted by UpdateUserInfo, so it is cast back
					// to String for the toast.
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					newName.setFocusableInTouchMode(true);
					newName.requestFocus();
				}
			};
		};
	}

	/**
	 * 修改昵称
	 */
	private void UpdateUserInfo() {

		UpdateUserInfoParam param = new UpdateUserInfoParam();
		param.username = newName.getText().toString();
		logic.UpdateUserInfo(param, new LogicHandler<UpdateUserInfoResult>() {

			@Override
			public void onResult(UpdateUserInfoResult result) {
				if (result.isOk) {
					handler.sendEmptyMessage(SUCCESS);

				} else {
					// obtainMessage attaches the error object to the FAIL message that the handler
					// reads.
					handler.obtainMessage(FAIL, result.error).sendToTarget();
				}

			}

		});
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		newName = (EditText) findViewById(R.id.et_change_username);
		submit = (Button) findViewById(R.id.bt_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = newName.getText().toString();
				Say.i("username", username);
				// Focus is taken away while the name is checked and sent. Every outcome, whether a
				// toast below or either branch of handleMessage, gives it back with requestFocus.
				newName.setFocusableInTouchMode(false);
				newName.clearFocus();
				if (username.length() <= 0) {
					Toast.makeText(context, "昵称不能为空哦～", Toast.LENGTH_SHORT)
							.show();
					newName.setFocusableInTouchMode(true);
					newName.requestFocus();
				} else if (username.length() > 16) {
					Toast.makeText(context, "昵称最多16个字符啦～", Toast.LENGTH_SHORT)
							.show();
					newName.setFocusableInTouchMode(true);
					newName.requestFocus();
				} else {
					// The request goes out before the dialog is built. This still works because
					// the result message is handled on the UI thread after this click handler
					// returns, by which time progressDialog exists for handleMessage to cancel.
					UpdateUserInfo();
					progressDialog = new ProgressDialog(context);
					CommanUtil.progressDialogShow(progressDialog, "   正在更新.  ^ ^  ");
				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
