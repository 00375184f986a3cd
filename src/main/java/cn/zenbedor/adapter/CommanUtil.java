package cn.zenbedor.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.Text;
import com.google.gson.Gson;
import com.sybelix.Say;
import com.sybelix.UserConfig;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: checks of input, the stored login and the app's folders.
 */
public class CommanUtil {
	private static final String TAG = "CommanUtil";

	/**
	 * 头像文件夹
	 */
	public static String headSavePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/image/heads/";
	/**
	 * 用户二维码文件夹
	 */
	public static String userQRfolder = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/image/qrcode/";
	/**
	 * 下载的更新包
	 */
	public static String saveApkName = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/apk/zenbedor.apk";

	public static void progressDialogShow(ProgressDialog pd, String msg) {
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * 保存登录信息: the keys the splash reads back (mine as JSON, xztoken, ucode, ccode, userId).
	 */
	public static void localStore(SharedPreferences.Editor editor) {
		editor.putString("mine", new Gson().toJson(UserConfig.mine));
		editor.putString("xztoken", UserConfig.xztoken);
		editor.putInt("ucode", UserConfig.ucode);
		editor.putInt("ccode", UserConfig.ccode);
		editor.putInt("userId", UserConfig.mine.userid);
		editor.commit();
	}

	public static boolean checkMobileNumber(String s) {
		return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
	}

	/**
	 * Tells the user itself what is wrong with the number.
	 */
	public static boolean checkPhoneNum(String phone, Context ctx) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(ctx, "手机号码不能为空", Toast.LENGTH_SHORT);
			return false;
		}
		if (!checkMobileNumber(phone)) {
			ToastUtil.showToast(ctx, "请输入正确的手机号码", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	public static boolean checkEmail(String s) {
		return Text.isEmail(s);
	}

	/**
	 * 0 when the length is outside 6..20, 1 otherwise.
	 */
	public static int checkPassword(String s) {
		if (s == null || s.length() < 6 || s.length() > 20) {
			return 0;
		}
		return 1;
	}

	public static boolean isStringEmpty(String s) {
		return Text.isEmpty(s);
	}

	public static boolean isWifi(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True until the guide has marked "isFirstUse" false in the "xzbbm" preferences.
	 */
	public static boolean isFirstUse(Context c) {
		return c.getSharedPreferences("xzbbm", Context.MODE_PRIVATE).getBoolean("isFirstUse", true);
	}

	/**
	 * Callers pass 1.
	 */
	public static boolean isFileExist(String path, int x) {
		return new File(path).exists();
	}

	public static String getVerName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Say.e(TAG, e);
			return "";
		}
	}

	/**
	 * Saves url in the background to FileUtil.getFilePath(url, folder).
	 */
	public static void downloadImage(String url, String folder) {
		new File(folder).mkdirs();
		FileUtil.downloadFile2(url, FileUtil.getFilePath(url, folder));
	}

	/**
	 * Shows the stored search school and college and puts the stored codes in UserConfig.
	 */
	public static void getSearchSchool(TextView school, TextView college, SharedPreferences sp) {
		UserConfig.searchSchoolName = sp.getString("searchSchoolName", null);
		UserConfig.searchCollegeName = sp.getString("searchCollegeName", null);
		UserConfig.search_ucode = sp.getInt("search_ucode", 0);
		UserConfig.search_ccode = sp.getInt("search_ccode", 0);
		if (UserConfig.searchSchoolName != null) {
			school.setText(UserConfig.searchSchoolName);
		}
		if (UserConfig.searchCollegeName != null) {
			college.setText(UserConfig.searchCollegeName);
		}
	}
}
