/*
 * A composite bar with three parts, inflated from l_function_bar: a question button that plays a
 * sound from the app's assets and opens a tips dialog, a checkbox that shows or hides a text
 * field, and an embedded MutiVoiceView recorder. setActivity must be called before the button is
 * tapped, because it builds the dialog and passes the activity on to the recorder. getDesc then
 * collects the typed text and the recording's path and length into one Description object that is
 * reused between calls.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.zenbedor.R;

import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.utils.VoicePlayerImp;

public class FunctionBar extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private View mView;
	private CheckBox cbWrite;
	private EditText etDesc;
	private Activity mActivity;
	private Dialogs dialog;
	private Context context;
	private MutiVoiceView mvv;
	private Description desc = new Description();

	public FunctionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so every child field stays null there.
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			mView = LayoutInflater.from(context).inflate(
					R.layout.l_function_bar, this, false);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.addView(mView, params);

			this.findButtonAndSetListener(R.id.bt_quest);

			cbWrite = (CheckBox) mView.findViewById(R.id.cb_write);
			cbWrite.setOnCheckedChangeListener(this);

			etDesc = (EditText) mView.findViewById(R.id.et_desc);

			// This searches the whole subtree added to this bar, not only mView.
			mvv = (MutiVoiceView) findViewById(R.id.mvv_muti_voice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Button findButtonAndSetListener(int id) {
		Button bt = (Button) mView.findViewById(id);
		bt.setOnClickListener(this);
		return bt;
	}

	public void setRecordListener(MutiVoiceView.RecordListener rl) {
		mvv.setRecordListener(rl);
	}

	boolean running = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_quest:
			// mActivity and dialog are set only by setActivity. A failure to open or play the
			// sound is caught here, so the dialog below is still shown.
			try {
				AssetFileDescriptor afd = mActivity.getAssets().openFd(
						"yaohe.mp3");
				VoicePlayerImp.getInstance(mActivity).setVoice(afd);
				// The key "a" names the voice in the player and must match the key passed to play.
				VoicePlayerImp.getInstance(mActivity).preSetVoice("a");
				VoicePlayerImp.getInstance(mActivity).play("a");
			} catch (Exception e) {
				e.printStackTrace();
			}

			dialog.show();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			etDesc.setVisibility(VISIBLE);
			desc.hasText = true;
		} else {
			etDesc.setVisibility(GONE);
			desc.hasText = false;
		}
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		dialog = CommentUtil.getTBDialog(activity);
		// The dialog built by CommentUtil keeps its title and button views in its tag as a
		// DialogViewPkg.
		CommentUtil.DialogViewPkg pkg = (CommentUtil.DialogViewPkg) dialog.getTag();
		pkg.tvTitle.setText(R.string.l_desc_tips);
		pkg.btSingle.setText(R.string.l_confirm);
		pkg.btSingle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming stops the question sound before the dialog closes.
				VoicePlayerImp.getInstance(mActivity).stop();
				dialog.cancel();
			}
		});
		mvv.setActivity(activity);
	}

	public static class Description {
		public String text;
		public boolean hasText;
		public boolean hasVoice;
		public String voicePath;
		public long length;
	}

	/**
	 * Returns the same Description every time. text, voicePath and length keep their earlier
	 * values when a flag turns false, so callers must check hasText and hasVoice first. hasText is
	 * recomputed from the field's content, which overrides whatever the checkbox set.
	 */
	public Description getDesc() {
		String text = etDesc.getText().toString();
		desc.hasText = !Text.isEmpty(text);
		if (desc.hasText) {
			desc.text = text;
		}

		desc.hasVoice = mvv.hasRecord();
		if (desc.hasVoice) {
			desc.voicePath = mvv.getVoicePath();
			desc.length = mvv.getLength();
		}
		return desc;
	}

	public boolean hasVoice() {
		return mvv.hasRecord();
	}

	public String getVoicePath() {
		return mvv.getVoicePath();
	}
}
