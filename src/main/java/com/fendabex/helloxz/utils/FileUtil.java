/*
 * Static helpers that fetch remote files into a local folder and skip the network when the target
 * file already exists. downloadImg and downloadFile fetch through HttpProcess.downloadPhoto, while
 * downloadFile2 streams over HttpURLConnection on a new thread. getFilePath derives a local name
 * from the URL and is used by downloadFile and FileDownloadUtil. downloadImg instead names the
 * file after the URL's last path segment.
 */
package com.fendabex.helloxz.utils;

import com.sybelix.HttpProcess;
import com.sybelix.Say;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	private static final String TAG = FileUtil.class.getName();

	public FileUtil() {

	}

	/**
	 * Serves bytes from the cached file in folder, downloading and saving them when the file is
	 * absent. Returns null for a null, "null" or empty URL, or when the download returns null.
	 */
	public static byte[] downloadImg(String urlPath, String folder) {
		Say.i("downloadImg", "jump in");
		byte[] ret = null;
		if (null == urlPath || "null".equals(urlPath) || "".equals(urlPath)) {
			return ret;
		}
		// The name keeps its leading slash, so folder is joined without a separator.
		String fileName = urlPath.substring(urlPath.lastIndexOf("/"));
		File f = new File((folder + fileName));
		Say.i("down", f);
		if (!f.exists()) {
			Say.i("downloadImg", "不存在");
			try {
				ret = HttpProcess.downloadPhoto(urlPath);
				if (ret == null) {
					ret = null;
				} else {
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(ret);
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Say.i("downloadImg", "存在");
			try {
				FileInputStream fis = new FileInputStream(f);
				ret = new byte[fis.available()];
				fis.read(ret);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static void downloadFile(String url, String folder, CallBack callback) {
		String filePath = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			filePath = getFilePath(url, folder);
			file = new File(filePath);
			if (!file.exists()) {
				// A null buf makes write throw after the file is created; the catch then closes
				// and deletes it and reports failure with a null path.
				byte[] buf = HttpProcess.downloadPhoto(url);
				fos = new FileOutputStream(file);
				fos.write(buf);
				fos.close();
				if (callback != null)
					callback.callback(filePath, true, "下载成功");
			} else if (callback != null) {
				// An existing file counts as success with the message "skip", and its contents are
				// not checked.
				callback.callback(filePath, true, "skip");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the failure came before fos was opened, close throws and delete is skipped;
				// no file was created in that case.
				fos.close();
				file.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (callback != null)
				callback.callback(null, false, "网络错误，请检查设置");
		}
	}

	public static void downloadFile2(final String url, final String filePath) {
		// Returns at once; the outcome is only written with Say.e and never reported to the
		// caller.
		new Thread() {
			public void run() {
				try {
					Say.e("urlll", url);
					if (!new File(filePath).exists()) {
						FileOutputStream fos = null;
						File file = null;
						try {
							file = new File(filePath);
							if (!file.exists()) {
								fos = new FileOutputStream(file);
								// A false result throws, so the catch closes and deletes the
								// partly written file.
								if (!doDownload(url, fos))
									throw new IOException("download failed");
								fos.close();
							}
							Say.e(TAG, "success");
						} catch (Exception e) {
							e.printStackTrace();
							try {
								fos.close();
								file.delete();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							Say.e(TAG, "faild");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Works like FileDownloadUtil.doDownload but does not flush after each chunk; a status other
	 * than 200 or any Throwable gives false.
	 */
	private static boolean doDownload(String urlPath, OutputStream os) {
		boolean ok = false;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				ok = true;
			} else {
				Say.i(TAG, "downloadPhoto() responseCode = "
						+ conn.getResponseCode());
			}
		} catch (Throwable t) {
			Say.e(TAG, "downloadPhoto()" + t.toString());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Say.e(TAG, e);
			}
		}

		return ok;
	}

	public static String getFilePath(String url, String folder) {
		int forested = 0;
		// A URL with a forested size marker gets that number appended before hashing; for example,
		// a URL containing forested700 is hashed as url plus "700".
		if (url.contains("forested")) {
			if (url.contains("forested1100"))
				forested = 1100;
			else if (url.contains("forested900"))
				forested = 900;
			else if (url.contains("forested700"))
				forested = 700;
			else if (url.contains("forested500"))
				forested = 500;
			else if (url.contains("forested300"))
				forested = 300;
		}
		if (forested != 0)
			url += forested;
		Say.e("url", url);
		// folder is joined with no separator, so it must end with one; the name is StringUtil.MD5
		// of the possibly extended URL.
		String fileName = StringUtil.MD5(url);
		return folder + fileName;
	}

	public interface CallBack {
		public void callback(String filePath, boolean success, String msg);
	}
}
