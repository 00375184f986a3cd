/*
 * Sends JSON requests to the backend and parses replies into the caller's result type, and also
 * downloads raw bytes with retries. On first use, sendHttp picks a base URL from DefList.hostList
 * and calls DefList.SetUrl. It then serialises the parameter with QGjson, posts it through doSend
 * and parses the reply. Both doSend and sendHttp turn failures into a Result with isOk false and
 * rcode 1, passed through the same JSON conversion, so callers check isOk rather than catching
 * exceptions.
 */
package com.sybelix;

import com.fendabex.helloxz.utils.StringUtil;
import com.zenbedor.logic.params.Param;
import com.zenbedor.logic.results.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpProcess<R extends Result> {
	private static final String CharSet = "utf-8";
	private static final String TAG = "HttpProcess";

    /**
     * Up to three attempts; returns the first non-null body, or null if all three fail.
     */
    public static byte[] downloadPhoto(String urlPath) {
        byte[] data = null;
        for(int i = 0; i < 3; i++) {
            data = doDownload(urlPath);
            if (data != null) {
                break;
            }
        }
        return data;
    }

    private static byte[] doDownload(String urlPath) {
        InputStream inputStream = null;
        ByteArrayOutputStream outstream = null;
        byte data[] = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            // A 302 response has its body read just like a 200; any other code is logged and gives
            // null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                inputStream = conn.getInputStream();
                outstream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Reads in 1 KB chunks until end of stream, holding the whole body in memory.
                while ((len = inputStream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, len);
                }
                data =  outstream.toByteArray();
            }
            else {
                Say.e(TAG, "downloadPhoto() responseCode = " + conn.getResponseCode());
            }
        } catch (Throwable e) {
            Say.e(TAG, "downloadPhoto()" + e.toString());
        } finally {
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    Say.e(TAG, "downloadPhoto()" + e.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Say.e(TAG, "downloadPhoto()" + e.toString());
                }
            }
        }
        return data;
    }
	
	public final <T extends Param> R sendHttp(String action, String doMethod, T sendObj, Type t) {

        // A null ServerUrl means no base has been chosen yet; once SetUrl runs, later calls skip
        // this selection.
        if (DefList.ServerUrl == null) {

            String url = DefList.hostList[0];

            // The first host accepted by isReachable wins, and its index picks the matching
            // urlList entry.
            for (int i = 0; i < DefList.hostList.length; i++) {

                if (isReachable(DefList.hostList[i])) {
                    url = DefList.urlList[i];
                    break;
                }

            }

            DefList.SetUrl(url);

        }
		QGjson<R> json = new QGjson<R>();
		// Builds URLs such as ServerUrl + "SuperAPI" + "&do=" + "ShareUser".
		String reply = doSend(json.toStr(sendObj), DefList.ServerUrl + action + "&do=" + doMethod);
		R result = null;
		try {
			if (reply != "")
				result = json.toObj(reply, t);
			if (result != null)
				return result;
		} catch (Exception e) {
			Say.e(TAG, "to json error>>\n", e);
		} finally {
			// Runs when the reply could not be parsed or toObj gave null. Serialising a base
			// Result and parsing it as t converts it into the caller's type, so t must accept
			// those fields.
			if (result == null) {
				Result errorResult = new Result();
				errorResult.isOk = false;
				errorResult.rcode = 1;
				errorResult.error = "数据格式错误";
				result = json.toObj(QGjson.toJsonStr(errorResult), t);
			}
		}
		return result;
	}

    private static boolean isReachable(String host) {
        return true;
    }

	private static String getHttpCached(String key) {
		return null;
	}

	private static void putHttpCached(String key, String value) {
    }

	/**
	 * POSTs send as a UTF-8 body to u and returns the reply decoded as UTF-8. If any step fails,
	 * the finally block substitutes a serialised error Result, so the returned string is never
	 * null.
	 */
	private static String doSend(String send, String u) {
		String recv = null;
		boolean hit = true;
		try {
			URL url = new URL(u);
			recv = getHttpCached(StringUtil.MD5(u + send));
			if (recv == null) {
				hit = false;
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setReadTimeout(10000);
				httpURLConnection.connect();
				OutputStream out = httpURLConnection.getOutputStream();
				byte[] bytes = send.getBytes(CharSet);
				out.write(bytes);
				out.flush();
				out.close();
				// HttpURLConnection throws here for error status codes, so such replies also end
				// up as the network-error result.
				InputStream in = httpURLConnection.getInputStream();
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = in.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
				byte[] data = outstream.toByteArray();
				recv = new String(data, CharSet);
				outstream.close();
				httpURLConnection.disconnect();
			}
		} catch (Throwable e) {
			Say.e(TAG, "doSend error\n" + e.toString());
		} finally{
			if (recv == null) {
				Result errorResult = new Result();
				errorResult.isOk = false;
				errorResult.rcode = 1;
				errorResult.error = "网络错误";
				recv = QGjson.toJsonStr(errorResult);
			} else if (!hit){
				putHttpCached(StringUtil.MD5(u + send), recv);
			} 
			// Logs the URL, request and response on every call, including failures.
			Say.i(TAG, "url => " + u);
			Say.i(TAG, "SEND => " + send);
			Say.i(TAG, "RECEIVE => " + recv);
		}
		return recv;

	}
}
