/*
 * Lets the user choose how a subscription delivers pushes and saves the choice. The launching
 * Intent must carry a "param" extra holding a Subscription as JSON; its isPush value preselects
 * one of three radio buttons. Tapping finish sends the checked option as pushSetting, with the
 * subscription's userId, through SubscribeUser. Only a result with isOk reaches the Handler, which
 * closes the screen; otherwise the screen stays open.
 */
package cn.zenbedor.lailo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.google.gson.Gson;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.Subscription;
import com.zenbedor.logic.params.SubscribeUserParam;
import com.zenbedor.logic.results.SubscribeUserResult;

public class X_SentSet extends Activity {
	private RadioGroup rg;
	private RadioButton rbOnlyBubble, rbBubbleAndNotify, rbNoPush;
	private TextView tvFinish;
	private SubscribeUserParam param;
	private Handler handler;
	private Subscription subscription;
	private ImageView ivBack;
	public Context context;
	/**
	 * Message code the Handler answers by closing the screen after a successful save.
	 */
	public static final int SUCCESS_SUBSCRIBE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_sentset);
		context = this;

		subscription = new Gson().fromJson(getIntent().getExtras().getString(
				"param"), Subscription.class);
		tvFinish = (TextView) findViewById(R.id.tv_finish);
		rg = (RadioGroup) findViewById(R.id.rg);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rbBubbleAndNotify = (RadioButton) findViewById(R.id.rb_bubble_and_notify);
		rbNoPush = (RadioButton) findViewById(R.id.rb_no_push);
		rbOnlyBubble = (RadioButton) findViewById(R.id.rb_only_bubble);
		param = new SubscribeUserParam();
		param.subscribeId = subscription.userId;
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option sends the same number isPush uses when preselecting: 2 for bubble
				// and notify, 1 for only bubble, 0 for no push. With nothing checked
				// getCheckedRadioButtonId returns -1, so only a prompt is shown.
				switch (rg.getCheckedRadioButtonId()) {
				case R.id.rb_bubble_and_notify:
					param.pushSetting = 2L;
					SubscribeUser();
					break;
				case R.id.rb_only_bubble:
					param.pushSetting = 1L;
					SubscribeUser();
					break;
				case R.id.rb_no_push:
					param.pushSetting = 0L;
					SubscribeUser();
					break;
				default:
					Toast.makeText(context, "请选择", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS_SUBSCRIBE) {
					finish();
				}
			}
		};
		// An isPush outside 0 to 2 leaves every button unchecked, so the user must pick one before
		// finish does anything.
		if (subscription.isPush == 0) {
			rbNoPush.setChecked(true);
		} else if (subscription.isPush == 1) {
			rbOnlyBubble.setChecked(true);
		} else if (subscription.isPush == 2) {
			rbBubbleAndNotify.setChecked(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.x__sent_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * subscribeId is copied from the subscription again before each call. A failed result is only
	 * logged, while success goes through the Handler, which finishes the screen.
	 */
	private void SubscribeUser() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		param.subscribeId = subscription.userId;
		logic.SubscribeUser(param, new LogicHandler<SubscribeUserResult>() {

			@Override
			public void onResult(SubscribeUserResult result) {
				if (result.isOk) {
					handler.sendEmptyMessage(SUCCESS_SUBSCRIBE);
				}
				Say.i("SubscribeUser", result);
			}
		});
	}
}
