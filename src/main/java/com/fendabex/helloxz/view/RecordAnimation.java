/*
 * Recording indicator that cycles one image through eight drawables while shown. show first tells
 * any earlier thread to stop, then starts a new background thread that posts each frame to the UI
 * thread. hide only clears the running thread's flag. Each thread polls its flag between 200 ms
 * sleeps, so it stops at most one sleep after being told.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenbedor.R;

import com.sybelix.Say;

public class RecordAnimation extends LinearLayout {
	private static final String TAG = RecordAnimation.class.getName();
	private ImageView ivAnimation;
	private Context context;
	private Activity activity;
	private final int resids[] = new int[] { R.drawable.l_recode_0, R.drawable.l_recode_1, R.drawable.l_recode_2, R.drawable.l_recode_3, R.drawable.l_recode_4, R.drawable.l_recode_5, R.drawable.l_recode_6, R.drawable.l_recode_7 };
	private Animation animation;

	public RecordAnimation(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	public RecordAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Stopping the old thread matters because otherwise two threads would both post frames and
		// the animation would run at double speed.
		if(animation!=null)animation.playing=false;
		animation = new Animation();
		animation.start();
		
	}

	public void hide() {
		setVisibility(View.GONE);
		if(animation!=null)animation.playing=false;
		
	}

	private void initUI() {
		try {
			ivAnimation = (ImageView) LayoutInflater.from(context).inflate(R.layout.l_record, this, false);
			addView(ivAnimation);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cycles the eight frames every 200 ms on the UI thread until playing is cleared. setActivity
	 * must be called first, because activity posts each frame.
	 */
	class Animation extends Thread {
		private int i = 0;
		public boolean playing = true;
		@Override
		public void run() {
			while (playing) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// i belongs to the thread but is incremented inside each posted runnable.
						// Taking it modulo 8 keeps the index in range, so frames run 0 to 7 and
						// wrap.
						ivAnimation.setImageResource(resids[(i++) % resids.length]);
					}
				});
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					Say.e(TAG, e);
				}
			}
		}
	}
}
