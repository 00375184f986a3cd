/*
 * Splash screen that waits 1500 ms and then routes the user from stored login state. After the
 * delay, initData loads the token, school codes and cached user JSON from the "xzbbm" preferences
 * into UserConfig. With no token it routes at once; otherwise it refreshes home-page info, asks
 * the server whether a newer APK exists and downloads the head and QR images. The update reply
 * comes back through mHandler, which saves the update data, may start DownloadService on Wi-Fi,
 * and then routes through judgeJump. A failed update check goes straight to CMainBottomActivity
 * with a toast.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.chen.service.DownloadService;
import cn.zenbedor.chen.service.NotificationUpdateActivity;
import cn.zenbedor.lailo.X_ChooseSch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fendabex.helloxz.utils.FileUtil;
import com.sybelix.DefList;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.HomePageInfo;
import com.zenbedor.logic.model.User;
import com.zenbedor.logic.params.GetMyHomePageInfoParam;
import com.zenbedor.logic.params.UpdateApkParam;
import com.zenbedor.logic.results.GetMyHomePageInfoResult;
import com.zenbedor.logic.results.UpdateApkResult;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;

public class CWelcomeActivity extends Activity{

	/**
	 * Set only in onServiceConnected; onDestroy reads it to decide whether to stop the download
	 * service.
	 */
	private DownloadService.DownloadBinder binder;
	private static final String TAG = "CWelcomeActivity";

	private Context context = null;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	private Intent intent;
	/**
	 * Loaded in initData; together with ccode and ucode these decide the target screen in
	 * judgeJump.
	 */
	private String xztoken;
	private int ccode, ucode;

	private HomePageInfo homePageInfo;
	private ZenbedorLogic logic;
	/**
	 * Message codes handled by mHandler; GOTO_MAIN_ACTIVITY is posted from onCreate, the other two
	 * from the isUpdate callback.
	 */
	private static final int GOTO_MAIN_ACTIVITY = 0;
	private static final int IS_UPDATE = 2;
	private static final int ON_COMPLETE = 3;
	private static final int GET_DATA_FAIL = 1;
	private String errorString;
	private String head_url;

	private String apk_url;
	private String updatetips;
	private float large_of_apk;
	private String current_version;
	private int userId;

	private boolean isWifi = false;
	/**
	 * 是否更新
	 */
	private boolean update = false;
	/**
	 * Cleared in onStop so that a late update reply no longer starts a download once the screen is
	 * hidden.
	 */
	private boolean notStopped = true;
	private double latitude = 0.0;
	private double longitude = 0.0;

	// 回调函数
	private NotificationUpdateActivity.ICallbackResult callback = new NotificationUpdateActivity.ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {
			// DownloadService reports back through this callback; only the string "finish" closes
			// the activity.
			if ("finish".equals(result)){
				finish();
			}
		}
	};

	/**
	 * 绑定服务回调
	 */
	private ServiceConnection conn;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the network callbacks post here instead of starting
			// activities themselves.
			switch (msg.what) {
				// The delayed message posted in onCreate.
				case GOTO_MAIN_ACTIVITY :
					initData();
					break;
				// Even when the update check fails, the user still reaches the main screen;
				// errorString is set just before this message is sent.
				case GET_DATA_FAIL :
					intent = new Intent(context, CMainBottomActivity.class);
					startActivity(intent);
					CWelcomeActivity.this.finish();
					Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
					break;
				case IS_UPDATE :
					// 判断是下载
					if (update) {
						// 保存更新信息
						editor.putString("apk_url",apk_url);
						editor.putString("updatetips",updatetips);
						editor.putFloat("large_of_apk",large_of_apk);
						editor.putString("current_version",current_version);
						editor.commit();
						// 下载
						if (isWifi && notStopped && update) {
							// The connection is built only when a download is due, so conn stays
							// null until then.
							conn= new ServiceConnection() {
								@Override
								public void onServiceDisconnected(
										ComponentName name) {
									isBinded = false;
								}

								@Override
								public void onServiceConnected(
										ComponentName name, IBinder service) {
									binder = (DownloadService.DownloadBinder) service;
									System.out.println("服务启动!!!");
									Say.e(TAG,"开始下载APK");
									isBinded = true;
									binder.addCallback(callback);
									binder.start();
								}
							};
							// The service is started before it is bound, so it keeps running after
							// unbindService in onDestroy.
							Intent it = new Intent(CWelcomeActivity.this,DownloadService.class);
							startService(it);
							bindService(it, conn, Context.BIND_AUTO_CREATE);
						}
					}
					// Routing happens whether or not a download started; the callback can finish
					// this activity later.
					judgeJump();
					break;
			}
		}
	};

	private boolean isDownHead = false;
	/**
	 * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only when it is
	 * set.
	 */
	private boolean isBinded;
	private int savedUserId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences=getSharedPreferences("xzbbm",MODE_PRIVATE);
		// -1 marks no stored user, and then push registration is skipped.
		savedUserId=sharedPreferences.getInt("userId",-1);
		if (-1!=savedUserId){
			// The push account is the numeric userId turned into a string.
			XGPushManager.registerPush(this,savedUserId+"");
		}
		Say.i("XGPushManager,user_id",savedUserId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.c_welcome_activity);
		this.context = this;
		// Wi-Fi is checked once here; later network changes do not affect the download decision.
		isWifi= CommanUtil.isWifi(context);
		// Shows the splash for 1500 ms before routing.
		mHandler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 1500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onresume");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the same conditions as the IS_UPDATE branch and rebinds with the connection saved
		// there.
		if (notStopped && update && isWifi) {
			Intent it = new Intent(CWelcomeActivity.this,DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
		System.out.println("onNewIntent");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// notStopped is never set back to true, so once stopped this instance will not start a
		// download.
		notStopped = false;
		System.out.println("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped only when the binder reports the download as canceled; otherwise
		// it keeps running after this screen closes.
		if (isBinded) {
			System.out.println("unbindservice");
			unbindService(conn);
		}
		if(binder!=null){
			if(binder.isCanceled()){
				System.out.println(" onDestroy  stopservice");
				Intent it = new Intent(CWelcomeActivity.this,DownloadService.class);
				stopService(it);
			}
		}
	}

	/**
	 * 判断跳转
	 */
	private void judgeJump() {
		//判断是否登录  学校  详细住址条件不满足
		if(TextUtils.isEmpty(xztoken) || ccode==0 || ucode==0){

		}else {
			// Reached only with a token and both codes non-zero. Example: token "abc", ccode 5,
			// ucode 0 skips this and goes to school selection below.
			Say.e(TAG,xztoken);
			// 已经登录跳转首页
			intent = new Intent(context, CMainBottomActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// 判断条件是否满足选择学校跳转
		if (!TextUtils.isEmpty(xztoken)){
			// 选择学校页面
			intent = new Intent(context, X_ChooseSch.class);
			// A token without both codes means the user still has to choose a school.
			startActivity(intent);
			finish();
			return;
		}
		//  判断第一次使用
		if (CommanUtil.isFirstUse(context)) {
			// 引导页
			intent = new Intent(context, CGuideActivity.class);
			// First launch without a token shows the guide before the login page.
			startActivity(intent);
			finish();
			return;
		}

		//登录
		if (TextUtils.isEmpty(xztoken)){
			// 登录页面
			intent=new Intent(context, CMainWXLogin.class);
			// Every non-empty token has returned above, so this check always passes here and the
			// login page is the fallback.
			startActivity(intent);
			finish();
			return;
		}

	}



	/**
	 * 下载头像和二维码
	 *
	 * @return void
	 */
	private void downloadImage() {
		// The QR image URL is built from the server base and userId, which initData must set
		// before this runs.
		String userQRcodeUrl = DefList.ServerUrl + "SuperAPI&do=OutputQr&type=user&param="+userId;
		String userQRcode=FileUtil.getFilePath(userQRcodeUrl,CommanUtil.userQRfolder);
		String userHead=FileUtil.getFilePath(head_url, CommanUtil.headSavePath);
		Log.e(TAG,"userHead="+userHead);
		Log.e(TAG,"userQRcode="+userQRcode);
		// The local paths are stored before the downloads begin, so readers may find a path whose
		// file is not written yet.
		editor.putString("userQRcode",userQRcode);
		editor.putString("userHead",userHead);
		editor.commit();
		CommanUtil.downloadImage(userQRcodeUrl,CommanUtil.userQRfolder);
		CommanUtil.downloadImage(head_url, CommanUtil.headSavePath);
	}

	private void isUpdate() {
		// The value from getVerName is what the server compares against its latest release.
		String currentVersionCode= CommanUtil.getVerName(context);
		UpdateApkParam param= new UpdateApkParam ();
		param.versionCode=currentVersionCode;
		logic.UpdateByVersion(param, new LogicHandler<UpdateApkResult>() {
			@Override
			public void onResult(UpdateApkResult result) {
				// On success the reply's fields are copied into this activity and then handled on
				// the main thread through IS_UPDATE.
				if(result.isOk){
					// 是否更新
					update = result.isupdate;
					// The update flag is stored, unlike the other fields, before the handler runs.
					editor.putBoolean("update",update);
					editor.commit();

					apk_url=result.apk_url;
					updatetips=result.updatetips;
					large_of_apk=result.large_of_apk;
					current_version=result.current_version;
					mHandler.sendEmptyMessage(IS_UPDATE);
				}else{
					errorString = result.error;
					mHandler.sendEmptyMessage(GET_DATA_FAIL);
				}
			}
		});
	}

	private void initData() {
		// Runs from the delayed message, so editor and logic exist before any network callback
		// uses them.
		logic = ZenbedorLogicImpl.GetInstance();
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		ccode = sharedPreferences.getInt("ccode", 0);
		ucode = sharedPreferences.getInt("ucode", 0);
		xztoken= sharedPreferences.getString("xztoken", "");
		head_url = sharedPreferences.getString("usericon", "");
		Gson gs = new GsonBuilder().create();

		Type user_t = new TypeToken<User>() {}.getType();
		// The cached user JSON becomes UserConfig.mine, and userId is read from it below.
		UserConfig.mine = gs.fromJson(sharedPreferences.getString("mine", ""), user_t);
		UserConfig.ccode = ccode;
		UserConfig.ucode = ucode;
		Say.e(TAG,"head_url="+head_url);
		UserConfig.xztoken =xztoken;
		// Without a token there is no server call; routing happens at once.
		if(TextUtils.isEmpty(xztoken)){
			editor.putBoolean("isLogin", false);
			editor.commit();
			judgeJump();
		}else{
			userId=UserConfig.mine.userid;
			editor.putBoolean("isLogin", true);
			editor.commit();
			// The three requests run independently, and only the update check decides when this
			// screen leaves.
			GetMyHomePageInfo();//更新用户信息
			//是否需要更新
			isUpdate();
			//下载用户者头像 和二维码
			downloadImage();
		}

	}

	/**
	 * 获取首页信息
	 */
	private void GetMyHomePageInfo() {
		// The request is sent with a default parameter object.
		GetMyHomePageInfoParam par = new GetMyHomePageInfoParam();
		logic.GetMyHomePageInfo(par, new LogicHandler<GetMyHomePageInfoResult>() {
			@Override
			public void onResult(GetMyHomePageInfoResult result) {
				// A failed result is ignored, leaving the stored icon and paths unchanged.
				if(result.isOk){
					homePageInfo=result.homePageInfo;
					head_url = sharedPreferences.getString("usericon", "");
					// The stored icon is kept only when it is non-empty and equals the server
					// image. Otherwise the new URL and its local path are stored and the head
					// image is downloaded.
					if (!head_url.equals("") && head_url.equals(homePageInfo.userImage)){
						editor.putBoolean("isDownHead", false);
						isDownHead =false;
					}else {
						editor.putString("usericon", homePageInfo.userImage);
						head_url = homePageInfo.userImage;
						isDownHead =true;
						editor.putString("userHead", FileUtil.getFilePath(head_url, CommanUtil.headSavePath));
						CommanUtil.downloadImage(head_url, CommanUtil.headSavePath);
					}
					editor.commit();
				}
			}
		});
	}

}
