/*
 * Shows the signed-in user's profile fields and opens a separate screen to edit each one. onCreate
 * shows a progress dialog, builds one click listener for all rows and creates the Handler.
 * onResume calls GetMyHomePageInfo on every return to the screen; its LogicHandler stores either
 * the new HomePageInfo or the error text, then posts SUCCESS or GET_DATA_FAIL to handler. handler
 * fills the text views through initData or shows the error, and cancels the dialog in both cases.
 * The avatar is loaded once, from the file path saved under "userHead".
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CircularImage;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.lailo.X_ChooseSch;

import com.fendabex.helloxz.view.CommentUtil;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.HomePageInfo;
import com.zenbedor.logic.params.GetMyHomePageInfoParam;
import com.zenbedor.logic.results.GetMyHomePageInfoResult;

public class CUserChangeActivity extends Activity{
	private static final String TAG="CUserChangeActivity";
	public static final int DO_REQUEST=-1;//进行数据

	// 定义的用于修改资料的值
	public final static int CHANGE_NAME = 1;
	public final static int CHANGE_EMAIL = 2;
	public final static int CHANGE_PHONE = 3;
	public final static int CHANGE_SCHOOL = 4;
	public final static int CHANGE_ALIPAY = 5;
	public final static int CHANGE_PASSWORD = 6;
	public final static int CHNAGE_IMAGE = 7;
	//设置数据部分
	public static final int SUCCESS=8;
	/**
	 * This and SUCCESS are the Message.what codes that the fetch callback posts to handler.
	 */
	public static final int GET_DATA_FAIL=9;
	
	private RelativeLayout rlChangeHead,rlChangePsw,rlChangeUsername,rlChangePhone,
		rlChangeEmail,rlChangeCollege,rlChangeZFB;
	private ImageView ivBack;
	private CircularImage ivHead;
	private TextView tvName,tvPhone,tvEmail,tvUniversity,tvAlipay,tvCollege;
	private Intent intent;
	private View.OnClickListener ocl;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String headPath;
	
	private Context context;
	private ProgressDialog progressDialog;
	//定义逻辑层成员变量
	ZenbedorLogic logic;
	//返回的数据，以及请求数据结果
	private String errorString;
	Handler handler;
	private CommentUtil.ScreenParams params;
	private String file_index;
	//个人信息
	private HomePageInfo homePageInfo; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_my_setting_user_data);
		
		sharedPreferences=getSharedPreferences("xzbbm", MODE_PRIVATE);
		editor=sharedPreferences.edit();
		
		context=this;
		// Shown here and cancelled when the first fetch answers, whether it succeeds or fails.
		progressDialog=new ProgressDialog(context);
		//开启进度条
		CommanUtil.progressDialogShow(progressDialog,"正在获取数据");
		
		logic=ZenbedorLogicImpl.GetInstance();
		
		// One listener serves every row and picks its action by view id; the head row has no case,
		// so a click on it falls through to default and does nothing.
		ocl=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.iv_user_change_back:
					finish();
					break;
				case R.id.rl_user_change_name://修改姓名
					intent=new Intent(context,CChangeUserName.class);
					startActivityForResult(intent, CHANGE_NAME);
					break;
				case R.id.rl_user_change_phone://修改电话
					intent=new Intent(context,CBindPhoneActivity.class);
					intent.putExtra("changePhone",true);
					startActivity(intent);
					break;
				case R.id.rl_user_change_email://修改邮箱
					intent=new Intent(context,CChangeEmail.class);
					startActivityForResult(intent, CHANGE_EMAIL);
					break;
				case R.id.rl_user_change_password://密码修改
					intent=new Intent(context,CChangePassword.class);
					startActivity(intent);
					break;
				case R.id.rl_user_change_college://修改学校/学院/身份等
					intent=new Intent(context,X_ChooseSch.class);
					intent.putExtra("changeSchool",true);
					startActivity(intent);
					break;
				case R.id.rl_user_change_zhifubao://修改支付宝账号
					intent=new Intent(context,CChangeZhifubao.class);
					startActivity(intent);
					break;


				default:
					break;
				}
			}
		};
		initUI();
		// Created in onCreate, before the first onResume sends a request, so the fetch callback
		// always has a handler to post to; it runs on the thread that called onCreate, where the
		// views can be updated.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==SUCCESS) {
					initData();//拿取新数据
					if(progressDialog!=null)
						progressDialog.cancel();
				}
				if (msg.what==GET_DATA_FAIL) {
					if(progressDialog!=null)
						progressDialog.cancel();
					ToastUtil.showToast(context, errorString, Toast.LENGTH_SHORT);
				}
			};
		};
	}
	
	/**
	 * When the saved path fails CommanUtil.isFileExist, including the "" default, the default head
	 * drawable is set as the background instead.
	 */
	private void getHead() {
		headPath = sharedPreferences.getString("userHead", "");

		Say.e(TAG, "头像保存地址=" + headPath);
		if (CommanUtil.isFileExist(headPath, 1))
		{
			Bitmap bm = BitmapFactory.decodeFile(headPath, null);
			ivHead.setImageBitmap(bm);
		} else {
			ivHead.setBackgroundResource(R.drawable.head);
		}
	}
	
	/**
	 * Results from the name and email screens are ignored here; onResume fetches the profile again
	 * when this screen returns, and that refreshes the fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//每当返回这个界面的时候，请求最新的信息
		GetMyHomePageInfo();
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		ivHead=(CircularImage) findViewById(R.id.iv_user_change_head);
		ivHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		getHead();
		rlChangeCollege=(RelativeLayout) findViewById(R.id.rl_user_change_college);
		rlChangeEmail=(RelativeLayout) findViewById(R.id.rl_user_change_email);
		rlChangeHead=(RelativeLayout) findViewById(R.id.rl_user_change_head);
		rlChangePhone=(RelativeLayout) findViewById(R.id.rl_user_change_phone);
		rlChangePsw=(RelativeLayout) findViewById(R.id.rl_user_change_password);
		rlChangeUsername=(RelativeLayout) findViewById(R.id.rl_user_change_name);
		rlChangeZFB=(RelativeLayout) findViewById(R.id.rl_user_change_zhifubao);
		tvName=(TextView) findViewById(R.id.tv_user_change_name);
		tvPhone=(TextView) findViewById(R.id.tv_user_change_phone);
		tvEmail=(TextView) findViewById(R.id.tv_user_change_email);
		tvUniversity=(TextView) findViewById(R.id.tv_user_change_school);
		tvAlipay=(TextView) findViewById(R.id.tv_user_change_zhifubao);
		tvCollege=(TextView) findViewById(R.id.tv_user_change_college);
		ivBack=(ImageView) findViewById(R.id.iv_user_change_back);
		
		//动态设定控件
		
		ivBack.setOnClickListener(ocl);
		rlChangeCollege.setOnClickListener(ocl);
		rlChangeEmail.setOnClickListener(ocl);
		rlChangeHead.setOnClickListener(ocl);
		rlChangePhone.setOnClickListener(ocl);
		rlChangePsw.setOnClickListener(ocl);
		rlChangeUsername.setOnClickListener(ocl);
		rlChangeZFB.setOnClickListener(ocl);
	}
	/**
	 * 请求新的数据
	 */
	private void GetMyHomePageInfo(){
		GetMyHomePageInfoParam param=new GetMyHomePageInfoParam();
		
		logic.GetMyHomePageInfo(param, new LogicHandler<GetMyHomePageInfoResult>() {

			@Override
			public void onResult(GetMyHomePageInfoResult result) {
				// When isOk is false the error is shown, and the fields keep their previous
				// values.
				if (result.isOk) {
					// Stored before the message is posted so that initData, run from handler,
					// reads the new info.
					CUserChangeActivity.this.homePageInfo = result.homePageInfo;
					handler.sendEmptyMessage(SUCCESS);
				} else {
					errorString = result.error;
					handler.sendEmptyMessage(GET_DATA_FAIL);
				}
			}
		});
	}
	
	/**
	 * Called only on SUCCESS, after onResult has assigned homePageInfo.
	 */
	private void initData() {
		tvName.setText(homePageInfo.username);
		tvPhone.setText(homePageInfo.phone);
		tvEmail.setText(homePageInfo.email);
		tvUniversity.setText(homePageInfo.university);
		tvCollege.setText(homePageInfo.college);
		tvAlipay.setText(homePageInfo.payAccount);

	}
}
