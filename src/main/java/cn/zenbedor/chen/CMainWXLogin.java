/*
 * Login screen offering WeChat sign-in through ShareSDK, or a hand-off to the app's own login
 * activity. A WeChat tap shows a progress dialog and asks ShareSDK for the user profile; the
 * PlatformActionListener callbacks turn the outcome into message codes for the handler. On success
 * the handler calls thirdLoginHandler, which sends the WeChat user id, icon, name and gender to
 * the server login, stores the returned user and image paths, and posts one routing code. The
 * handler then opens phone binding, school choice or the main tab screen and finishes, or shows a
 * toast on failure or cancel. expName, platformString and strErrorCode are written just before a
 * message is sent and read when it is handled.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.lailo.X_ChooseSch;
import cn.zenbedor.lailo.X_LoginActivity;

import com.fendabex.helloxz.utils.FileUtil;
import com.sybelix.DefList;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.LoginParam;
import com.zenbedor.logic.results.LoginResult;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class CMainWXLogin extends Activity implements PlatformActionListener,
		View.OnClickListener {
	private static final String TAG = "CMainWXLogin";
	/**
	 * Codes 1 to 3 carry the ShareSDK authorization outcome and 4 to 7 the server login outcome;
	 * all go through one handler, so they must stay distinct.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private static final int LoginFail = 4;
	private static final int BindPhone = 5;
	private static final int LoginSuccessToMain = 6;
	private static final int LoginSuccessToChooseSch = 7;
	private String expName;
	private String platformString;
	private String strErrorCode = "";
	/**
	 * Result codes passed to setResult before finishing; they reach only a caller that started
	 * this screen for a result.
	 */
	public static final int GO_TO_CHOOSE_SCHOOL = 100;
	public static final int GO_TO_MAIN_ACTIVITY = 200;
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Intent intent;
	private Context context;
	private ImageView ivWeChatLogin, ivXZLogin;
	private Platform platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmain_wxlogin);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with ShareSDK.initSDK in init, which also sets the context used here.
		ShareSDK.stopSDK(context);
	}

	private void init() {
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		context = CMainWXLogin.this;
		// Initialized before the click listeners are set, because onClick calls
		// ShareSDK.getPlatform.
		ShareSDK.initSDK(context);
		ivXZLogin = (ImageView) findViewById(R.id.iv_xzbbm_login);
		ivWeChatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
		ivWeChatLogin.setOnClickListener(this);
		ivXZLogin.setOnClickListener(this);
	}

	/**
	 * Needs UserConfig.mine to be filled already, so it runs only after setUserConfig. Local paths
	 * are derived from the URLs and saved with commit, which writes synchronously, before the
	 * downloads start; the preference values exist while the files are still downloading.
	 */
	private void downloadImage() {
		String head_url = UserConfig.mine.user_icon;
		String userQRcodeUrl = DefList.ServerUrl + "SuperAPI&do=OutputQr&type=user&param="
				+ UserConfig.mine.userid;
		String userQRcode = FileUtil.getFilePath(userQRcodeUrl,
				CommanUtil.userQRfolder);
		String userHead = FileUtil.getFilePath(head_url,
				CommanUtil.headSavePath);
		Log.e(TAG, "userHead=" + userHead);
		Log.e(TAG, "userQRcode=" + userQRcode);
		editor.putString("userQRcode", userQRcode);
		editor.putString("userHead", userHead);
		editor.commit();
		CommanUtil.downloadImage(userQRcodeUrl, CommanUtil.userQRfolder);
		CommanUtil.downloadImage(head_url, CommanUtil.headSavePath);
	}

	@SuppressWarnings("static-access")
	private void thirdLoginHandler() {
		// platformString was set from the name in the MSG_AUTH_COMPLETE message; if no platform
		// matches, no login request is made and no routing message is sent.
		platform = ShareSDK.getPlatform(platformString);
		if (platform != null) {
			ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
			LoginParam loginParam = new LoginParam();
			loginParam.weixin_token = platform.getDb().getUserId();
			loginParam.userIcon = platform.getDb().getUserIcon();// 获取用户头像
			loginParam.userName = platform.getDb().getUserName();// 获取用户名字
			loginParam.userGender = platform.getDb().getUserGender();// 获取用户性别
			logic.Login(loginParam, new LogicHandler<LoginResult>() {
				@Override
				public void onResult(LoginResult result) {
					if (result.isOk) {
						UserConfig.setUserConfig(result.user, result.xztoken);
						downloadImage();
						CommanUtil.localStore(editor);
						// Order matters: the bind-phone flag wins, then a zero ucode or ccode
						// sends the user to choose a school. For example, isOk with
						// is_jump_to_bind_phone false, ucode 12 and ccode 0 posts
						// LoginSuccessToChooseSch, and with both nonzero it posts
						// LoginSuccessToMain.
						if (result.is_jump_to_bind_phone) {
							handler.sendEmptyMessage(BindPhone);
						} else if (result.ucode == 0 || result.ccode == 0) {
							handler.sendEmptyMessage(LoginSuccessToChooseSch);
						} else {
							handler.sendEmptyMessage(LoginSuccessToMain);
						}
					} else {
						// Stored before sending because sendEmptyMessage carries no payload; the
						// handler reads strErrorCode for its toast.
						strErrorCode = result.error;
						handler.sendEmptyMessage(LoginFail);
					}
				};
			});
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only the user-profile action is reported; outcomes of other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// Only the platform name in objs[0] is read later; the login takes the profile from
			// platform.getDb rather than from this map.
			msg.obj = new Object[] { platform.getName(), data };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Only the exception's simple class name is kept, and the handler uses it to choose
			// the toast text.
			expName = t.getClass().getSimpleName();
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	/**
	 * Created by the default constructor while the activity is constructed, so it handles messages
	 * on the main thread, where the toasts, the dialog and the activity starts belong.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// These are independent if checks and each message matches one code. The auth-complete
			// branch leaves the progress dialog showing until the server login posts its own code,
			// and that branch cancels it.
			if (msg.what == LoginSuccessToMain) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				intent = new Intent(CMainWXLogin.this, CMainBottomActivity.class);
				setResult(GO_TO_MAIN_ACTIVITY, intent);
				startActivity(intent);
				CMainWXLogin.this.finish();
			}
			if (msg.what == LoginSuccessToChooseSch) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				intent = new Intent(CMainWXLogin.this, X_ChooseSch.class);
				setResult(GO_TO_CHOOSE_SCHOOL, intent);
				startActivity(intent);
				CMainWXLogin.this.finish();
			}
			if (msg.what == LoginFail) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, strErrorCode, Toast.LENGTH_LONG).show();
			}
			if (msg.what == BindPhone) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				intent = new Intent(context, CBindPhoneActivity.class);
				intent.putExtra("changePhone", false);
				startActivity(intent);
				CMainWXLogin.this.finish();
			}

			if (msg.what == MSG_AUTH_COMPLETE) {
				Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
				Object[] objs = (Object[]) msg.obj;
				platformString = (String) objs[0];
				thirdLoginHandler();
			} else if (msg.what == MSG_AUTH_CANCEL) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				Toast.makeText(context, "取消登录", Toast.LENGTH_LONG).show();
			} else if (msg.what == MSG_AUTH_ERROR) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// These exception names get a hint to start the WeChat client; any other error
				// shows a plain failure message.
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)
						|| "WechatFavoriteNotSupportedException".equals(expName)) {
					Toast.makeText(context, "登录失败/请启动微信客户端",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * A null platform is skipped silently. The listener is set before showUser so the profile
	 * outcome arrives at this activity's onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			// 获取用户资料
			plat.showUser(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_wechat_login:
			// A new dialog is made on each tap and kept in the field, so whichever handler branch
			// ends the flow can cancel it.
			progressDialog = new ProgressDialog(context);
			CommanUtil.progressDialogShow(progressDialog, "正在跳转");
			// 点击微信登录
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.iv_xzbbm_login:
			// The app's own login replaces this screen, because the activity finishes right after
			// starting it.
			intent = new Intent(this, X_LoginActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
	}

}
