/*
 * A press-to-record, tap-to-play voice widget. onTouch runs a small state machine. A press while
 * WAITING sets CLICK, and RecodHelper starts recording 300 ms later if the finger is still down.
 * Releasing while RECODING calls release, which keeps the recording only if it lasted 3 to 30 s.
 * Releasing while still CLICK counts as a tap, which toggles playback in onClick with the
 * Animation thread. shutTime, path and length carry over between recordings and are read by
 * hasRecord, getVoicePath and getLength. setActivity must be called first, because the threads
 * post to it.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.fendabex.helloxz.utils.VoiceRecoderImp;
import com.sybelix.Say;

public class MutiVoiceView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {
	private View root;
	private ImageView ivShut;
	private ImageView ivAnimation;
	private RelativeLayout rlShut, rlVoice;
	private TextView tvLength;

	private final static String TAG = MutiVoiceView.class.getName();
	private final static int CLICK = 1;
	private final static int RECODING = 2;
	private final static int WAITING = 3;
	/**
	 * Recordings alternate between these two files, so a new take never overwrites the last kept
	 * one.
	 */
	private String[] paths = {
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zenbedor/temp1",
			Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zenbedor/temp2" };
	private String path = null;
	private static final int[] resids = { R.drawable.l_pic_voice1,
			R.drawable.l_pic_voice2, R.drawable.l_pic_voice };
	private Animation animation;
	private Activity activity;
	/**
	 * Stays 0 until the first kept recording. While 0, taps do nothing and the press icon changes.
	 * Once it is set, the layout switches from the record panel to the play panel.
	 */
	private int shutTime = 0;
	private long startTime = -1;
	private long length = -1;
	private int status = WAITING;
	private RecordListener recordListener;
	private boolean playing = false;
	private Context context;

	public static interface RecordListener {
		public void start(String path);

		public void stop(long length);
	}

	public MutiVoiceView(Context context) {
		super(context);
		if (isInEditMode()) {
			this.setBackgroundColor(Color.BLACK);
		} else {
			this.context = context;
			initUI();
		}
	}

	public MutiVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			this.setBackgroundColor(Color.BLACK);
		} else {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			root = LayoutInflater.from(context).inflate(
					R.layout.l_muti_voice_view, this, false);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			this.addView(root, params);

			rlVoice = (RelativeLayout) root.findViewById(R.id.rl_voice);
			rlShut = (RelativeLayout) root.findViewById(R.id.rl_shut);
			tvLength = (TextView) root.findViewById(R.id.tv_length);

			root.setOnTouchListener(this);
			root.setOnClickListener(this);
			ivShut = (ImageView) root.findViewById(R.id.iv_shut);
			ivAnimation = (ImageView) root.findViewById(R.id.iv_animation);

		} catch (Exception e) {
			Say.e(TAG, e);
		}
	}

	public void setRecordListener(RecordListener rl) {
		this.recordListener = rl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (shutTime <= 0)
				ivShut.setImageResource(R.drawable.l_bt_voice_dw);
			switch (status) {
			case CLICK:
				Say.e("statu dw", "CLICK");
				break;
			case RECODING:
				Say.e("statu dw", "RECORDING");
				break;
			case WAITING:
				Say.e("statu dw", "WATING");
				pressed();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (shutTime <= 0)
				ivShut.setImageResource(R.drawable.l_bt_voice_up);
			switch (status) {
			case CLICK:
				Say.e("statu up", "Click");
				status = WAITING;
				v.performClick();
				break;
			case RECODING:
				Say.e("statu up", "RECORDING");
				release();
				break;
			case WAITING:
				Say.e("statu up", "WAITING");
				playing = false;
				break;
			}
			break;
		}

		// Consuming every event means clicks arrive only through the performClick call on a short
		// tap.
		return true;
	}

	private void pressed() {
		status = CLICK;
		new RecodHelper().start();
	}

	private void release() {
		// An example: a press held from 10,000 ms to 22,345 ms gives 12,345, which is kept and
		// shown as "12''".
		long duration = System.currentTimeMillis() - startTime;
		VoiceRecoderImp.getInstance().stop();
		if (recordListener != null)
			recordListener.stop(length);

		if (duration < 3000) {
			Toast.makeText(context, "时间不能少于3s", Toast.LENGTH_SHORT).show();
		} else if (duration > 30000) {
			Toast.makeText(context, "时间不能多于30s", Toast.LENGTH_SHORT).show();

		} else {
			length = duration;
			if (shutTime == 0) {
				rlShut.setVisibility(GONE);
				rlVoice.setVisibility(VISIBLE);
				shutTime++;
			}
			tvLength.setText(length / 1000 + "''");

			// Comparing references works because path only ever holds one of the two array
			// elements. Flipping here points path at the file RecodHelper just wrote.
			if (path == paths[0]) {
				path = paths[1];
			} else {
				path = paths[0];
			}

		}
		status = WAITING;
	}

	@Override
	public void onClick(View v) {
		if (shutTime == 0) {
			return;
		}
		// A tap while playing stops sound and animation. Otherwise the old animation thread is
		// stopped before a new one plays path.
		synchronized (this) {
			if (playing) {
				playing = false;
				if (animation != null)
					animation.playing = false;
				VoicePlayerImp.getInstance(activity).stop();
			} else {
				playing = true;
				if (animation != null)
					animation.playing = false;
				animation = new Animation();
				animation.start();
				VoicePlayerImp.getInstance(activity).setVoiceResource(path);
				VoicePlayerImp.getInstance(activity).play(path);

			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	class Animation extends Thread {
		private int index = 0;
		public boolean playing = true;

		@Override
		public void run() {
			// Shows one frame per 500 ms of recorded length. For example, a length of 4,200 runs i
			// = 0, 500, …, 4,000, which is 9 frames or about 4.5 s. The last frame then marks the
			// idle state.
			for (long i = 0; i < length; i += 500) {
				if (!playing)
					break;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ivAnimation.setImageResource(resids[index++
								% resids.length]);
					}
				});
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					Say.e(TAG, e);
				}
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ivAnimation.setImageResource(resids[2]);
				}
			});
			// Played to its end (not stopped by a tap), so the view is no longer playing.
			if (playing)
				MutiVoiceView.this.playing = false;
			status = WAITING;
		}
	}

	class RecodHelper extends Thread {
		@Override
		public void run() {
			try {
				// The 300 ms delay separates a tap from a press. If ACTION_UP arrives first,
				// status is no longer CLICK and nothing is recorded.
				Thread.sleep(300);
			} catch (Exception e) {
				Say.e(TAG, e);
			}
			if (status == CLICK && !playing) {
				status = RECODING;
				startTime = System.currentTimeMillis();
				if (recordListener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The listener gets the current path, which is the last kept recording
							// (null at first), not the file being written now.
							recordListener.start(path);
						}
					});
				}
				// Writes to whichever temp file path does not point to. When path is null, that is
				// paths[0].
				if (path == paths[0]) {
					VoiceRecoderImp.getInstance().setFilePath(paths[1]);
				} else {
					VoiceRecoderImp.getInstance().setFilePath(paths[0]);
				}
				VoiceRecoderImp.getInstance().start();
			}
		}
	}

	public boolean hasRecord() {
		return shutTime > 0;
	}

	public String getVoicePath() {
		return path;
	}

	public long getLength() {
		return length;
	}

}
