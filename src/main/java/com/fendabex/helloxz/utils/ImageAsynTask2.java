package com.fendabex.helloxz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Loads the MediaStore mini thumbnail for id, cached under "thunber" plus id, while the view's
 * tag equals params[0].
 */
public class ImageAsynTask2 extends BaseAsynTask<Integer> {
	private int id;
	private Context context;
	private ImageView iv;

	public ImageAsynTask2(ImageView iv, int id, Context context) {
		this.id = id;
		this.iv = iv;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
	}

	@Override
	protected Bitmap doInBackground(final Integer... params) {
		// Nothing is loaded without params, or when the view's tag is no longer params[0].
		Object tag = iv.getTag();
		if (params == null || params.length <= 0 || tag == null || !(tag instanceof Integer)
				|| params[0].intValue() != ((Integer) tag).intValue()) {
			return null;
		}
		// The cache key and lookup use the constructor's id, not params[0].
		Bitmap bm = BitmapCache.getInstance().getBitmap(
				new BitmapCache.KeyMaker() {

					@Override
					public String makeKey() {
						return "thunber" + id;
					}
				}, new BitmapCache.BitmapMaker() {

					@Override
					public Bitmap makeBitmap() {
						return MediaStore.Images.Thumbnails
								.getThumbnail(context.getContentResolver(), id,
										MediaStore.Images.Thumbnails.MINI_KIND,
										null);
					}
				});

		// On failure the tag is cleared.
		if (bm == null)
			iv.setTag(null);
		else {
			// Returned only if the view's tag is still an Integer equal to params[0]. Otherwise
			// the bitmap is dropped but stays cached.
			Object obj = iv.getTag();
			if (obj == null || !(obj instanceof Integer)
					|| params[0].intValue() != ((Integer) obj).intValue()) {
				bm = null;
			}
		}
		return bm;
	}
}
