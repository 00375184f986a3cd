/*
 * A loading spinner that steps through a table of frame drawables on a background thread. Each
 * frame is posted to the UI thread through the activity from setActivity. That activity must be
 * set before show, because the thread uses it.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zenbedor.R;

public class LoadingImageView extends ImageView {
	/**
	 * The frames go 8 down to 1 and back up to 8, which makes 15 steps. Because 8 appears at both
	 * ends, it shows twice in a row at the wrap.
	 */
	private int[] resids = { R.drawable.file_loading_8,
			R.drawable.file_loading_7, R.drawable.file_loading_6,
			R.drawable.file_loading_5, R.drawable.file_loading_4,
			R.drawable.file_loading_3, R.drawable.file_loading_2,
			R.drawable.file_loading_1, R.drawable.file_loading_2,
			R.drawable.file_loading_3, R.drawable.file_loading_4,
			R.drawable.file_loading_5, R.drawable.file_loading_6,
			R.drawable.file_loading_7, R.drawable.file_loading_8 };
	private Animation animation;
	private Activity activity;

	public LoadingImageView(Context context) {
		super(context);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity ac) {
		this.activity = ac;
	}

	public void show() {
		this.setVisibility(VISIBLE);
		// The old thread is told to stop before a new one starts, so repeated calls do not leave
		// two threads changing frames.
		if (animation != null) {
			animation.playing = false;
		}

		animation = new Animation();
		animation.start();
	}

	public void hide() {
		this.setVisibility(GONE);
		if (animation != null) {
			animation.playing = false;
		}
	}

	class Animation extends Thread {
		public boolean playing = true;
		private int index = 0;

		@Override
		public void run() {
			while (playing) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The index only grows here on the UI thread. The modulo keeps it inside
						// the table, so at 50 ms a step one full pass takes 750 ms.
						setImageResource(resids[index++ % resids.length]);
					}
				});
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
