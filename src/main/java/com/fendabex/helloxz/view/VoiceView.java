/*
 * A voice-message button that toggles playback on click and shows a four-frame animation while a
 * clip plays or downloads. onClick maps the remote path to a cached file under folder. If that
 * file exists it plays through the shared VoicePlayerImp instance. Otherwise it starts one
 * download and plays the result when it finishes, if the button is still in the playing state. The
 * playing, downloading and animation fields are shared by the UI thread, the download callback and
 * the Animation thread. setActivity or init must run before the first click, because the player,
 * UI posting and toasts all go through that activity.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.fendabex.helloxz.utils.FileDownloadUtil;
import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.sybelix.Say;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.DownLoadFileToSDCardParam;

import java.io.File;

public class VoiceView extends LinearLayout implements View.OnClickListener {

	public VoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private static final String TAG = VoiceView.class.getName();
	private Context context;
	/**
	 * Local cache directory; FileUtil.getFilePath maps a remote path into it, and downloads are
	 * written here.
	 */
	private String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenbedor/voice/cache/";

	private void initUI() {
		try {

			root = LayoutInflater.from(context).inflate(R.layout.l_voice_view, this, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			this.addView(root, params);

			tvLength = (TextView) root.findViewById(R.id.tv_length);
			ivAnimation = (ImageView) root.findViewById(R.id.iv_animation);
			ivIcon = (ImageView) root.findViewById(R.id.iv_icon);

			setOnClickListener(this);
		} catch (Exception e) {
			Say.e(TAG, e);
		}
	}

	public VoiceView(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private TextView tvLength;
	private ImageView ivAnimation;
	private ImageView ivIcon;
	private View root;
	private Activity activity;

	/**
	 * Frames cycled by Animation as resids[i % 4], one every 500 ms.
	 */
	private int[] resids = new int[] { R.drawable.l_voice_play1, R.drawable.l_voice_play2, R.drawable.l_voice_play3, R.drawable.l_voice_play4 };

	public void setActivity(Activity act) {
		this.activity = act;
	}

	public void setIcon(int ids) {
		ivIcon.setImageResource(ids);
	}

	private String path = "";

	/**
	 * Switches to the playable look and stores the remote path; the file is only resolved or
	 * fetched on click.
	 */
	public void setVoice(String path) {
		tvLength.setVisibility(View.VISIBLE);
		root.setBackgroundResource(R.drawable.l_bg_r20_blue);
		setIcon(R.drawable.z_voice_2);
		setClickable(true);
		this.path = path;

	}

	private boolean playing = false;

	private int length = 0;

	/**
	 * Length is in milliseconds and the label shows whole seconds, so 2500 displays 2''. It also
	 * bounds the animation: frames run while i * 500 < length, so 2500 ms gives five frames (i =
	 * 0..4).
	 */
	public void setLength(int length) {
		this.length = length;
		tvLength.setText((length / 1000) + "''");
	}

	/**
	 * Shows the empty look and disables clicks, so onClick cannot fire.
	 */
	public void noVoice() {
		tvLength.setVisibility(View.GONE);
		root.setBackgroundResource(R.drawable.l_bg_r20_white);
		setIcon(R.drawable.z_voice_3);
		setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// Any running animation is told to stop, both when stopping and when starting again.
		if (animation != null) {
			animation.isPlaying = false;
		}
		Say.e("pl", "pl  " + playing);
		// Playing true means this click stops playback; otherwise it starts it.
		if (playing) {
			playing = false;
			VoicePlayerImp.getInstance(activity).stop();
		} else {
			playing = true;

			String path = FileUtil.getFilePath(this.path, folder);
			VoicePlayerImp.getInstance(activity).preSetVoice(path);
			if (new File(path).exists()) {
				VoicePlayerImp.getInstance(activity).setVoiceResource(path);
				VoicePlayerImp.getInstance(activity).play(path);

			} else {
				// No second request while one is in flight; the animation started below loops on
				// the same downloading flag.
				if (!downloading) {

					DownLoadFileToSDCardParam param = new DownLoadFileToSDCardParam();
					param.folder = this.folder;
					param.urls.add(this.path);
					param.handler = new FileDownloadUtil.DownloadHandler() {

						@Override
						public void onDownloadResult(int result, String filePath, String msg) {
							Say.e("mag", msg);
							downloading = false;
							if (FileDownloadUtil.DOWNLOAD_FINISHED == result) {
								// Plays only when voiceHasChanged is false for the downloaded file
								// and the button is still in the playing state.
								if (!VoicePlayerImp.getInstance(activity).voiceHasChanged(filePath)) {
									if (playing)// 如果播放键没弹起来
									{
										VoicePlayerImp.getInstance(activity).setVoiceResource(filePath);
										VoicePlayerImp.getInstance(activity).play(filePath);
										if (animation != null) {
											animation.isPlaying = false;
										}
										// A fresh animation restarts the frame count from zero
										// against length, replacing the one that looped during the
										// download.
										animation = new Animation();
										animation.start();
									}
								}
							} else if (FileDownloadUtil.DOWNLOAD_FAILED == result) {
								if (animation != null) {
									animation.isPlaying = false;
								}
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(activity, "语音下载失败，请重试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

					};

					// Set before the request is issued, so the Animation started below keeps
					// looping until the callback clears it.
					downloading = true;
					ZenbedorLogicImpl.GetInstance().DownLoadFileToSDCard(param, null);
				}
			}

			// Starts in both branches; for a missing file it runs on the downloading flag rather
			// than on length.
			animation = new Animation();
			animation.start();
		}

	}

	/**
	 * Looks up the view by id and binds the activity; the id must refer to a VoiceView or the cast
	 * throws.
	 */
	public static void init(Activity activity, int resid) {
		VoiceView view = (VoiceView) activity.findViewById(resid);
		view.setActivity(activity);
	}

	private Animation animation;

	class Animation extends Thread {
		/**
		 * Cooperative stop flag, checked once per 500 ms frame.
		 */
		public boolean isPlaying = true;
		int i = 0;

		@Override
		public void run() {
			i = 0;
			// Continues while playback time remains and no stop was requested, or while a download
			// runs, whatever isPlaying says.
			while ((i * 500 < length && isPlaying) || downloading) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ivAnimation.setImageResource(resids[i % 4]);
					}
				});

				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// While downloading, i-- and i++ cancel out, so no playback time is used and the
				// icon holds its current frame.
				if (downloading) {
					i--;
				}

				i++;
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Clears the frame once the loop ends.
					ivAnimation.setImageBitmap(null);
				}
			});

			// Lets the next click start playback instead of stopping, unless a newer animation has
			// taken over.
			if (animation == this)
				playing = false;
		}
	}

	/**
	 * Set by onClick before a download and cleared by the download callbacks; Animation reads it
	 * on its own thread.
	 */
	private boolean downloading = false;

	/**
	 * Downloads path through FileUtil. On success, if still playing, it plays from the cached path
	 * and restarts the animation; on failure it stops the animation and toasts the message.
	 */
	private class DownLoadVoice extends Thread {

		@Override
		public void run() {
			FileUtil.downloadFile(path, folder, new FileUtil.CallBack() {

				@Override
				public void callback(String path, boolean success, final String msg) {
					downloading = false;
					if (success) {
						if (playing)// 如果播放键没弹起来
						{
							String p = FileUtil.getFilePath(VoiceView.this.path, folder);
							VoicePlayerImp.getInstance(activity).setVoiceResource(p);
							VoicePlayerImp.getInstance(activity).play(p);
							if (animation != null) {
								animation.isPlaying = false;
							}
							animation = new Animation();
							animation.start();
						}
					} else {
						if (animation != null) {
							animation.isPlaying = false;
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}

	}
}
