/*
 * Decodes image files into bitmaps downsampled by powers of two so that they fit a requested box.
 * Each path first decodes only the bounds, doubling inSampleSize until the reported size fits, and
 * then decodes the pixels with that sample size. One overload skips a leading 32-byte block before
 * decoding. The other tries the box in both orientations and keeps the larger result. Any
 * exception is printed and null is returned.
 */
package com.fendabex.helloxz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sybelix.Say;

import java.io.FileInputStream;

public class BitmapUtil {

	public static Bitmap getBitmap(String path, int width, int height,boolean encryption) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options=new BitmapFactory.Options();
			calculate(path, options, width, height);
			FileInputStream fis = new FileInputStream(path);
			// skip the 32-byte header before the image data
			byte[] buf = new byte[32];
			fis.read(buf);
			bm = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public static Bitmap getBitmap(String path, int width, int height) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options option1 = new BitmapFactory.Options();
			option1.inJustDecodeBounds = true;
			option1.inSampleSize = 1;
			BitmapFactory.decodeFile(path, option1);

			// For example, a 1000x800 image fitted into 300x300: a sample size of 2 gives 500x400
			// and 4 gives 250x200, which fits.
			while (option1.outWidth > width || option1.outHeight > height) {
				option1.inSampleSize *= 2;
				BitmapFactory.decodeFile(path, option1);
			}

			option1.inJustDecodeBounds = false;

			BitmapFactory.Options option2 = new BitmapFactory.Options();
			option2.inJustDecodeBounds = true;
			option2.inSampleSize = 1;
			BitmapFactory.decodeFile(path, option2);

			// This repeats the search with width and height swapped, so the box is also tried
			// rotated.
			while (option2.outWidth > height || option2.outHeight > width) {
				option2.inSampleSize *= 2;
				BitmapFactory.decodeFile(path, option2);
			}

			option2.inJustDecodeBounds = false;
			
			Say.e("option1", "w : "+option1.outWidth+" h : "+option1.outHeight);
			Say.e("option2", "w : "+option2.outWidth+" h : "+option2.outHeight);
			// Keeps whichever orientation allows more pixels; on a tie, option2 is used.
			if (option1.outHeight * option1.outWidth > option2.outHeight
					* option2.outWidth) {
				bm = BitmapFactory.decodeFile(path, option1);
			} else {
				bm = BitmapFactory.decodeFile(path, option2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	// doubles the sample size until the decoded bounds fit into width x height
	private static void calculate(String path,BitmapFactory.Options options,int width,int height){
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		BitmapFactory.decodeFile(path, options);
		while (options.outWidth > width || options.outHeight > height) {
			options.inSampleSize *= 2;
			BitmapFactory.decodeFile(path, options);
		}
		options.inJustDecodeBounds = false;
	}

}
