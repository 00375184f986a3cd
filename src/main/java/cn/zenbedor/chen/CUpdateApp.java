/*
 * Shows the pending update's version, size and tips from the "xzbbm" preferences, and lets the
 * user download or install the APK stored at CommanUtil.saveApkName. A button press either starts
 * a download through DownloadService, after a confirm dialog when not on wifi, or, when the file
 * already exists, checks its size and signature and launches the system installer. Each download
 * path builds a ServiceConnection that registers callback with the binder and starts it; callback
 * closes this screen on "finish". The flags notStopped and update guard every service start, and
 * onDestroy unbinds and stops a cancelled service.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.chen.service.DownloadService;
import cn.zenbedor.chen.service.NotificationUpdateActivity;

import com.sybelix.Say;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class CUpdateApp extends Activity {
	// SharedPreferences的简称
		private SharedPreferences sharedPreferences;
		// 在创建确认信息的界面时的上下文
		private Context context;

		// 如果确认信息成功，则这个值会发生改变
		private boolean update = false;

		// 判断这个activity是否销毁，在onStop中置为false，在onStart中置回true
		private boolean notStopped = true;

		// 判断当前是否是wifi状态下
		private boolean isWifi = false;

		/**
		 * 这个是下载服务的测试连接对象
		 */
		private ServiceConnection conn;

		/**
		 * Fixed path shared with installApk; init and each button press test whether it exists to
		 * choose between installing and downloading.
		 */
		private File file=new File(CommanUtil.saveApkName);
		/**
		 * Set true in onServiceConnected and false in onServiceDisconnected; onDestroy unbinds
		 * only while it is true.
		 */
		private boolean isBinded;
		
		// 下载服务的Binder
		private DownloadService.DownloadBinder binder;
		private ImageView ivBack;
		private TextView tvNewVersion,tvUpdateSize,tvUpdateTips;
		private Button btUpdate;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.c_update_app);
			init();
		}

		@Override
		protected void onResume() {
			super.onResume();

			System.out.println("onresume");
		}

		/**
		 * Restarts and rebinds the download service when the screen gets a new intent, under the
		 * same notStopped && update guard as a first download.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// 进行判断，判断activity是否销毁
			if (notStopped && update) {
				// Uses the ServiceConnection stored in conn by the last startDownLoadApk call, so
				// the new binding also registers callback and calls start again.
				final Intent it = new Intent(context,
						DownloadService.class);
				startService(it);
				bindService(it, conn, Context.BIND_AUTO_CREATE);
			}
			System.out.println("onNewIntent");

		}

		@Override
		protected void onStart() {
			super.onStart();
			notStopped = true;
		}

		@Override
		protected void onPause() {
			super.onPause();
			System.out.println("onPause");
		}

		@Override
		protected void onStop() {
			super.onStop();
			// Set back to true in onStart. While the screen is stopped, the notStopped && update
			// guards start and bind no service.
			notStopped = false;
			System.out.println("onStop");
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// 解绑服务，防止服务泄露
			if (isBinded) {
				System.out.println("unbindservice");
				unbindService(conn);
			}
			// 在activity销毁的时候，如果下载已取消则停止服务
			if (binder != null) {
				// The service is stopped only when the binder reports the download as cancelled;
				// because startService was called as well as bindService, a running download keeps
				// the service alive after this screen is destroyed.
				if (binder.isCanceled()) {
					System.out.println(" onDestroy  stopservice");
					final Intent it = new Intent(this,
							DownloadService.class);
					stopService(it);
				}
			}
		}

		/**
		 * 初始化部分，对部分重要的变量进行初始化操作
		 */
		private void init() {
			context = this;
			// Read once here and not refreshed, so a network change after the screen opens does
			// not change whether the confirm dialog appears.
			isWifi = CommanUtil.isWifi(context);
			// 获取SharedPreferences中的存储值
			sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
			
			ivBack=(ImageView)findViewById(R.id.iv_back);
			// 初始化页面操作
			tvNewVersion= (TextView) findViewById(R.id.tv_update_version);
			tvUpdateSize= (TextView) findViewById(R.id.tv_update_size);
			tvUpdateTips= (TextView) findViewById(R.id.tv_update_tips);
			btUpdate= (Button) findViewById(R.id.bt_update);
			
			// Defaults are shown when the server values were never stored; for example a stored
			// size of 12.3f shows "12.3M", and none stored shows "6.5M".
			tvNewVersion.setText(sharedPreferences.getString("current_version", "暂无"));
			tvUpdateSize.setText(sharedPreferences.getFloat("large_of_apk", 6.5f)+"M");
			tvUpdateTips.setText(sharedPreferences.getString("updatetips", "暂无"));
			
			
			if (file.exists()) {
				// 如果apk文件已经下载过了，那么就提示用户下载完毕，立即安装
				ToastUtil.showToast(context, "更新包已下载完毕，可以立即安装", Toast.LENGTH_SHORT);
				btUpdate.setText("立即安装");
			}
			ivBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-read from preferences on every press, so the true value installApk leaves
					// in the field does not carry over to the next press.
					update = sharedPreferences.getBoolean("update", false);
					Say.e("update的数值", update + "");
					// 如果update为true，那么直接下载更新，否则根据文件是否存在决定下载或安装
					if (!update) {
						// 判断文件是否存在
						
						if (!file.exists()) {
							// 如果文件不存在，那么就开始下载文件
							update = true;
							// The flag is raised before the call because startDownLoadApk starts
							// the service only when notStopped && update.
							startDownLoadApk();
							
						}else{
							// 如果文件已经存在了，那么直接进行安装
							float size = sharedPreferences.getFloat(
									"large_of_apk", 0f);
							// The default 0f makes a missing stored size pass the size test in
							// installApk for any file length.
							installApk(size);
						}
					} else {
						startDownLoadApk();
					}
				}
			});
		}

		/**
		 * 进行apk的安装
		 * 
		 * @param size
		 *            一定的大小,这个应该是从服务器上获得的apk的大小的
		 */
		private void installApk(float size) {
			// 这个值用于字节到MB的换算
			final float MB = 1048576;

			// 获得apk的绝对路径
			File apkfile = new File(CommanUtil.saveApkName);
			// 判断这个apk包是否存在
			if (!apkfile.exists()) {
				ToastUtil.showToast(context, "apk安装包不存在", Toast.LENGTH_SHORT);
				return;
			}
			// 根据本地的大小去判断比率，并核对安装包的签名与包名
			if (apkfile.length() / MB >= size
					&& hasSameSignatureAsApp(apkfile)) {
				// Reached only when the file's length in MB is at least size and the signature
				// check passes; for size 6.5 the file needs at least 6.5 × 1048576 = 6815744
				// bytes.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				context.startActivity(i);
				// 安装界面启动后关闭当前界面
				callback.OnBackResult("finish");
				return;
			} else {
				// 否则提示安装包不完整，需要再次下载一次
				ToastUtil
						.showToast(context, "安装包不完整，请重新下载", Toast.LENGTH_SHORT);
				if (apkfile.exists()) {
					// The file is removed so that the next press with the stored flag false finds
					// no file and downloads again instead of retrying the install.
					apkfile.delete();
				}
				update = true;
				btUpdate.setText("立即更新");
				
			}
		}

		/**
		 * 判断apk包的包名和签名是否与当前应用一致
		 */
		private boolean hasSameSignatureAsApp(File apkfile) {
			try {
				// Returns true only when the archive can be parsed, carries at least one
				// signature, has this app's package name, and its signatures equal the installed
				// app's as sets, which ignores order and duplicates.
				PackageManager pm = context.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(
						apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null
						|| archive.signatures.length == 0
						|| !getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				return installed.signatures != null
						&& new HashSet<Object>(Arrays.asList(archive.signatures))
								.equals(new HashSet<Object>(Arrays.asList(installed.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				// Thrown by getPackageInfo when the package is not found; this is treated as a
				// mismatch.
				return false;
			}
		}

		/**
		 * 进行apk的下载，并提示用户
		 */
		private void startDownLoadApk() {
			// 直接将apk进行下载操作
			// 进行判断，判断该wifi是否处于wifi状态，如果是，那么就直接下载，不是则提示用户
			if (!isWifi) {
				// 使用一个Dialog提示用户

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Shown only off wifi; the download starts from the positive button, and the
				// negative button does nothing.
				builder.setTitle("您当前处于 移动数据 状态下");
				builder.setMessage("是否下载更新?");
				builder.setPositiveButton("下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// 进行判断，判断activity是否销毁
								if (notStopped && update) {
									// 进行服务的连接,开启服务
									conn = new ServiceConnection() {

										@Override
										public void onServiceDisconnected(ComponentName name) {
											isBinded = false;

										}

										@Override
										public void onServiceConnected(ComponentName name, IBinder service) {

											// The cast assumes DownloadService hands back a
											// DownloadBinder; callback is registered before start
											// so the service can report back through OnBackResult.
											binder = (DownloadService.DownloadBinder) service;
											// 这句话应该是没有用的，只是为了测试
											System.out.println("服务启动!!!");
											Say.e("CWelcomeActivity", "开始下载APK");
											isBinded = true;
											binder.addCallback(callback);
											binder.start();
										}
									};
									ToastUtil.showToast(context, "开始后台省流量下载",
											Toast.LENGTH_SHORT);
									final Intent it = new Intent(context,
											DownloadService.class);
									startService(it);
									bindService(it, conn,
											Context.BIND_AUTO_CREATE);
								}
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			} else {
				// 进行判断，判断activity是否销毁
				if (notStopped && update) {
					// 进行服务的连接,开启服务
					conn = new ServiceConnection() {

						@Override
						public void onServiceDisconnected(ComponentName name) {
							isBinded = false;

						}

						@Override
						public void onServiceConnected(ComponentName name, IBinder service) {

							binder = (DownloadService.DownloadBinder) service;
							// 这句话应该是没有用的，只是为了测试
							System.out.println("服务启动!!!");
							Say.e("CUpdateApp", "开始下载APK");
							isBinded = true;
							binder.addCallback(callback);
							binder.start();
						}
					};
					ToastUtil.showToast(context, "开始后台下载", Toast.LENGTH_SHORT);
					final Intent it = new Intent(context,
							DownloadService.class);
					startService(it);
					bindService(it, conn, Context.BIND_AUTO_CREATE);
				}
			}

		}
		/**
		 * Shared by installApk, which calls it directly, and by the binder after addCallback; only
		 * the result "finish" closes the screen, and any other result is ignored.
		 */
		private NotificationUpdateActivity.ICallbackResult callback = new NotificationUpdateActivity.ICallbackResult() {
			@Override
			public void OnBackResult(Object result) {
				// 收到"finish"时关闭当前界面
				if ("finish".equals(result)) {
					finish();
				}
			}
		};
}
