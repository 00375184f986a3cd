/*
 * Lets the user change the account email. A "S_GET_USER_EMAIL" extra switches on a password field,
 * which must then be filled and is sent with the update. Submit validates the input and sends one
 * UpdateUserInfo request at a time. The callback posts SUCCESS_UPDATE or ERROR to handler, which
 * on success stores the new email locally and returns it to the caller with result code 2.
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

import cn.zenbedor.App;
import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;

import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.UpdateUserInfoParam;
import com.zenbedor.logic.results.UpdateUserInfoResult;

public class CChangeEmail extends Activity {
	
	private Button submit;
	
	private EditText etEmail;
	
	private EditText etPassword;
	
	private ImageView ivBack;
	
	Context context;
	
	private String emailRequest=null;
	
	private ZenbedorLogic logic;
	
	Handler handler;
	
	public static final int ERROR=0;
	
	public static final int SUCCESS_UPDATE=1;
	
	public static final int HAVE_REGIST=2;
	
	/**
	 * Blocks duplicate requests. It is set on the first tap and cleared on every validation
	 * failure and when the server answers, so taps in between do nothing.
	 */
	private boolean submiting=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_change_email);
		emailRequest=getIntent().getStringExtra("S_GET_USER_EMAIL");
		context=this;
		logic = ZenbedorLogicImpl.GetInstance();
		
		submit=(Button) findViewById(R.id.bt_submit);
		etEmail=(EditText) findViewById(R.id.et_change_email);
		
		etPassword=(EditText) findViewById(R.id.et_password);
		// A non-null extra shows the password field, but the requirement check below also needs
		// the extra non-empty, so an empty extra shows the field without requiring it.
		if(emailRequest!=null ){
			etPassword.setVisibility(View.VISIBLE);
		}
		ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!submiting){
					submiting=true;
					String email=etEmail.getText().toString();
					if(email!=null&&!TextUtils.isEmpty(email)&&CommanUtil.checkEmail(email)){
						//避免EditView成为焦点
						etEmail.setFocusableInTouchMode(false);
						etEmail.clearFocus();
						//是否需要重设密码
						if(emailRequest!=null && !TextUtils.isEmpty(emailRequest)){
							//验证是否有填写密码
							String password=etPassword.getText().toString();
							
							if(password!=null&&!TextUtils.isEmpty(password)){
								UpdateUserInfo();
								return;
							}else{
								Toast.makeText(context, "请填写正确的密码！", Toast.LENGTH_SHORT).show();
								etEmail.setFocusableInTouchMode(true);
								submiting=false;
								return;
							}
						}else{
							UpdateUserInfo();
							return;
						}
						
					}else{
						Toast.makeText(context, "请填写正确的邮箱！", Toast.LENGTH_SHORT).show();
						submiting=false;
						return;
					}
				}
				
			}
		});
		// Assigned after the listeners but still inside onCreate, before any click can run, so the
		// update callback finds it set.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==SUCCESS_UPDATE){
					// UserConfig and local storage are updated first; then the new email is put on
					// the intent that started this screen and returned with result code 2.
					Intent intent=getIntent();
					intent.putExtra("email", etEmail.getText().toString());
					etEmail.setFocusableInTouchMode(true);
					etEmail.requestFocus();
					UserConfig.mine.email = etEmail.getText().toString();
					CommanUtil.localStore(App.context.editor);
					setResult(2, intent);
					finish();
				}else if(msg.what==ERROR){
					etEmail.setFocusableInTouchMode(true);
					// Any failure shows the same already-registered message; the server text in
					// msg.obj is not displayed.
					Toast.makeText(context, "对不起，该邮箱已被注册.", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void UpdateUserInfo() {
		 
		 UpdateUserInfoParam param = new UpdateUserInfoParam();
		 param.email = etEmail.getText().toString();
		 if(emailRequest!=null && !TextUtils.isEmpty(emailRequest)){
			 param.password=etPassword.getText().toString();
		 }
		 
		 logic.UpdateUserInfo(param, new LogicHandler<UpdateUserInfoResult>() {

		 @Override
		 public void onResult(UpdateUserInfoResult result) {
			 // Cleared before posting, so a failed update lets the user submit again.
			 submiting=false;
			 if(result.isOk) {
				 handler.sendEmptyMessage(SUCCESS_UPDATE);
			 }else{
				 Message msg = new Message();
				 msg.obj = result.error;
				 msg.what = ERROR;
				 handler.sendMessage(msg);
			 }
		 }

		 });
	}

}
