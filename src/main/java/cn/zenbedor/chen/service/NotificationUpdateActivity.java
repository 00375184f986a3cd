package cn.zenbedor.chen.service;

import android.app.Activity;

/**
 * Holds the callback through which DownloadService reports back to the screen that bound it.
 */
public class NotificationUpdateActivity extends Activity {

	public interface ICallbackResult {
		void OnBackResult(Object result);
	}
}
