/*
 * Shows the profile of one subscription account, whose id arrives as the int extra "param", and
 * lets the user subscribe or unsubscribe, open push settings, report the account or share it. Each
 * onResume shows a spinner and asks the logic layer for the account's info. The callback copies
 * the reply into the shared subscription object and posts a code to the handler, which redraws the
 * views through initData on the UI thread. Subscribe and cancel replies post success codes that
 * start a fresh fetch, so the button label changes only through refetched data. The avatar is
 * downloaded on its own thread and delivered through the same handler.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.lailo.X_SentSet;

import com.google.gson.Gson;
import com.sybelix.HttpProcess;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.Subscription;
import com.zenbedor.logic.params.CancelSubscribeParam;
import com.zenbedor.logic.params.GetSubscribeInfoParam;
import com.zenbedor.logic.params.ReportUserParam;
import com.zenbedor.logic.params.SubscribeUserParam;
import com.zenbedor.logic.results.CancelSubscribeResult;
import com.zenbedor.logic.results.GetSubscribeInfoResult;
import com.zenbedor.logic.results.SubscribeUserResult;

/**
 * 选择订阅号传过来的数据id
 * 显示订阅者的信息及功能选项
 */
public class CDataOfPublicer extends Activity implements OnClickListener{
	private ImageView ivBack, ivMore, ivPlatformIdenty ,ivVUser , ivUsericon;
	private LinearLayout llPopWindow, llDataOfPublisher, llMore, llShareToFriend, llReport, ll_cancel;
	private RelativeLayout rlBody, rlPushSetting, rlTencentWechat ,rlTencentQq ,rlSina;	
	private Button btCancelFoucus, subscribeButton, btCancel, btShutDown;
	/**
	 * flag records whether the more popup is showing: 0 means hidden and 1 means shown. The two
	 * more controls toggle it, and the share and cancel entries reset it to 0 when they hide the
	 * popup.
	 */
	private int subscribeId, flag = 0;
	/**
	 * userId is set from the intent in onCreate. The other fields are filled by each successful
	 * fetch and read by initData, the subscribe button and the push-settings screen.
	 */
	private Subscription subscription;//保存订阅号信息
	private Context context;
	private Intent intent;
	private ZenbedorLogic logic;//逻辑对象
	private TextView publisherName, publisherIntro, titlePublisher, pushSetting;
	private ProgressDialog progressDialog;
	private String recom = "推荐使用微信朋友圈";
	public static final int SUCCESS = 1;//初始化成功
	public static final int FAIL = 0;//初始化失败
	public static final int SUCCESS_SUBSCRIBE = 2;//订阅成功
	public static final int SUCCESS_CANCEL_SUBSCRIBE = 3;//取消订阅成功
	public static final int SELF = 4;//自己，无订阅取消订阅功能
	public static final int DOWNLOAD_IMG_SUCCESS = 5;//加载图片成功
	public static final int DOWNLOAD_IMG_FAIL = 6;//加载图片失败
	public static final int FAIL_SUBSCRIBE = 7;//订阅失败
	public static final int FAIL_CANCEL_SUBSCRIBE = 8;//取消订阅失败
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. Logic callbacks and the avatar thread post codes here instead of touching views
	 * themselves.
	 */
	Handler handler = new Handler() {	
		public void handleMessage(Message msg) {
			// SUCCESS redraws from subscription, and the two subscribe results refetch. For
			// example, a subscribe posts SUCCESS_SUBSCRIBE, GetSubscribeInfo runs, its callback
			// posts SUCCESS, and initData relabels the button.
			if(msg.what == SUCCESS) {
				//刷新界面数据
				initData();
			} else if(msg.what == SUCCESS_SUBSCRIBE) {
				//重新获取订阅号信息
				GetSubscribeInfo();
			} else if(msg.what == SUCCESS_CANCEL_SUBSCRIBE) {
				//重新获取订阅号信息
				GetSubscribeInfo();
			} else if(msg.what == SELF) {
				Toast.makeText(context, "老兄，别搞你自己啊！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == DOWNLOAD_IMG_SUCCESS) {
				ivUsericon.setImageBitmap((Bitmap)msg.obj);
			} else if(msg.what == FAIL || msg.what == FAIL_SUBSCRIBE || msg.what == FAIL_CANCEL_SUBSCRIBE) {
				// These failure codes carry the server's error text in msg.obj, while SELF carries
				// none and shows a fixed text.
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			
			//取消进度框
			// The icon download answers no request the dialog waits for, so it leaves the dialog up.
			if(progressDialog != null && msg.what != DOWNLOAD_IMG_SUCCESS && msg.what != DOWNLOAD_IMG_FAIL) {
				progressDialog.cancel();
			}
		}
		
	};

	@Override
	protected void onResume() {
		super.onResume();
		// progressDialog exists here because onCreate runs initUI, which builds it, before the
		// first onResume.
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		GetSubscribeInfo();//初始化数据
		// This runs at once with whatever subscription holds, before the fetch answers, and the
		// later SUCCESS message redraws with the new data. Because the fetch sits in onResume,
		// coming back from the push-settings or report screen refetches.
		initData();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_data_of_publicer);
		
		context = this;
		// The starting intent must carry extras. If the "param" key is missing, Bundle.getInt
		// gives id 0.
		subscribeId = getIntent().getExtras().getInt("param");//取出传过来的订阅号id
		logic = ZenbedorLogicImpl.GetInstance();//获得逻辑处理对象
		subscription = new Subscription();//创建一个新的获得订阅号信息的对象，用来保存所有信息
		subscription.userId = subscribeId;
		/* 初始化*/
		rlPushSetting = (RelativeLayout) findViewById(R.id.rl_setting);
		llDataOfPublisher = (LinearLayout) findViewById(R.id.c_ll_publisher);
		titlePublisher = (TextView) findViewById(R.id.tv_publicer_name);
		publisherName = (TextView) findViewById(R.id.tv_data_publicer);
		publisherIntro = (TextView) findViewById(R.id.tv_intro_publicer);
		pushSetting = (TextView) findViewById(R.id.tv_setting);
		ivVUser = (ImageView) findViewById(R.id.iv_data_vip);
		ivPlatformIdenty = (ImageView) findViewById(R.id.iv_data_senior);
		ivUsericon = (ImageView) findViewById(R.id.iv_usericon);
		// Must follow the lookups above, because initUI registers listeners on rlPushSetting and
		// llDataOfPublisher, which are found here.
		initUI();
	}
	
	/*初始化进度对话框*/
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(context);
		// Back can dismiss the spinner without stopping the pending request, and its reply still
		// reaches the handler.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
	}
	
	/*获取订阅号信息*/
	private void GetSubscribeInfo() {
		
		GetSubscribeInfoParam param = new GetSubscribeInfoParam();
		param.subscribeId = subscribeId;
		// Returns at once; the result reaches the views only through handler messages posted from
		// this callback.
		logic.GetSubscribeInfo(param, new LogicHandler<GetSubscribeInfoResult>() {
			@Override
			public void onResult(GetSubscribeInfoResult res) {
				// Any other failure shows its error and leaves the screen as it is.
				if (res.isOk) {
					subscription.isPlatformIdenty = res.isPlatformIdenty;
					subscription.isVUser = res.isVUser;
					// The server's pushSetting becomes isPush, whose values 0, 1 and 2 initData
					// turns into labels.
					subscription.isPush = res.pushSetting;
					subscription.userImage = res.userImage;
					subscription.isSubscribe = res.isSubscribe;
					subscription.userIntro = res.userIntro;
					subscription.userName = res.userName;
					Say.i("isSubscribe", subscription.isSubscribe); 
					Say.i("username", subscription.userName); 
					handler.sendEmptyMessage(SUCCESS);
				} else {
					// The error text "self" marks the viewer's own account and gets a fixed toast
					// instead of the server text.
					if (res.error.equals("self")) {
						handler.sendEmptyMessage(SELF);
					} else {
						handler.obtainMessage(FAIL, res.error).sendToTarget();
					}
				}
			}
		});
	}
	
	/*取消订阅的dialog*/
	private void showCancelDia() {	
			    //取消关注
				final AlertDialog dlg = new AlertDialog.Builder(context).create();	
			    // show() comes first because an AlertDialog builds its own content when first
			    // shown. Setting the window content afterwards replaces that content with this
			    // layout.
			    dlg.show();
			    Window window = dlg.getWindow();  
			    // 设置窗口的内容页面 
			    window.setContentView(R.layout.c_item_cancel_publicer);  
			    window.setGravity(Gravity.CENTER);  
			    // 获得显示器对象  
			    WindowManager windowManager = getWindowManager();  
			    Display display = windowManager.getDefaultDisplay();  
			    // 获得对话框的属性
			    LayoutParams p = dlg.getWindow().getAttributes();  
			    btCancelFoucus = (Button) window.findViewById(R.id.bt_cancel_focus);
			    btCancel = (Button) window.findViewById(R.id.bt_cancel );
			    // Confirming starts the unsubscribe and closes the dialog at once. The reply
			    // arrives later through the handler as SUCCESS_CANCEL_SUBSCRIBE or
			    // FAIL_CANCEL_SUBSCRIBE.
			    btCancelFoucus.setOnClickListener (new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						CancelSubscribe();
						dlg.cancel();
						
					}
				});
			    
			    btCancel.setOnClickListener (new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Say.e( "------->" ,"success");
						dlg.cancel();
					}
				});
	}
	
	/*分享给朋友的dialog*/
	private void showShareDia() {	
			    AlertDialog.Builder builder = new AlertDialog.Builder(context);  
			    builder.setCancelable(true); // 设置是否可以通过点击Back键取消  
			    final AlertDialog dlg = builder.create();
			    dlg.show();
			    Window window = dlg.getWindow();  
			    // 设置窗口的内容页面 
			    window.setContentView(R.layout.c_item_share_data_of_publicer);  
			    // Bottom gravity, zero decor padding and a MATCH_PARENT width below make the
			    // dialog a full-width sheet at the screen's bottom.
			    window.setGravity(Gravity.BOTTOM);  
			    window.getDecorView().setPadding(0, 0, 0, 0);
			    // 获得对话框的属性并修改  
			    LayoutParams lp = window.getAttributes(); 
			    lp.width = LayoutParams.MATCH_PARENT;
			    lp.height = LayoutParams.WRAP_CONTENT;
			    window.setAttributes(lp);  
			    btShutDown = (Button) window.findViewById(R.id.bt_shutdown);
			    rlTencentQq = (RelativeLayout) window.findViewById(R.id.rl_tencent_qq);
			    rlSina = (RelativeLayout) window.findViewById(R.id.rl_sina);
			    rlTencentWechat = (RelativeLayout) window.findViewById(R.id.rl_tencent_wechat);  
			    // One listener serves the three share targets, and each tap builds a fresh share
			    // intent. When the target app is installed, packageExist pins the intent to it, so
			    // the chooser offers only that app. When it is missing, a toast shows and the
			    // chooser still opens with every app that takes plain text.
			    OnClickListener ocl=new OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		            	switch(v.getId()){
		            	case R.id.rl_tencent_wechat:
		            		Intent intent = getShare();
		            		if (!packageExist(intent, "com.tencent.mm")) {
		            			Toast.makeText(CDataOfPublicer.this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
		            		}
		            		startActivity(Intent.createChooser(intent, recom));
		            		break;
		            	case R.id.rl_tencent_qq:
		            		Intent qqIntent = getShare();
		            		if (!packageExist(qqIntent, "com.tencent.mobileqq")) {
		            			Toast.makeText(CDataOfPublicer.this, "您尚未QQ", Toast.LENGTH_SHORT).show();
		            		}
		            		startActivity(Intent.createChooser(qqIntent, recom));
		            		break;
		            	case R.id.rl_sina:
		            		Intent weiboIntent = getShare();
		            		if (!packageExist(weiboIntent, "com.sina.weibo")) {
		            			Toast.makeText(CDataOfPublicer.this, "您尚未安装微博", Toast.LENGTH_SHORT).show();
		            		}
		            		startActivity(Intent.createChooser(weiboIntent, recom));
		            		break;
		            	
		            	}
		            }
		          };
		    rlTencentQq.setOnClickListener(ocl);
		    rlSina.setOnClickListener(ocl);
		   rlTencentWechat.setOnClickListener(ocl);
			OnClickListener shutDownOcl=new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_shutdown:
						dlg.cancel();
						break;
					}
					
				}
			};
			
		    btShutDown.setOnClickListener(shutDownOcl);
			
	}
	/*判断是否安装了指定包名的应用*/
	private boolean packageExist(Intent intent, String packageName) {
		boolean existOrNot = false;
		PackageManager pm = getPackageManager();
		try {
			// Absence shows up as NameNotFoundException from getPackageInfo. Only on success is
			// the intent restricted to that package, so callers get both a flag and a change to
			// the intent.
			pm.getPackageInfo(packageName, 0);
			intent.setPackage(packageName);
			existOrNot = true;
		} catch (NameNotFoundException e) {
			existOrNot = false;
		}
		
		return existOrNot;
		
	}
	
	/*返回分享信息的Intent*/
	private Intent getShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The account's share address comes from UserConfig for subscribeId, with &opt=share
		// appended at the end of the text.
		String text = "我正在使用学长帮帮忙\nhttp://app.example\n我发现了一个很不错的订阅号哦\n" + UserConfig.getUserShareUrl(subscribeId) + "&opt=share";
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_TITLE, "学长只能帮你到这里了");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	
	//订阅用户
	private void SubscribeUser() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		SubscribeUserParam param = new SubscribeUserParam();
		param.subscribeId = subscribeId;
		// New subscriptions always start with push setting 1, which initData shows as bubble only.
		param.pushSetting = 1;
		logic.SubscribeUser(param, new LogicHandler<SubscribeUserResult>() {
			@Override
			public void onResult(SubscribeUserResult res) {
				// Errors are routed as in GetSubscribeInfo: "self" gets the fixed toast, and any
				// other error is shown as text.
				if (res.isOk) {
					handler.sendEmptyMessage(SUCCESS_SUBSCRIBE);
				} else {
					if (res.error.equals("self")) {
						handler.sendEmptyMessage(SELF);
					} else {
						handler.obtainMessage(FAIL_SUBSCRIBE, res.error).sendToTarget();
					}
				}
				
				Say.i("SubscribeUser", res);
			}
		});
	}

	//取消订阅用户
	private void CancelSubscribe() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		CancelSubscribeParam param = new CancelSubscribeParam();
		// cancelId is the displayed account. There is no "self" check here, so every failure shows
		// the server text.
		param.cancelId = subscribeId;
		logic.CancelSubscribe(param, new LogicHandler<CancelSubscribeResult>() {
			@Override
			public void onResult(CancelSubscribeResult res) {
				if (res.isOk) {
					handler.sendEmptyMessage(SUCCESS_CANCEL_SUBSCRIBE);
				} else {
					handler.obtainMessage(FAIL_CANCEL_SUBSCRIBE, res.error).sendToTarget();
				}
				Say.i("CancelSubscribe", res);
			}
		});
	}
	   /** 
	    * 下载用户头像
	    */
	  class downloadUsericon extends Thread{
	 	   String url ;
	 	   public downloadUsericon(String url){
	 		   this.url = url;
	 	   }
	 	   @Override
	 	   public void run() {
	 		   Message msg = new Message();
	 		   // A null, empty or literal "null" address skips the network and reports
	 		   // DOWNLOAD_IMG_FAIL, as does a null download. The handler does nothing for that
	 		   // code, and it also leaves the spinner alone.
	 		   if(url != null && ! "".equals(url)&& ! "null".equals(url)){
	 			   byte[] imgByte = HttpProcess.downloadPhoto(url);
	 			   if(imgByte != null) {
	 				   // Decoding happens on this thread, off the UI thread, and the Bitmap
	 				   // travels to the handler in msg.obj.
	 				   Bitmap bm = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
	 				   msg.what = DOWNLOAD_IMG_SUCCESS;
		 			   msg.obj = bm;
	 			   }else {
	 				   msg.what = DOWNLOAD_IMG_FAIL;
	 			   }
	 		   }else {
	 			   msg.what = DOWNLOAD_IMG_FAIL;
	 		   }
	 		   // Each run sends exactly one message, either success or fail.
	 		   handler.sendMessage(msg);
	 	   }
	    }
	
	
	/*初始化数据*/
	private void initData() {
		// Each call starts a new download thread. With the call in onResume and the redraw on
		// SUCCESS, a successful resume starts two downloads.
		new downloadUsericon( subscription.userImage).start();
		titlePublisher.setText(subscription.userName);
		publisherName.setText(subscription.userName);
		Say.i("subscription.userName", subscription.userName);
		publisherIntro.setText(subscription.userIntro);
		// isPush 1 means bubble only, 2 bubble and notification, 0 no push. Any other value leaves
		// the previous label.
		if(subscription.isPush == 1) {
			pushSetting.setText(R.string.only_bubble);
		} else if(subscription.isPush == 2) {
			pushSetting.setText(R.string.bubble_and_notify);
		} else if (subscription.isPush == 0) {
			pushSetting.setText(R.string.no_push);
		}
		if(subscription.isVUser) {
			ivVUser.setBackgroundResource(R.drawable.attestation);
			ivVUser.setVisibility(View.VISIBLE);
		} else {
			ivVUser.setVisibility(View.INVISIBLE);
		}
		if(subscription.isPlatformIdenty) {
			ivPlatformIdenty.setBackgroundResource(R.drawable.attestation_0);
			ivPlatformIdenty.setVisibility(View.VISIBLE);
		} else {
			ivPlatformIdenty.setVisibility(View.INVISIBLE);
		}
		// 0 and 2 both show the subscribe label and 1 the unsubscribe label. Any other value
		// leaves the label unchanged.
		if(subscription.isSubscribe == 0 ) {
			subscribeButton.setText(R.string.focus);
		} else if(subscription.isSubscribe == 1) {
			subscribeButton.setText(R.string.no_focus);
		} else if (subscription.isSubscribe == 2) {
			subscribeButton.setText(R.string.focus);
		}
	}
	
	private void initUI() {
		/* 初始化控件并注册监听 */
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		llPopWindow = (LinearLayout) findViewById(R.id.ll_pop_window);
		rlBody = (RelativeLayout) findViewById(R.id.rl_body);
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		
		llShareToFriend = (LinearLayout) findViewById(R.id.ll_share_to_friends);	
		llReport = (LinearLayout) findViewById(R.id.ll_report);	
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		subscribeButton = (Button) findViewById(R.id.bt_focus);
		llReport.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		llShareToFriend.setOnClickListener(this);
		llMore.setOnClickListener(this);
		rlBody.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlPushSetting.setOnClickListener(this);
		subscribeButton.setOnClickListener(this);
		llDataOfPublisher.setOnClickListener(this);
		// The progress dialog is built last, and onResume depends on it existing.
		initProgressDialog();

	}


	//各个控件的点击事件
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_more:
			// Taps on ll_more and iv_more share this toggle: flag 0 shows the popup and sets 1,
			// otherwise the popup is hidden and flag is set to 0.
			if(flag == 0) {
				llPopWindow.setVisibility(View.VISIBLE);
				flag = 1;
			} else {
				llPopWindow.setVisibility(View.GONE);
				flag = 0;
			}
			break;
		case R.id.iv_more:
			if(flag == 0) {
				llPopWindow.setVisibility(View.VISIBLE);
				flag = 1;
			} else {
				llPopWindow.setVisibility(View.GONE);
				flag = 0;
			}
			break;
		
			
		case R.id.rl_body:
			// A tap on the body hides the popup, and flag keeps its value.
			llPopWindow.setVisibility(View.GONE);
			break;
		case R.id.rl_setting:
			//跳转到提醒设置界面,得到该用户的push状态
		      Bundle bundle = new Bundle();
			  // The whole subscription, including userId and isPush, goes to X_SentSet as JSON
			  // under "param". The next onResume refetches and picks up any change made there.
			  bundle.putString("param", new Gson().toJson(subscription));
			  intent = new Intent(context,X_SentSet.class);
			  intent.putExtras(bundle);
			startActivity(intent);
			break;
		// isSubscribe 0 or 2 counts as not subscribed and subscribes. Any other value counts as
		// subscribed and cancels, each behind the spinner that the handler later cancels.
		case R.id.bt_focus:
			//如果已经关注则取消关注，如果没有关注则直接关注
			 if(subscription.isSubscribe == 0 || subscription.isSubscribe == 2) {
				 //关注
				 progressDialog.setMessage("正在偷偷得关注！");
				 progressDialog.show();
				SubscribeUser();
				} else { 
					//已经关注，取消关注
					progressDialog.setMessage("正在偷偷忽视！");
					progressDialog.show();
					CancelSubscribe();
				}	
			break;
		case R.id.ll_share_to_friends:
			showShareDia();
			llPopWindow.setVisibility(View.GONE);
			flag = 0;
			break;
		case R.id.ll_report:
			//跳转到举报界面
			//获得举报用户Id
			ReportUserParam param = new ReportUserParam();
			// The report screen receives a ReportUserParam as JSON under "param", with only
			// reportId set here.
			param.reportId = subscribeId;
			Bundle b = new Bundle();
			b.putString("param", new Gson().toJson(param));
			intent = new Intent(context,CReportActivity.class);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.ll_cancel:
			// This menu entry asks for confirmation before unsubscribing, unlike the focus button,
			// and also closes the popup.
			showCancelDia();
			llPopWindow.setVisibility(View.GONE);
			flag = 0;
			break;
		}
	}

}
