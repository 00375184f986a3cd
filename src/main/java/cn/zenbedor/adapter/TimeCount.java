/*
 * Drives a verification-code button from a CountDownTimer. Each tick disables the button and shows
 * the remaining seconds, and finishing re-enables it with a retry label.
 */
package cn.zenbedor.adapter;

import android.os.CountDownTimer;
import android.widget.Button;

import cn.zenbedor.R;

public class TimeCount extends CountDownTimer {
	private Button btObtain;
	private long millisInFuture;
	private long countDownInterval;
	
	/**
	 * Single shared timer: only the first call's duration and interval are used; it shows on the
	 * button of the latest call.
	 */
	private static TimeCount instance = null;
	
	private TimeCount(long millisInFuture, long countDownInterval,Button btObtain) {
		
		super(millisInFuture, countDownInterval); 
		this.btObtain = btObtain;
		this.countDownInterval = countDownInterval;
		this.millisInFuture = millisInFuture;
	}

	/**
	 * Rebinds the shared timer to this button on every call but does not start it, so the caller
	 * must call start().
	 */
	public static TimeCount getTimeCount(long millisInFuture, long countDownInterval,Button btObtain){
		if(instance==null){
			instance = new TimeCount(millisInFuture, countDownInterval, btObtain);
		}
		instance.btObtain = btObtain;
		return instance;
	}
	
	@Override
	public void onFinish() {
		btObtain.setClickable(true);
		// 重新获取样式
		btObtain.setBackgroundResource(R.drawable.zhifubao_get); 
		btObtain.setText("重新获取");
	}
	@Override
	public void onTick(long millisUntilFinished) { 
		btObtain.setClickable(false); 
		// 不可点击的UI样式
		btObtain.setBackgroundResource(R.drawable.zhifubao_wait);
		// Integer division gives whole seconds, so 59500 ms left shows "59秒".
		btObtain.setText(millisUntilFinished / 1000 + "秒");
	}
	
}
