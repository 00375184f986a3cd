// Stand-in for com.zxing.activity.CaptureActivity, the QR scanner screen of an outside module. It is
// a stand-in, not the module's class: there is no camera here. It decodes a QR code with
// com.google.zxing:core from the image file (PNG/JPG) named by the system property scan.image, in
// place of the camera, and shows the text it read in a TextView.
package com.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

	private static final String TAG = "CaptureActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(scan());
		setContentView(text);
	}

	/** The text of the QR code in the scan.image file, or why there is none. */
	private String scan() {
		String path = System.getProperty("scan.image");
		if (path == null) {
			return "没有可扫描的图片 (scan.image not set)";
		}
		Bitmap bitmap;
		try {
			InputStream in = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			bitmap = null;
		}
		if (bitmap == null) {
			return "无法读取图片 " + path;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			String result = new MultiFormatReader().decode(image).getText();
			Log.i(TAG, "scanned " + path + ": " + result);
			return result;
		} catch (ReaderException e) {
			Log.e(TAG, "no code in " + path, e);
			return "未识别到二维码";
		}
	}
}
