/*
 * Shows the user's face-to-face card: name, school and college taken from the launching Intent's
 * extras, plus a QR image and an avatar decoded from file paths saved in the "xzbbm" preferences.
 * onCreate reads both paths before calling initUI, because initUI decodes the QR code and then
 * calls getHead, and both use those paths.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CircularImage;
import cn.zenbedor.adapter.CommanUtil;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TopBar;
import com.sybelix.Say;

public class CUserQRcode extends Activity{
	private static final String TAG="CUserQRcode";
	//顶部bar
	private TopBar tbTopbar;
	
	private String headPath,qrCode;
	private CircularImage userHead;
	private ImageView ivQrcode;
	private TextView tvUsername,tvSchool,tvCollege;		
	//Intent传来的值
	private String username,university,college;
	private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_user_qrcode);
		
		sharedPreferences=getSharedPreferences("xzbbm", MODE_PRIVATE);
		
		qrCode = sharedPreferences.getString("userQRcode", "");
		headPath = sharedPreferences.getString("userHead", "");
		
		initUI();
	}

	/**
	 * Uses the headPath read in onCreate; if that file fails the existence check, the default head
	 * drawable is set as the background.
	 */
	private void getHead() {
		Say.e(TAG, "头像保存地址=" + headPath);
		if (CommanUtil.isFileExist(headPath, 1))
		{
			Bitmap bm = BitmapFactory.decodeFile(headPath, null);
			userHead.setImageBitmap(bm);
		} else {
			userHead.setBackgroundResource(R.drawable.head);

		}
	}

	private void initUI() {
		tbTopbar=(TopBar) findViewById(R.id.tb_topbar);
		tbTopbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button, CommentUtil.getfinishOcl(this));
		tbTopbar.setTitle(true,"面对面",null);
		
		
		tvUsername=(TextView) findViewById(R.id.tv_username);
		tvSchool=(TextView) findViewById(R.id.tv_school);
		tvCollege=(TextView) findViewById(R.id.tv_college);
		ivQrcode=(ImageView) findViewById(R.id.qr_code);
		
		userHead=(CircularImage) findViewById(R.id.iv_head);
		
		username=getIntent().getStringExtra("username");
		university=getIntent().getStringExtra("university");
		college=getIntent().getStringExtra("college");
		
		// A missing or empty extra leaves the layout's own text in that view.
		if (!TextUtils.isEmpty(username)) {
			tvUsername.setText(username);
		}
		if (!TextUtils.isEmpty(university)) {
			tvSchool.setText(university);
		}
		if (!TextUtils.isEmpty(college)) {
			tvCollege.setText(college);
		}
		// BitmapFactory.decodeFile returns null for a missing or undecodable path, such as the ""
		// default, and then the image view is left without a bitmap.
		Bitmap bm = BitmapFactory.decodeFile(qrCode, null);// 获取到图片
		ivQrcode.setImageBitmap(bm);

		getHead();
	}
}
