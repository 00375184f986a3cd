/*
 * Collects user feedback: four toggleable categories, a free-text message and a contact that must
 * be a phone number or an email address. Tapping a category's icon or label flips its entry in
 * flag and its highlight. The submit button checks the input and then sends it through the logic
 * layer while a progress dialog shows. The reply reaches the UI as messages on handler: success
 * shows a toast and closes the screen, failure shows the server's error text, and a final message
 * dismisses the dialog.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;

import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.CommentDocumentParam;
import com.zenbedor.logic.results.CommentDocumentResult;

public class CGiveAdvice extends Activity {
	/**
	 * Message codes for handler: SUBMITFAIL, SUBMITSUCCESS and PROGRESSDIALOGCANCEL are 0, 1 and
	 * -1, so handleMessage tells each reply step apart by what.
	 */
	private static final int SUBMITFAIL = 0;
	private Context context;
	private EditText etText, etInfo;
	private Button btSub;
	private ImageView ivBug, ivAd, ivOther, ivBack, ivCan;
	private TextView tvAd, tvBug, tvOther, tvCan;
	private Handler handler;
	/**
	 * Error text from the last failed reply; it is written in the result callback before
	 * SUBMITFAIL is sent, so the toast reads the new value.
	 */
	private String errorString = "";
	private static final int SUBMITSUCCESS = 1;
	/**
	 * One 0/1 entry per category, in the order advice, bug, can, other; entries 0 to 3 become
	 * param.type1 to type4.
	 */
	private int[] flag = new int[4];
	private String userInfo = "";
	private String content = "";
	private ProgressDialog progressDialog;
	private final static int PROGRESSDIALOGCANCEL = -1;
	private View.OnClickListener ocl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_give_advice_activity);
		context = this;
		progressDialog = new ProgressDialog(context);

		// 回调接口，主要是判断提交是否成功
		handler = new Handler() {
			// The handler is created on the main thread in onCreate, so toasts, finish and the
			// dialog cancel run there whichever thread delivers the server reply.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == SUBMITSUCCESS) {
					ToastUtil.showToast(context, "提交成功", Toast.LENGTH_SHORT);
					CGiveAdvice.this.finish();
				}
				if (msg.what == SUBMITFAIL) {
					ToastUtil.showToast(context, errorString, Toast.LENGTH_SHORT);
				}
				if (msg.what == PROGRESSDIALOGCANCEL) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				}
			}
		};

		// 用于查询具体哪个点击了（按钮）
		ocl = new View.OnClickListener() {
			// This listener is built before initUI runs because initUI registers it on every view;
			// building it later would register null.
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_advice_back:
					finish();
					break;
				case R.id.tv_check_advice:
				// Icon and label share one case, so a tap on either toggles the same flag; each
				// toggle swaps the background and the label colour together.
				case R.id.iv_check_advice:
					if (flag[0] == 0) {
						ivAd.setBackgroundResource(R.drawable.qusetion_selected);
						tvAd.setTextColor(getResources().getColor(
								R.color.base_color));
						flag[0] = 1;
					} else {
						ivAd.setBackgroundResource(R.drawable.qusetion_unselected);
						tvAd.setTextColor(getResources().getColor(
								R.color.grey_text_color));
						flag[0] = 0;
					}
					break;
				case R.id.tv_check_bug:
				case R.id.iv_check_bug:
					if (flag[1] == 0) {
						ivBug.setBackgroundResource(R.drawable.qusetion_selected);
						tvBug.setTextColor(getResources().getColor(
								R.color.base_color));
						flag[1] = 1;
					} else {
						ivBug.setBackgroundResource(R.drawable.qusetion_unselected);
						tvBug.setTextColor(getResources().getColor(
								R.color.grey_text_color));
						flag[1] = 0;
					}
					break;
				case R.id.tv_check_can:
				case R.id.iv_check_can:
					if (flag[2] == 0) {
						ivCan.setBackgroundResource(R.drawable.qusetion_selected);
						tvCan.setTextColor(getResources().getColor(
								R.color.base_color));
						flag[2] = 1;
					} else {
						ivCan.setBackgroundResource(R.drawable.qusetion_unselected);
						tvCan.setTextColor(getResources().getColor(
								R.color.grey_text_color));
						flag[2] = 0;
					}
					break;
				case R.id.tv_check_other:
				case R.id.iv_check_other:
					if (flag[3] == 0) {
						ivOther.setBackgroundResource(R.drawable.qusetion_selected);
						tvOther.setTextColor(getResources().getColor(
								R.color.base_color));
						flag[3] = 1;
					} else {
						ivOther.setBackgroundResource(R.drawable.qusetion_unselected);
						tvOther.setTextColor(getResources().getColor(
								R.color.grey_text_color));
						flag[3] = 0;
					}
					break;
				case R.id.bt_submit:
					// Both fields are trimmed, so input made only of spaces counts as empty.
					userInfo = etInfo.getText().toString().trim();
					content = etText.getText().toString().trim();
					if (content == null || content.equals("")) {
						ToastUtil.showToast(context, "您输入的内容不能为空", Toast.LENGTH_SHORT);
					} else if (CommanUtil.isStringEmpty(content)) {
						ToastUtil.showToast(context, "您输入的内容不能为空", Toast.LENGTH_SHORT);
					} else if (CommanUtil.checkMobileNumber(userInfo)
							|| CommanUtil.checkEmail(userInfo)) {
						// Reached only when the contact passes the mobile check or the email
						// check; any other value blocks submission with a message.
						submit();
					} else {
						ToastUtil.showToast(context, "请填写正确的email/手机", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		};
		initUI();

	}

	private void submit() {
		// 提交数据到服务器
		CommanUtil.progressDialogShow(progressDialog, "正在提交");
		// The dialog shows first and stays up until a PROGRESSDIALOGCANCEL message is handled.
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		CommentDocumentParam param = new CommentDocumentParam();
		// type is fixed at 2 for this form, and the category flags are sent as they stand: with
		// advice and other checked, type1 and type4 are 1 and the rest are 0.
		param.type = 2;
		param.content = etText.getText().toString().trim();
		param.type1 = flag[0];
		param.type2 = flag[1];
		param.type3 = flag[2];
		param.type4 = flag[3];
		// Each check runs on its own, so a value that both checks accept is sent as both phone and
		// email.
		if (CommanUtil.checkMobileNumber(userInfo)) {
			param.phone = etInfo.getText().toString().trim();
		}
		if (CommanUtil.checkEmail(userInfo)) {
			param.email = etInfo.getText().toString().trim();
		}
		logic.CommentDocument(param, new LogicHandler<CommentDocumentResult>() {
			@Override
			public void onResult(CommentDocumentResult result) {
				// 提交后回调handler
				if (result.isOk) {
					handler.sendEmptyMessage(SUBMITSUCCESS);
				} else {
					errorString = result.error;
					handler.sendEmptyMessage(SUBMITFAIL);
				}
				// Sent after the outcome message, so the queue shows the toast first and then
				// closes the dialog, on success and on failure.
				handler.sendEmptyMessage(PROGRESSDIALOGCANCEL);
			}
		});
	}

	private void initUI() {
		ivBack = (ImageView) findViewById(R.id.iv_advice_back);
		ivAd = (ImageView) findViewById(R.id.iv_check_advice);
		ivBug = (ImageView) findViewById(R.id.iv_check_bug);
		ivOther = (ImageView) findViewById(R.id.iv_check_other);
		ivCan = (ImageView) findViewById(R.id.iv_check_can);
		btSub = (Button) findViewById(R.id.bt_submit);

		etText = (EditText) findViewById(R.id.et_your_advice);

		tvAd = (TextView) findViewById(R.id.tv_check_advice);
		tvBug = (TextView) findViewById(R.id.tv_check_bug);
		tvOther = (TextView) findViewById(R.id.tv_check_other);
		tvCan = (TextView) findViewById(R.id.tv_check_can);

		etInfo = (EditText) findViewById(R.id.et_your_info);

		// 设置监听
		ivBack.setOnClickListener(ocl);
		ivAd.setOnClickListener(ocl);
		ivBug.setOnClickListener(ocl);
		ivOther.setOnClickListener(ocl);
		ivCan.setOnClickListener(ocl);

		btSub.setOnClickListener(ocl);

		tvAd.setOnClickListener(ocl);
		tvBug.setOnClickListener(ocl);
		tvOther.setOnClickListener(ocl);
		tvCan.setOnClickListener(ocl);
	}
}
