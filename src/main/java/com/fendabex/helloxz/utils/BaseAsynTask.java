/*
 * An AsyncTask base with no progress type and a Bitmap result; subclasses implement both abstract
 * steps.
 */
package com.fendabex.helloxz.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class BaseAsynTask<P> extends AsyncTask<P, Void, Bitmap> {
	
	@Override
	protected abstract void onPostExecute(Bitmap result);

	@Override
	protected abstract Bitmap doInBackground(P... params);

}
