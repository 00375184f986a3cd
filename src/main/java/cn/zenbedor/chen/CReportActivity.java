/*
 * Lets the user tick report reasons and submit a report about a user. onCreate decodes a
 * ReportUserParam from the intent's JSON "param" extra and builds one click listener for all
 * controls. initUI then looks up the views, registers that listener and creates the result
 * handler. Submitting calls ReportUser with the decoded param, turns the outcome into a message
 * code, and handler shows the matching toast and closes the screen.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.google.gson.Gson;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.ReportUserParam;
import com.zenbedor.logic.results.ReportUserResult;

public class CReportActivity extends Activity {
	private Context context;
	private TextView tvSubmit;
	private ImageView ivBack;
	private RelativeLayout rlTort,rlSex,rlCheat,rlCheatShare,rlRumourPolitical,rlRumourSpite,rlPrivacy,rlOtherReason;
	private ImageView ivTort,ivSex,ivCheat,ivCheatShare,ivRumourPolitical,ivRumourSpite,ivPrivacy,ivOtherReason;
	private ZenbedorLogic logic;
	private View.OnClickListener ocl;
	/**
	 * Checked state of each reason row, 0 for unchecked and 1 for checked: index 0 tort, 1 sex, 2
	 * cheat, 3 cheat share, 4 political rumour, 5 spiteful rumour, 6 privacy, 7 other reason.
	 */
	private int []flag=new int[8];	
	/**
	 * Message codes sent to handler from reportUser's callback.
	 */
	public static final int SUCCESS_REPORT=1;
	public static final int FAIL_REPORT=0;
	public static final int SELF=2;
	ReportUserParam param;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_report_activity);
		// The intent must carry a "param" extra holding ReportUserParam JSON; this decoded object
		// is what reportUser sends.
		param=new Gson().fromJson(this.getIntent().getExtras().getString("param"),ReportUserParam.class);
		context=this;
		// Created before initUI because initUI registers this listener on every control, and
		// reversing the order would register null.
		ocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.iv_back:
						CReportActivity.this.finish();
						break;
					case R.id.tv_submit:
						reportUser();
						break;
					case R.id.rl_tort:
						// Each reason row flips its flag between 0 and 1 and swaps its icon
						// between the checked and unchecked drawables to match.
						if (flag[0]==0) {
							ivTort.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[0]=1;
						}else{
							ivTort.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[0]=0;
						}
						break;
	
					case R.id.rl_sex:
						if (flag[1]==0) {
							ivSex.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[1]=1;
						}else{
							ivSex.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[1]=0;
						}
						break;
	
					case R.id.rl_cheat:
						if (flag[2]==0) {
							ivCheat.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[2]=1;
						}else{
							ivCheat.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[2]=0;
						}
						break;		
	
					case R.id.rl_cheat_share:
						if (flag[3]==0) {
							ivCheatShare.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[3]=1;
						}else{
							ivCheatShare.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[3]=0;
						}
						break;		
	
					case R.id.rl_rumour_political:
						if (flag[4]==0) {
							ivRumourPolitical.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[4]=1;
						}else{
							ivRumourPolitical.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[4]=0;
						}
						break;
		
					case R.id.rl_rumour_spite:
						if (flag[5]==0) {
							ivRumourSpite.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[5]=1;
						}else{
							ivRumourSpite.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[5]=0;
						}
						break;
	
					case R.id.rl_privacy:
						if (flag[6]==0) {
							ivPrivacy.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[6]=1;
						}else{
							ivPrivacy.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[6]=0;
						}
						break;
	
					case R.id.rl_other_reason:
						if (flag[7]==0) {
							ivOtherReason.setBackgroundResource(R.drawable.l_cb_green_cd);
							flag[7]=1;
						}else{
							ivOtherReason.setBackgroundResource(R.drawable.l_cb_green_uc);
							flag[7]=0;
						}
						break;
					default:
						break;
				}
			}
		};
		initUI();
	}
	private void initUI() {
		// logic must be set here, before any submit click can reach reportUser.
		logic=ZenbedorLogicImpl.GetInstance();
		ivBack=(ImageView)findViewById(R.id.iv_back);
		rlTort=(RelativeLayout)findViewById(R.id.rl_tort);
		rlSex=(RelativeLayout)findViewById(R.id.rl_sex);
		rlCheat=(RelativeLayout)findViewById(R.id.rl_cheat);
		rlCheatShare=(RelativeLayout)findViewById(R.id.rl_cheat_share);
		rlRumourPolitical=(RelativeLayout)findViewById(R.id.rl_rumour_political);
		rlRumourSpite=(RelativeLayout)findViewById(R.id.rl_rumour_spite);
		rlPrivacy=(RelativeLayout)findViewById(R.id.rl_privacy);
		rlOtherReason=(RelativeLayout)findViewById(R.id.rl_other_reason);
		
		ivTort=(ImageView)findViewById(R.id.iv_tort);
		ivSex=(ImageView)findViewById(R.id.iv_sex);
		ivCheat=(ImageView)findViewById(R.id.iv_cheat);
		ivCheatShare=(ImageView)findViewById(R.id.iv_cheat_share);
		ivRumourPolitical=(ImageView)findViewById(R.id.iv_rumour_political);
		ivRumourSpite=(ImageView)findViewById(R.id.iv_rumour_spite);
		ivPrivacy=(ImageView)findViewById(R.id.iv_privacy);
		ivOtherReason=(ImageView)findViewById(R.id.iv_other_reason);

		tvSubmit=(TextView)findViewById(R.id.tv_submit);
		
		tvSubmit.setOnClickListener(ocl);
		rlTort.setOnClickListener(ocl);
		rlSex.setOnClickListener(ocl);
		rlCheat.setOnClickListener(ocl);
		rlCheatShare.setOnClickListener(ocl);
		rlRumourPolitical.setOnClickListener(ocl);
		rlRumourSpite.setOnClickListener(ocl);
		rlPrivacy.setOnClickListener(ocl);
		rlOtherReason.setOnClickListener(ocl);
		ivBack.setOnClickListener(ocl);
		// Created on the thread running onCreate, so the toasts and finish run there whatever
		// thread delivers the result.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every message ends the screen; SUCCESS_REPORT, SELF and FAIL_REPORT each show
				// their own toast first, and any other code closes it with no toast.
				if(msg.what==SUCCESS_REPORT){
					Toast.makeText(context, "举报成功。",Toast.LENGTH_SHORT).show();
				}else if (msg.what==SELF) {
					Toast.makeText(context, "老兄，你举报你自己做甚！",Toast.LENGTH_SHORT).show();
				}
				if(msg.what==FAIL_REPORT){
					Toast.makeText(context, "您已经举报过该用户啦！",Toast.LENGTH_SHORT).show();			
				}
				CReportActivity.this.finish();
			}
		};
	}

	private void reportUser() {
		// The request sends the param decoded in onCreate as is, and the callback only maps the
		// outcome to a message code for handler.
		logic.ReportUser(param, new LogicHandler<ReportUserResult>() {
			@Override
			public void onResult(ReportUserResult result) {
				if (result.isOk) {
					handler.sendEmptyMessage(SUCCESS_REPORT);
				}else{
					// An error string of exactly "self" means the target is the reporting user;
					// any other error is shown as already reported.
					if (result.error.equals("self")) {
						handler.sendEmptyMessage(SELF);
					}else{
						handler.sendEmptyMessage(FAIL_REPORT);
					}
				}
			}
		});
		
	}
}
