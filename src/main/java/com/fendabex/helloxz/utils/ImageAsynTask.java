/*
 * Loads a downsampled bitmap from a local path into an ImageView and uses the view's tag to drop
 * stale results. Loading runs only while the tag equals the path, goes through BitmapCache, and
 * checks the tag again afterwards.
 */
package com.fendabex.helloxz.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageAsynTask extends BaseAsynTask<String> {
	private int width;
	private int height;
	private ImageView iv;

	public ImageAsynTask(ImageView iv, int width, int height) {
		this.width = width;
		this.height = height;
		this.iv = iv;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
	}

	@Override
	protected Bitmap doInBackground(final String... params) {
		Bitmap bm = null;
		if (params != null && params.length > 0) {
			if (params[0].equals(iv.getTag())) {
				bm = BitmapCache.getInstance().getBitmap(
						new BitmapCache.KeyMaker() {
							@Override
							public String makeKey() {
								// For example, "/a.jpg&200&200", so each requested size is cached
								// separately.
								return params[0] + "&" + width + "&" + height;
							}
						}, new BitmapCache.BitmapMaker() {

							@Override
							public Bitmap makeBitmap() {
								return BitmapUtil.getBitmap(params[0], width,
										height);
							}
						});
				// A failed load clears the tag. A tag changed during loading discards the bitmap,
				// so onPostExecute leaves the view alone.
				if (bm == null)
					iv.setTag(null);
				else {
					if (!params[0].equals(iv.getTag())) {
						bm = null;
					}
				}
			}
		}
		return bm;
	}
}
