/*
 * Shows the user's home page: name, school, wallet totals, badge counts and the latest published
 * file, plus entries that open other screens. onCreate reads stored preferences, finds the views,
 * wires one shared click listener and creates the Handler. Each onResume shows a blocking progress
 * dialog and asks ZenbedorLogic for the home page info. The result callback stores it in
 * homePageInfo and posts a message, and the handler then fills the views through initData and
 * closes the dialog. homePageInfo is the state the click listener reads to pass profile data and
 * the file id to later screens.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CircularImage;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.mw.util.DecimalUtil;
import cn.zenbedor.mw.util.TimeUtil;

import com.google.gson.Gson;
import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.PublishManage;
import com.fendabex.helloxz.utils.BitmapCache;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.HomePageInfo;
import com.zenbedor.logic.params.GetMyHomePageInfoParam;
import com.zenbedor.logic.results.GetMyHomePageInfoResult;

import java.io.File;
import java.math.BigDecimal;

public class CMySettingActivity extends Activity {
	private static final String TAG = "CMySettingActivity";

	private CircularImage ivHead;
	private ImageView ivSettingHead, ivSettingApp, ivSettingUpdate;
	private ImageView ivFaceToFace;
	private RelativeLayout llMyDingYue, rlAboutUs, rlUpdateApp, rlMyPublic,
			rlLastFileInfo, rlLastUserInfo;
	private LinearLayout llMyWallet;
	private TextView username, college, university, myWalletNews, myAllMoney,
			yestodayMoney, subscirbeNews, lastUsername, lastUpdateTime,
			lastFileTitle;
	private Context context;
	private Intent intent;
	private View.OnClickListener ocl;
	private View line;

	private String currentVersionCode;
	private String newCurrentVersionCode = "";
	private ProgressDialog progressDialog = null;
	private boolean update = false;
	/**
	 * Message codes for the handler. The result callback only ever sends SUCCESS_GET_INFO or
	 * FAIL_GET_INFO.
	 */
	public static final int SUCCESS_GET_INFO = 1;
	public static final int getDataFail = 3;
	public static final int FAIL_GET_INFO = 4;
	private String errorString;
	public ZenbedorLogic logic;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always lands in the hint branch.
	 */
	private long exitTime = 0;
	private String headPath;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, which is
			// not over 2000, so the app exits; a press at 13000 ms gives 3000, so the hint is
			// shown again and the time is reset.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// finish alone would only close this screen; System.exit also ends the process.
				System.exit(0);
			}
			// Returning true consumes the back press, so the first press does not close the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		Say.e("ssadas", "restart");
		// Re-reads the image file at headPath, so a file replaced while the activity was stopped
		// is shown; headPath itself is not re-read from preferences here.
		getHead();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Say.e("ssadas", "resume");
		// Runs on every resume, so the head folder is recreated if missing and the BitmapCache
		// singleton is emptied before the data is fetched again.
		checkFolder();
		progressDialog.setMessage("正在获取");
		progressDialog.show();
		// Fetching on every resume refreshes the page after returning from any screen started by
		// the click listener.
		GetMyHomePageInfo();
		getHead();
	}

	private void checkFolder() {
		File file = new File(CommanUtil.headSavePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		BitmapCache.getInstance().clean();
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
	}

	private void getHead() {
		Bitmap bm;
		Say.e(TAG, "头像保存地址=" + headPath);
		// When the file check passes, the decoded image replaces the view content; otherwise the
		// default head drawable is set as the background.
		if (CommanUtil.isFileExist(headPath, 1)) {
			bm = BitmapFactory.decodeFile(headPath, null);
			ivHead.setImageBitmap(bm);
		} else {
			ivHead.setBackgroundResource(R.drawable.head);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_my_setting);
		context = CMySettingActivity.this;
		sharedPreferences = getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
		currentVersionCode = CommanUtil.getVerName(context);
		newCurrentVersionCode = sharedPreferences.getString("current_version",
				"");
		ivHead = (CircularImage) findViewById(R.id.iv_setting_head);
		checkFolder();
		context = CMySettingActivity.this;
		logic = ZenbedorLogicImpl.GetInstance();
		ivSettingUpdate = (ImageView) findViewById(R.id.iv_setting_update);
		update = sharedPreferences.getBoolean("update", false);
		headPath = sharedPreferences.getString("userHead", "");
		Say.e(TAG, update + currentVersionCode + "==" + newCurrentVersionCode);
		// The update badge shows only when a stored newer version name exists and either the
		// stored update flag is true or the names differ. Example: current "1.2", stored "1.3",
		// flag false gives visible; an empty stored name hides it whatever the flag says.
		if (TextUtils.isEmpty(newCurrentVersionCode)
				|| (!update && currentVersionCode.equals(newCurrentVersionCode))) {
			ivSettingUpdate.setVisibility(View.GONE);
		} else {
			ivSettingUpdate.setVisibility(View.VISIBLE);
		}
		// The dialog must exist before onResume runs, which shows it again and starts the fetch.
		// Cancelable is off, so it stays up until the handler gets SUCCESS_GET_INFO or FAIL_GET_INFO.
		initProgressDialog();
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在获取");
		progressDialog.show();
		// The listener must exist before initUI runs, because initUI hands this field to every
		// clickable view; built later, those views would get null.
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_setting_update:
					progressDialog.setMessage("正在检测");
					progressDialog.show();
					// Same test as the badge, using the version fields read in onCreate. The
					// dialog is shown and cancelled at once, and then either a toast says the app
					// is current or the update screen opens.
					if (TextUtils.isEmpty(newCurrentVersionCode)
							|| (!update && currentVersionCode
									.equals(newCurrentVersionCode))) {
						progressDialog.cancel();
						ToastUtil.showToast(context, "您所用版本为最新版本，无需更新", Toast.LENGTH_SHORT);
					} else {
						progressDialog.cancel();
						intent = new Intent(context, CUpdateApp.class);
						startActivity(intent);
					}
					break;
				case R.id.rl_setting_aboutus:
					intent = new Intent(context, CAppIntrodution.class);
					startActivity(intent);
					break;
				case R.id.rl_my_subscription:
					intent = new Intent(context, CMySubstritionActivity.class);
					startActivity(intent);
					break;
				case R.id.ll_my_wallet:
					ToastUtil.showToast(context, "钱包功能暂未开放", Toast.LENGTH_SHORT);
					break;
				case R.id.rl_setting_public:
					intent = new Intent(context, PublishManage.class);
					startActivity(intent);
					break;
				case R.id.iv_setting_face_to_face:
					// homePageInfo stays null until the first successful fetch, so taps before
					// that do nothing.
					if (null != homePageInfo) {
						intent = new Intent(context, CUserQRcode.class);
						intent.putExtra("username", homePageInfo.username);
						intent.putExtra("university", homePageInfo.university);
						intent.putExtra("college", homePageInfo.college);
						startActivity(intent);
					}
					break;
				case R.id.iv_setting_head_con:
					intent = new Intent(context, CUserChangeActivity.class);
					// The profile is passed as a Gson JSON string under "param" for the edit
					// screen to rebuild.
					intent.putExtra("param", new Gson().toJson(homePageInfo));
					startActivity(intent);
					break;
				case R.id.iv_setting_me:
					intent = new Intent(context, CSettingApp.class);
					startActivity(intent);
					break;
				case R.id.rl_last_user_info:
				case R.id.rl_last_file_info:
				case R.id.tv_setting_data:
					// fileId -1 is the same marker initData uses to hide the latest-file rows, so
					// these taps only open a document that exists.
					if (homePageInfo.fileId != -1) {
						Intent intent = new Intent(context,
								DocumentDetail.class);
						Bundle b = new Bundle();
						b.putInt("fileId", homePageInfo.fileId);
						intent.putExtras(b);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		};
		initUI();
		// Created on the main thread, so the result callback posts here and views are touched only
		// on the UI thread. Only SUCCESS_GET_INFO and FAIL_GET_INFO close the dialog; getDataFail
		// only shows errorString.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SUCCESS_GET_INFO) {
					initData();
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				}
				if (msg.what == FAIL_GET_INFO) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
				}
				if (msg.what == getDataFail) {
					ToastUtil.showToast(context, errorString, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	HomePageInfo homePageInfo;
	Handler handler;

	/**
	 * The request parameter is sent empty. The callback runs the handler, not the views, so all UI
	 * work happens in handleMessage.
	 */
	private void GetMyHomePageInfo() {
		GetMyHomePageInfoParam param = new GetMyHomePageInfoParam();
		logic.GetMyHomePageInfo(param,
				new LogicHandler<GetMyHomePageInfoResult>() {
					@Override
					public void onResult(GetMyHomePageInfoResult result) {
						// homePageInfo is assigned before the message is sent, so initData always
						// sees the new data.
						if (result.isOk) {
							homePageInfo = result.homePageInfo;
							handler.sendEmptyMessage(SUCCESS_GET_INFO);
						} else {
							handler.sendEmptyMessage(FAIL_GET_INFO);
						}
						Say.i("GetMyHomePageInfo", result);
					}
				});
	}

	private void initData() {
		// An empty name shows a prompt to set a nickname instead of a blank line.
		if ("".equals(homePageInfo.username)) {
			username.setText("快给自己起个昵称吧！");
		} else {
			username.setText(homePageInfo.username);
		}
		college.setText(homePageInfo.college);
		university.setText(homePageInfo.university);
		// Counts of zero or below hide the badge with INVISIBLE, which keeps its layout space; a
		// positive count is shown as its number.
		if (homePageInfo.myWalletNews <= 0) {
			myWalletNews.setVisibility(View.INVISIBLE);
		} else {
			myWalletNews.setText("" + homePageInfo.myWalletNews);
			myWalletNews.setVisibility(View.VISIBLE);
		}
		if (homePageInfo.mySubscribeNews <= 0) {
			subscirbeNews.setVisibility(View.INVISIBLE);
		} else {
			subscirbeNews.setText("" + homePageInfo.mySubscribeNews);
			subscirbeNews.setVisibility(View.VISIBLE);
		}
		// With no latest file, both rows and the divider are removed with GONE. Otherwise all
		// three are shown again, since an earlier load may have hidden them.
		if (homePageInfo.fileId == -1) {
			line.setVisibility(View.GONE);
			rlLastUserInfo.setVisibility(View.GONE);
			rlLastFileInfo.setVisibility(View.GONE);

		} else {
			lastUsername.setText(homePageInfo.lastUsername);
			// The update time is given in seconds and turned into display text by TimeUtil.
			lastUpdateTime.setText(TimeUtil
					.secondToString(homePageInfo.lastUpdateTime));
			lastFileTitle.setText(homePageInfo.lastFileTitle);
			rlLastUserInfo.setVisibility(View.VISIBLE);
			rlLastFileInfo.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		// Both money fields go through BigDecimal and DecimalUtil.demicString for a uniform
		// display format.
		myAllMoney.setText(DecimalUtil.demicString(new BigDecimal(
				homePageInfo.myAllMoneny)));
		yestodayMoney.setText(DecimalUtil.demicString(new BigDecimal(
				homePageInfo.yestodayIncome)));
	}

	private void initUI() {
		line = findViewById(R.id.view_line);
		ivFaceToFace = (ImageView) findViewById(R.id.iv_setting_face_to_face);

		ivSettingHead = (ImageView) findViewById(R.id.iv_setting_head_con);
		ivSettingApp = (ImageView) findViewById(R.id.iv_setting_me);
		llMyDingYue = (RelativeLayout) findViewById(R.id.rl_my_subscription);
		rlAboutUs = (RelativeLayout) findViewById(R.id.rl_setting_aboutus);
		rlUpdateApp = (RelativeLayout) findViewById(R.id.rl_setting_update);
		llMyWallet = (LinearLayout) findViewById(R.id.ll_my_wallet);
		rlMyPublic = (RelativeLayout) findViewById(R.id.rl_setting_public);
		rlLastFileInfo = (RelativeLayout) findViewById(R.id.rl_last_file_info);
		rlLastUserInfo = (RelativeLayout) findViewById(R.id.rl_last_user_info);
		username = (TextView) findViewById(R.id.tv_setting_username);
		college = (TextView) findViewById(R.id.tv_setting_college);
		university = (TextView) findViewById(R.id.tv_setting_school);
		myWalletNews = (TextView) findViewById(R.id.tv_setting_my_wallet_mes);
		myAllMoney = (TextView) findViewById(R.id.tv_wallet_sum);
		yestodayMoney = (TextView) findViewById(R.id.tv_wallet_yest);
		subscirbeNews = (TextView) findViewById(R.id.iv_setting_my_interest_mes);
		lastUsername = (TextView) findViewById(R.id.tv_setting_publicer);
		lastUpdateTime = (TextView) findViewById(R.id.tv_setting_public_time);
		lastFileTitle = (TextView) findViewById(R.id.tv_setting_data);

		// All ten views share one listener, which picks the action by view id.
		rlLastFileInfo.setOnClickListener(ocl);
		rlLastUserInfo.setOnClickListener(ocl);
		rlMyPublic.setOnClickListener(ocl);
		llMyWallet.setOnClickListener(ocl);
		llMyDingYue.setOnClickListener(ocl);
		ivFaceToFace.setOnClickListener(ocl);
		ivSettingHead.setOnClickListener(ocl);
		ivSettingApp.setOnClickListener(ocl);
		rlAboutUs.setOnClickListener(ocl);
		rlUpdateApp.setOnClickListener(ocl);
	}

	/**
	 * Opened in onCreate from the "xzbbm" preferences file. It supplies the version name, update
	 * flag and head image path.
	 */
	private SharedPreferences sharedPreferences;
}
