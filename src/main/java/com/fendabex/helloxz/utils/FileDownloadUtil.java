/*
 * A Runnable that downloads a list of URLs one by one into a folder, naming each file with
 * FileUtil.getFilePath. Each URL reports FILE_EXIST, DOWNLOAD_FINISHED or DOWNLOAD_FAILED to the
 * optional DownloadHandler. DOWNLOAD_COMPLETE follows if the loop reached the end, and
 * DOWNLOAD_CANCEL if the flag was cleared; both can fire. The flag is checked only between files.
 */
package com.fendabex.helloxz.utils;

import com.sybelix.Say;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FileDownloadUtil implements Runnable {

	public static final int FILE_EXIST = 1;
	public static final int DOWNLOAD_FINISHED = 2;
	public static final int DOWNLOAD_FAILED = 3;
	public static final int DOWNLOAD_CANCEL = 4;
	public static final int DOWNLOAD_COMPLETE = 5;

	private static final String TAG = FileDownloadUtil.class.getName();

	private final String folder;
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * It is volatile so that a cancelDownload call from another thread is seen by the running
	 * loop.
	 */
	private volatile boolean contin = true;
	private DownloadHandler handler;

	public FileDownloadUtil(String folder, ArrayList<String> urls,
			DownloadHandler handler) {
		super();
		this.folder = folder;
		// Copies the list contents, so later changes to the caller's list do not alter this
		// download.
		this.urls.addAll(urls);
		this.handler = handler;
	}

	public void cancelDownload() {
		this.contin = false;
	}

	@Override
	public void run() {
		String filePath = null;
		try {
			new File(folder).mkdirs();
			// An empty list throws here and is reported through the general catch with a null
			// path; a null URL throws a NullPointerException inside getFilePath.
			filePath = FileUtil.getFilePath(urls.get(0), folder);
			int i;
			for (i = 0; i < urls.size() && contin; i++) {
				filePath = FileUtil.getFilePath(urls.get(i), folder);
				File file = new File(filePath);
				if (file.exists()) {
					handler(FILE_EXIST, filePath, "文件已存在");
				} else {
					FileOutputStream fos = new FileOutputStream(file);
					if (doDownload(urls.get(i), fos)) {
						fos.close();
						handler(DOWNLOAD_FINISHED, filePath, "下载成功");
					} else {
						fos.close();
						// Deleting the partial file means a later run downloads it again instead
						// of reporting FILE_EXIST.
						file.delete();
						handler(DOWNLOAD_FAILED, filePath, "下载失败");
					}
				}
			}
			// filePath then holds the last URL's path; after a cancel, i stops short and only
			// DOWNLOAD_CANCEL fires.
			if (i == urls.size())
				handler(DOWNLOAD_COMPLETE, filePath, "完全下载");
			if (!contin)
				handler(DOWNLOAD_CANCEL, filePath, "下载取消");
		} catch (NullPointerException e) {
			e.printStackTrace();
			handler(DOWNLOAD_FAILED, filePath, "下载链接为空");
		} catch (IOException e) {
			e.printStackTrace();
			handler(DOWNLOAD_FAILED, filePath, "无法写入本地文件");
		} catch (Exception e) {
			e.printStackTrace();
			handler(DOWNLOAD_FAILED, filePath, "下载文件发生未知错误");
		}
	}

	private void handler(int result, String filePath, String msg) {
		if (handler != null) {
			handler.onDownloadResult(result, filePath, msg);
		}
	}

	private static boolean doDownload(String urlPath, OutputStream os) {
		boolean ok = false;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Allows 5 s to connect and 20 s between reads; any status other than 200 returns
			// false without writing anything.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					os.flush();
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

	public static interface DownloadHandler {
		public void onDownloadResult(int result, String filePath, String msg);
	}

}
