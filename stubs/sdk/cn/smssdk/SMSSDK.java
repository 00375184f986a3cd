// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK. It is a stand-in, not the vendor's class:
// there is no SMS service here. getVerificationCode makes a code and delivers it where a person on
// this machine can read it: a log line (tag "SMSSDK") and the file named by the system property
// sms.code.file (default target/sms-code.txt). submitVerificationCode checks the code given against it.
// Both answer through every registered EventHandler.afterEvent, directly on the caller's thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

	private static final String TAG = "SMSSDK";

	/** The answer to getVerificationCode (the callers do not act on it). */
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	/** The answer to submitVerificationCode. */
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	/** Success. */
	public static final int RESULT_COMPLETE = -1;
	/** Failure; data is then a Throwable. */
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	/** Last code sent, by country + " " + phone. */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/** Nothing to set up here: the app key and secret are not used. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + " " + phone, code);
		Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
		File file = new File(System.getProperty("sms.code.file", "target/sms-code.txt"));
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			try {
				out.write(code + "\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		}
		answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		String sent = codes.get(country + " " + phone);
		if (sent != null && sent.equals(code)) {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("wrong verification code for +" + country + " " + phone));
		}
	}

	private static void answer(int event, int result, Object data) {
		for (EventHandler handler : handlers) {
			handler.afterEvent(event, result, data);
		}
	}
}
