package cn.zenbedor;

import java.io.File;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * The application: keeps itself and the "xzbbm" preferences where every part of the app reaches
 * them.
 */
public class App extends Application {
	public static App context;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		sharedPreferences = getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**
	 * 用system自带功能打开: views f with the app the system has for its type.
	 */
	public void Open(File f) {
		String name = f.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
