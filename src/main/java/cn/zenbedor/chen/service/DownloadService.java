/*
 * A client binds, gives its callback through addCallback and then calls start, which runs
 * downloadApk on a new thread. The file is streamed from the stored URL in 1024-byte reads. A
 * failure deletes the file, sets canceled and stops the service without calling back, so
 * isCanceled is the client's only sign of it. Success calls back and stops on the main thread.
 */
package cn.zenbedor.chen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.zenbedor.adapter.CommanUtil;

import com.sybelix.Say;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk ("apk_url" in the "xzbbm" preferences) to CommanUtil.saveApkName and
 * then tells the bound screen "finish" on the main thread.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";

	private DownloadBinder binder = new DownloadBinder();
	private NotificationUpdateActivity.ICallbackResult callback;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the download broke off; the screens then stop the service.
	 */
	private volatile boolean canceled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		public void addCallback(NotificationUpdateActivity.ICallbackResult cb) {
			callback = cb;
		}

		public void start() {
			// Reset here so that a fresh start after a failed run is not reported as canceled.
			canceled = false;
			new Thread() {
				@Override
				public void run() {
					downloadApk();
				}
			}.start();
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	private void downloadApk() {
		String apkUrl = getSharedPreferences("xzbbm", MODE_PRIVATE).getString("apk_url", "");
		File file = new File(CommanUtil.saveApkName);
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			// Any status other than 200 leaves ok false, so the file is deleted below.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				ok = true;
			} else {
				Say.e(TAG, "apk download responseCode = " + conn.getResponseCode());
			}
		} catch (IOException e) {
			Say.e(TAG, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Say.e(TAG, e);
				// A failed close may leave the file incomplete, so the run counts as failed.
				ok = false;
			}
		}
		if (!ok) {
			// An incomplete file is not kept.
			file.delete();
			canceled = true;
			stopSelf();
			return;
		}
		// The "update" flag is cleared only after a complete download.
		getSharedPreferences("xzbbm", MODE_PRIVATE).edit().putBoolean("update", false).commit();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// callback is still null when no client registered, and the service then just
				// stops.
				if (callback != null) {
					callback.OnBackResult("finish");
				}
				stopSelf();
			}
		});
	}
}
