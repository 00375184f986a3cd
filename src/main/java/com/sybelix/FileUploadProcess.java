/*
 * One shared instance, got through getInstance, holds the listener. uploadFile reads the listener
 * once at its start, so a listener set during an upload only hears later uploads. uploadFile runs
 * the whole request on the calling thread: it writes each form field, then the file part in
 * 4096-byte chunks, then the closing boundary. It then reads the reply from the input or error
 * stream. Every exception ends in onUploadDone with code 0 and a JSON failure result.
 */
package com.sybelix;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import com.zenbedor.logic.results.Result;

/**
 * Uploads one file as multipart/form-data and reports its progress to the listener.
 */
public class FileUploadProcess {
	private static final String TAG = "FileUploadProcess";
	private static final String LINE_END = "\r\n";
	private static FileUploadProcess instance;
	private OnUploadProcessListener onUploadProcessListener;

	public interface OnUploadProcessListener {
		void onUploadProcess(int uploadSize);

		void onUploadDone(int responseCode, String message);

		void initUpload(int fileSize);
	}

	public static synchronized FileUploadProcess getInstance() {
		if (instance == null) {
			instance = new FileUploadProcess();
		}
		return instance;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * Sends params as form fields and the file under fileKey. The listener hears the size, the
	 * bytes sent and, at the end, the response code with the body (0 and an error reply when it failed).
	 */
	public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> params) {
		OnUploadProcessListener listener = onUploadProcessListener;
		File file = new File(filePath);
		// A random UUID used as the boundary makes a clash with the file's bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		try {
			// The query may carry JSON: characters a URL cannot hold are quoted.
			URL u = new URL(requestURL);
			// The URL is rebuilt through URI's multi-argument constructor, which quotes illegal
			// characters; toASCIIString also encodes non-ASCII ones, and any fragment is dropped.
			URL url = new URL(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null)
					.toASCIIString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each field is written as a boundary line, a disposition header, a blank line
					// and the value, all encoded as UTF-8.
					out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey() + "\""
							+ LINE_END + LINE_END + e.getValue() + LINE_END).getBytes("utf-8"));
				}
			}
			out.write(("--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"" + LINE_END + "Content-Type: application/octet-stream" + LINE_END + LINE_END)
					.getBytes("utf-8"));
			if (listener != null) {
				// The size is cast to int, so it is right only for files under 2 GB.
				listener.initUpload((int) file.length());
			}
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len, sent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				if (listener != null) {
					// sent is the running total, so a 10000-byte file reports 4096, 8192 and then
					// 10000.
					listener.onUploadProcess(sent);
				}
			}
			in.close();
			// The CRLF ends the file's bytes, and the boundary with two trailing dashes closes the
			// body.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("utf-8"));
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// A status of 400 or more carries its body on the error stream, which can be null; the
			// loop then reads nothing and the reply is empty.
			InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while (body != null && (len = body.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			conn.disconnect();
			if (listener != null) {
				listener.onUploadDone(code, reply.toString("utf-8"));
			}
		} catch (Exception e) {
			Say.e(TAG, "uploadFile error", e);
			if (listener != null) {
				// Answered like HttpProcess answers a failed request.
				Result errorResult = new Result();
				errorResult.isOk = false;
				errorResult.rcode = 1;
				errorResult.error = "网络错误";
				listener.onUploadDone(0, QGjson.toJsonStr(errorResult));
			}
		}
	}
}
