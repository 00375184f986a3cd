/*
 * Share panel that inflates its layout and forwards taps on four share buttons to an optional
 * ShareListener. It hides itself only when the dismiss button is tapped. Unlike PopupBox, it stays
 * visible after a share tap, so hiding it then is left to the caller.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zenbedor.R;

import com.sybelix.Say;

public class SharePage extends LinearLayout implements View.OnClickListener {

	private final static String TAG = PopupBox.class.getName();
	private Context context;
	private View root;
	private ShareListener listener;

	public SharePage(Context context) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	public SharePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			initUI();
		}
	}

	private void initUI() {
		try {
			root = LayoutInflater.from(context).inflate(R.layout.l_share_page, this, false);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(root, param);

			// The panel listens to its own clicks as well, so taps on its background are consumed;
			// they match no case in onClick and change nothing.
			this.setOnClickListener(this);
			root.findViewById(R.id.bt_qq).setOnClickListener(this);
			root.findViewById(R.id.bt_weichat).setOnClickListener(this);
			root.findViewById(R.id.bt_weibo).setOnClickListener(this);
			root.findViewById(R.id.bt_friend_circle).setOnClickListener(this);
			root.findViewById(R.id.bt_dismiss).setOnClickListener(this);
		} catch (Exception e) {
			Say.e(TAG, e);
		}
	}

	public void setShareListener(ShareListener sl) {
		this.listener = sl;
	}

	/**
	 * Each share case checks for null, so a panel without a listener ignores share taps, while
	 * bt_dismiss works either way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_qq:
			if (null != listener) {
				listener.onQQClick();
			}
			break;
		case R.id.bt_weichat:
			if (null != listener) {
				listener.onWeiChatClick();
			}
			break;
		case R.id.bt_friend_circle:
			if (null != listener) {
				listener.onFriendCircleClick();
			}
			break;
		case R.id.bt_weibo:
			if (null != listener) {
				listener.onWeiBoClick();
			}
			break;
		case R.id.bt_dismiss:
			setVisibility(View.GONE);
			break;
		}
	}



	public static interface ShareListener {
		public void onQQClick();

		public void onWeiChatClick();

		public void onFriendCircleClick();
		public void onWeiBoClick();

	}

}
