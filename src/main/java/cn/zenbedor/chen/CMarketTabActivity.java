/*
 * Builds a three-tab market screen whose tabs host the recommend, college and nearby activities,
 * under a title bar that shows the user's school name and icon. Creation runs in order: prepare
 * the icon folder and clear the bitmap cache, read preferences, add the tabs, wire the listeners
 * and views, build the handler, then request school info. A successful result is saved to
 * preferences and UserConfig, and DownloadIconThread fetches the icon and posts REFRASH_UI. A
 * failed result posts ERROR_RESULT instead. Either message is handled on the main thread and
 * closes the loading dialog.
 */
package cn.zenbedor.chen;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.lailo.X_ChooseSch;

import com.fendabex.helloxz.utils.BitmapCache;
import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.view.CommentUtil;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.params.GetSchoolInfoParam;
import com.zenbedor.logic.results.GetSchoolInfoResult;
import com.zxing.activity.CaptureActivity;

import java.io.File;

public class CMarketTabActivity extends TabActivity{

	/**
	 * The result callback writes this, and the download thread and the handler both read it.
	 */
	private String schoolIconUrl;
	private String schoolName;
	private String collegeName;
	private String errorString;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ImageView ivIcon ;
	private ImageView ivQRcode;
	private TextView tvSchoolName;
	private Intent intent=null;									//意图
	private Context context;
	private TabHost tabHost;
	private CommentUtil.ScreenParams params;					// 手机信息
	private final String folder = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/image/schoolIcon/";	// 存放图片文件夹
	private ProgressDialog progressDialog;						// 读取学校名称时进度条
	private Handler handler;
	private final static int REFRASH_UI = 1;					// 刷新UI
	private final static int ERROR_RESULT = -1;					// 请求失败
	private View.OnClickListener ocl=null;
	/**
	 * Indexed by tab position, so the order must match the order of the addTab calls in initUI.
	 */
	private int[] selectedTabIcons = {							// 激活图标
			R.drawable.recommend_active, 
			R.drawable.college_active, 
			R.drawable.nearby_active};	
	private int[] unSelectedTabIcons = {						// 未激活图标
			R.drawable.recommend_default,  
			R.drawable.college_default, 
			R.drawable.nearby_default};		
	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long exitTime = 0;										// 退出时间(双击回退键取消)
	
	/**
	 * 实现双击回退键提示框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
			// is 1500 ms later, which is not over 2000, so the app exits. A press at 12500 ms
			// instead would show the toast again and reset the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// 弹出提示，可以有多种方式
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// 退出应用进程
				System.exit(0);
			}
			// A back key-down is consumed on both branches, so the default back handling never
			// runs for it.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}
	
	/**
	 * 初始化活动
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_market_main);
		initUI();
	}

	/**
	 * 初始化各个组件
	 */
	private void initUI(){
		// 检查图片存放文件夹
		checkFolder();
		// 读取学校和学校头像
		sharedPreferences = this.getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// 获取手机信息
		params = CommentUtil.getScreenParams(this);
		context = this;
		// 获取tabHost进行初始化
		tabHost = getTabHost();
		// 初始化Tab标签（共三个，分别向各Activity传递一个意图）
		intent=new Intent(this,CRecommendActivity.class);
		// Tab 0 starts with its active icon and the others with default icons. The change listener
		// is set after setCurrentTab(0), so updateTab does not run for this first selection.
		addTab("First", R.drawable.recommend_active, intent);
		intent=new Intent(this,CCollegeActivity.class);
		addTab("Second", R.drawable.college_default, intent);
		intent=new Intent(this,CNearByActivity.class);
		addTab("Third", R.drawable.nearby_default, intent);
		// 默认选中第一个Tab
		tabHost.setCurrentTab(0);
		
		// 根据各Tab的状态来更新每个Tab的icon
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				updateTab(tabHost);// 更新
			}
		});

		ocl=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 点击选择学校
				case R.id.iv_market_title_schlogo:
					intent = new Intent(context, X_ChooseSch.class);
					startActivity(intent);
					break;

				// 点击扫码
				case R.id.iv_market_qrcode:
					intent = new Intent(context, CaptureActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		//拿到label对象
		tvSchoolName = (TextView)findViewById(R.id.tv_market_title_schname);
		tvSchoolName.setText("");
		ivIcon = (ImageView)findViewById(R.id.iv_market_title_schlogo);
		ivIcon.setOnClickListener(ocl);
		ivQRcode = (ImageView)findViewById(R.id.iv_market_qrcode);
		ivQRcode.setOnClickListener(ocl);
		// Built before initSchoolName, so both the error path and the download thread have a
		// handler to post to. It is created on the main thread, so messages are applied there.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// The icon path comes from the same URL and folder that DownloadIconThread saved
				// to.
				if (msg.what == REFRASH_UI) {
					String filePath = FileUtil.getFilePath(schoolIconUrl, folder);
					ivIcon.setTag(filePath);
					tvSchoolName.setText(schoolName);
					// The icon is loaded at 30 density units square. At density 2.0 that is 60 by
					// 60 pixels.
					new ImageAsynTask(ivIcon, (int)(params.density*30), (int)(params.density*30)).execute(filePath);	
					progressDialog.cancel();
				}
				if (msg.what == ERROR_RESULT) {
					Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
					progressDialog.cancel();
				}
			
			}
			
		};
		initSchoolName();
	}
	/**
	 * 读取学校和学校头像
	 */
	private void initSchoolName(){
		progressDialog = new ProgressDialog(context);
		CommanUtil.progressDialogShow(progressDialog, "正在加载");
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetSchoolInfoParam getSchoolInfoParam = new GetSchoolInfoParam();
		// The inner getInt reads the same key, so when "ucode" is missing the value is simply 0.
		// The same applies to "ccode" below.
		getSchoolInfoParam.ucode = sharedPreferences.getInt("ucode", sharedPreferences.getInt("ucode", 0));
		getSchoolInfoParam.ccode = sharedPreferences.getInt("ccode", sharedPreferences.getInt("ccode", 0));
		Say.i("CMAKER", getSchoolInfoParam.ucode+"  "+getSchoolInfoParam.ccode);
		logic.GetSchoolInfo(getSchoolInfoParam, new LogicHandler<GetSchoolInfoResult>(){
			@Override
			public void onResult(GetSchoolInfoResult result) {
				if (result.isOk) {
					schoolIconUrl = result.uicon;// URL 类型
					schoolName = result.uname;// uname 名称
					collegeName = result.cname;// cname 名称
					
					UserConfig.schoolName = schoolName;
					UserConfig.collegeName = collegeName;
					
					editor.putString("schoolName", schoolName);
					editor.putString("collegeName", collegeName);
					// commit writes synchronously, so the names are stored before the icon
					// download starts.
					editor.commit();

					// The download runs off the callback's thread. Its thread posts REFRASH_UI
					// when downloadFile returns, and the progress dialog stays open until then.
					new DownloadIconThread().start();
				} else {
					errorString = result.error;
					handler.sendEmptyMessage(ERROR_RESULT);
				}
			}
		});
	}
	
	private void checkFolder(){
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 创建文件的同时，清除缓存
		BitmapCache.getInstance().clean();
	}
	
	/**
	 * 更新标签
	 * @param tabHost
	 */
	private void updateTab(final TabHost tabHost) {
		// 激活图标
		int curr = tabHost.getCurrentTab();
		// Tabs were added in order, so a widget child's index equals its tab index and its
		// position in the icon arrays.
		View view = tabHost.getTabWidget().getChildAt(curr);
		ImageView imageView =  (ImageView) view.findViewById(R.id.icon);
		imageView.setImageDrawable(getResources().getDrawable(selectedTabIcons[curr]));
		
		// 没激活图标
		for (int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
			if (i==curr) continue;
			View tabView = tabHost.getTabWidget().getChildAt(i);
			ImageView tabIcon =  (ImageView) tabView.findViewById(R.id.icon);
			tabIcon.setImageDrawable(getResources().getDrawable(unSelectedTabIcons[i]));
		}
	}
	
	/**
	 * 添加标签
	 * @param label	标签文字内容
	 * @param drawableId	图标
	 * @param intent	调用下级活动的意图
	 */
	private void addTab(String label, int drawableId, Intent intent) {
		// Inflated with attach set to false so the widget's layout params apply; tabHost.addTab
		// attaches the view later.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.c_tabhost_indicator,getTabWidget(), false);
		TabHost.TabSpec spec = tabHost.newTabSpec(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);	//意图的设置的Content
		tabHost.addTab(spec);
	}
	
	/**
	 * 下载学校头像后通知刷新界面
	 */
	class DownloadIconThread extends Thread {
		@Override
		public void run() {
			// The icon is saved under folder, where the handler expects to find it.
			FileUtil.downloadFile(schoolIconUrl, folder, null);
			handler.sendEmptyMessage(REFRASH_UI);
		}
	}
}
