/*
 * Shows msg as a toast in context c for the given duration.
 */
package cn.zenbedor.adapter;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context c, String msg, int duration) {
		Toast.makeText(c, msg, duration).show();
	}
}
