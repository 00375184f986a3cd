/*
 * Loads a downsampled bitmap for a path into a LoadingView1, calling hide() before showing it.
 * Work happens only while the view's tag equals the path. The bitmap is cached in BitmapCache
 * under path&width&height, and a tag that changes during loading discards the result.
 */
package com.fendabex.helloxz.utils;

import android.graphics.Bitmap;

import com.fendabex.helloxz.view.LoadingView1;

public class LoadingView1AsynTask extends BaseAsynTask<String> {
	private int width;
	private int height;
	private LoadingView1 view;

	public LoadingView1AsynTask(LoadingView1 view, int width, int height) {
		this.width = width;
		this.height = height;
		this.view = view;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (bm != null) {
			view.hide();
			view.setImageBitmap(bm);
		}
	}

	@Override
	protected Bitmap doInBackground(final String... params) {
		Bitmap bm = null;
		if (params == null)
			return null;
		if (params[0].equals(view.getTag())) {
			bm = BitmapCache.getInstance().getBitmap(
					new BitmapCache.KeyMaker() {
						@Override
						public String makeKey() {
							return params[0] + "&" + width + "&" + height;
						}
					}, new BitmapCache.BitmapMaker() {

						@Override
						public Bitmap makeBitmap() {
							return BitmapUtil.getBitmap(params[0], width,
									height);
						}
					});
			// A failed load clears the tag, so the path is no longer treated as current.
			if (bm == null)
				view.setTag(null);
			else {
				if (!params[0].equals(view.getTag())) {
					bm = null;
				}
			}
		}
		return bm;
	}
}
