/*
 * List row for one document that shows an icon, title, time and status, with an expandable body
 * where the user writes either a rated comment or an appeal and submits it. The checkbox drives
 * expend and shrink, and the radio group sets type to 0 for comment or 1 for appeal and switches
 * which editor is shown. Commit reads the editor that matches type, sends it through
 * CommentDocument on the logic singleton, and posts dialog dismissal, editor clearing and the
 * toast through activity.runOnUiThread. Clicking the title row opens DocumentDetail with the file
 * id.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;

import com.fendabex.helloxz.DocumentDetail;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.CommentDocumentParam;
import com.zenbedor.logic.results.CommentDocumentResult;

public class TimeMachineListItem1 extends LinearLayout implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnTouchListener {

	private View vLine, vLine2;
	private TextView tvTitle, tvTime, tvStatue, tvTip, tvCount;
	private RadioGroup rgTab;
	private RatingBar rtbRate;
	private EditText etComment, etAppeal;
	private ImageView ivExtension;
	private Button btCommit;
	private View mView;
	private Context context;
	private CheckBox cbExpend;
	/**
	 * Stays -1 until rgTab.check in initUI fires onCheckedChanged; after that it is 0 or 1.
	 */
	private int type = -1;
	private String titleString, timeString, statueString, extensionString,
			toastText = "";
	private RelativeLayout rlTitle1, rlBody;
	private int file_id;
	private String file_index;
	private Activity activity;
	private ProgressDialog progressDialog = null;

	/**
	 * XML constructor: the row strings, file data and activity are never set here, so title clicks
	 * and commit need the other constructor.
	 */
	public TimeMachineListItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		} else {
			this.context = context;
			initUI();
		}
	}

	public TimeMachineListItem1(Context context, String title, String time, String statue,
			String extensionString, String fileIndex, Activity activity,
			int fileId) {
		super(context);
		if (isInEditMode()) {
			return;
		} else {
			this.context = context;
			this.titleString = title;
			this.timeString = time;
			this.statueString = statue;
			this.extensionString = extensionString;
			this.file_index = fileIndex;
			this.activity = activity;
			this.file_id = fileId;
			initUI();
		}
	}

	private void initMainUI() {
		ivExtension = (ImageView) mView.findViewById(R.id.iv_icon);
		tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		tvTime = (TextView) mView.findViewById(R.id.tv_time);
		tvStatue = (TextView) mView.findViewById(R.id.tv_statue);
		// The icon resource is chosen from the extension string by CommentUtil.
		ivExtension.setImageResource(CommentUtil
				.getFileTypeIconId(extensionString));
		tvTime.setText(timeString);
		tvStatue.setText(statueString);
		tvTitle.setText(titleString);
	}

	private void initUI() {

		try {
			mView = LayoutInflater.from(context).inflate(
					R.layout.l_time_machine_listitem1, this, false);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mView, layoutParams);

			vLine = mView.findViewById(R.id.v_line);
			rtbRate = (RatingBar) mView.findViewById(R.id.rtb_rate);
			tvTip = (TextView) mView.findViewById(R.id.tv_tip);
			tvCount = (TextView) mView.findViewById(R.id.tv_count);
			etComment = (EditText) mView.findViewById(R.id.et_comment);
			etAppeal = (EditText) mView.findViewById(R.id.et_appeal);
			btCommit = (Button) mView.findViewById(R.id.bt_commit);
			cbExpend = (CheckBox) mView.findViewById(R.id.cb_expend);
			initMainUI();
			// hide and show only flip this checkbox, so this listener is the single place where
			// the body is expanded or collapsed.
			cbExpend
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								expend();
							} else {
								shrink();
							}
						}
					});

			rlBody = (RelativeLayout) mView.findViewById(R.id.body1);
			rlTitle1 = (RelativeLayout) mView.findViewById(R.id.title1);
			vLine2 = mView.findViewById(R.id.v_line2);

			// Both editors share afterTextChanged, which updates the one counter.
			etComment.addTextChangedListener(this);
			etAppeal.addTextChangedListener(this);

			btCommit.setOnClickListener(this);
			rlTitle1.setOnClickListener(this);

			rgTab = (RadioGroup) mView.findViewById(R.id.rg_tab);
			rgTab.setOnCheckedChangeListener(this);
			// rgTab's listener is already attached on the line above, so this call sets type to 0
			// and shows comment mode at start; it must stay after setOnCheckedChangeListener.
			rgTab.check(R.id.rb_comment);
			etComment.setOnTouchListener(this);
			etAppeal.setOnTouchListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void commentMode() {
		etAppeal.setVisibility(View.GONE);
		tvTip.setVisibility(View.VISIBLE);
		rtbRate.setVisibility(View.VISIBLE);
		vLine.setVisibility(View.VISIBLE);
		etComment.setVisibility(View.VISIBLE);
		// The counter is recomputed on a mode switch because afterTextChanged only fires for the
		// editor being typed in; for example, 12 characters show as "12/500".
		tvCount.setText(etComment.getText().toString().length() + "/" + "500");
	}

	public void appealMode() {
		etAppeal.setVisibility(View.VISIBLE);
		tvTip.setVisibility(View.GONE);
		rtbRate.setVisibility(View.GONE);
		vLine.setVisibility(View.GONE);
		etComment.setVisibility(View.GONE);
		tvCount.setText(etAppeal.getText().toString().length() + "/" + "500");
	}

	public TimeMachineListItem1 expend() {
		Say.e("aaaaa", "adsas");
		vLine2.setVisibility(View.VISIBLE);
		btCommit.setVisibility(View.VISIBLE);
		rlBody.setVisibility(View.VISIBLE);
		return this;
	}

	public TimeMachineListItem1 shrink() {
		Say.e("abbbbbbbb", "adsas");
		vLine2.setVisibility(View.GONE);
		btCommit.setVisibility(View.GONE);
		rlBody.setVisibility(View.GONE);
		return this;
	}

	public void hide() {
		// Unchecking goes through the checkbox listener, so the checkbox state and body visibility
		// stay in step.
		cbExpend.setChecked(false);
	}

	public void show() {
		cbExpend.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1:
			Intent intent = new Intent(activity, DocumentDetail.class);
			intent.putExtra("fileId", file_id);
			activity.startActivity(intent);
			break;
		case R.id.bt_commit:
			ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
			CommentDocumentParam param = new CommentDocumentParam();
			param.file_index = file_index;
			// type 0 is comment and 1 is appeal. toastText holds the success text and is chosen
			// here, before the request.
			if (!TextUtils.isEmpty((etComment.getText().toString().trim()))
					&& type == 0) {
				toastText = "评论提交成功";
				param.content = etComment.getText().toString().trim();
				param.good_comment_rate = rtbRate.getRating();
			}
			if (!TextUtils.isEmpty(etAppeal.getText().toString().trim())
					&& type == 1) {
				param.content = etAppeal.getText().toString().trim();
				toastText = "申诉提交成功";
			}

			// Empty is judged after trim, so text made only of spaces is rejected and the break
			// skips the request.
			if ((TextUtils.isEmpty(etAppeal.getText().toString().trim()) && type == 1)
					|| (TextUtils
							.isEmpty(etComment.getText().toString().trim()) && type == 0)) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, "提交内容不能为空",
								Toast.LENGTH_SHORT);
					}
				});
				break;
			}

			// A new dialog is made for each commit; the callback below cancels whichever one the
			// field holds at that time.
			progressDialog = new ProgressDialog(context);
			CommanUtil.progressDialogShow(progressDialog, "正在提交");
			logic.CommentDocument(param,
					new LogicHandler<CommentDocumentResult>() {
						@Override
						public void onResult(CommentDocumentResult result) {
							// On success the row collapses and both editors are cleared; the toast
							// then shows the success text chosen before the request.
							if (result.isOk) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hide();
										etAppeal.getText().clear();
										etComment.getText().clear();
									}
								});

							} else {
								// On failure the server error replaces toastText, so the shared
								// toast below shows it.
								toastText = result.error;
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (progressDialog != null)
										progressDialog.cancel();
									ToastUtil.showToast(context, toastText,
											Toast.LENGTH_SHORT);
								}
							});
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_comment:
			this.type = 0;
			commentMode();
			break;
		case R.id.rb_appeal:
			this.type = 1;
			appealMode();
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// s is the content of the editor that changed, so the counter follows whichever field is
		// being typed in.
		tvCount.setText(s.length() + "/" + "500");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_comment:
			// 不让父容器拦截触摸事件
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 抬起后允许父容器重新拦截触摸事件
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		default:
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// For other views, such as the appeal editor, a finger lift is also reported as a
				// click.
				v.performClick();
				break;
			}
			break;
		}
		// Returning false lets the editor's own touch handling, such as cursor placement and
		// scrolling, still run.
		return false;
	}
}
