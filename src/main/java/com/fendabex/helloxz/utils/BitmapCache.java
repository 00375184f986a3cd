/*
 * A process-wide memory cache of bitmaps keyed by strings. getBitmap looks up the KeyMaker's key
 * and runs the BitmapMaker only on a miss. Any exception is logged and turned into a null result.
 */
package com.fendabex.helloxz.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.sybelix.Say;

public class BitmapCache {
	
	private static final String TAG=BitmapCache.class.getName();

	private static BitmapCache instance;
	
	private LruCache<String, Bitmap> cache;
	
	private BitmapCache(){
		// The budget is in bytes, for example a 256 MB maximum heap gives 64 MB, so sizeOf must
		// also report bytes.
		cache=new Cache((int) (Runtime.getRuntime().maxMemory()/4));
		Say.e("cacheSize","s   "+(int) (Runtime.getRuntime().maxMemory()/4/(1024))+"   kb");
	}
	
	public static BitmapCache getInstance(){
		if(instance==null)
			instance=new BitmapCache();
		return instance;
	}
	
	public Bitmap getBitmap(KeyMaker keyMaker,BitmapMaker bitmapMaker){
		Bitmap bitmap = null;
		try {
			String key=keyMaker.makeKey();
			bitmap=cache.get(key);
			if(bitmap==null){
				bitmap=bitmapMaker.makeBitmap();
				// A null key or a null bitmap is never stored, and the method then returns null.
				if(bitmap!=null&&key!=null){
					cache.put(key, bitmap);
				}else{
					Say.e(TAG, key+"  "+bitmap);
					bitmap=null;
				}
			}
		} catch (Exception e) {
			Say.e(TAG, e);
			bitmap=null;
		}
		return bitmap;
	}
	
	public void clean(){
		instance=null;
		Runtime.getRuntime().gc();
	}
	
	private class Cache extends LruCache<String, Bitmap>{

		public Cache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected Bitmap create(String key) {
			// Returning null makes cache.get report a miss, so getBitmap runs the maker itself.
			return null;
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			int size=0;
			if(key!=null)
				size+=key.length();
			if(value!=null)
				size+=value.getHeight()*value.getRowBytes();
			return size;
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
		}
		
	}
	
	public interface BitmapMaker{
		public Bitmap makeBitmap();
	}
	
	public interface KeyMaker{
		public String makeKey();
	}
}
