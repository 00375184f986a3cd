/*
 * Shows one document's details and lets the user pay, download, print, send, share or bookmark it.
 * onCreate binds the views and calls getDocInfo. Its callback stores the server result in info and
 * posts numbered messages to handler, which fills the views on the main thread. Preview pages, the
 * QR image and profile icons are cached under external storage, and each finished download posts a
 * message that refreshes the views. A document download goes through getDownloadUrl, then
 * GET_URL_SUCCESS, then the FileDownload thread, which reports through the static downloadHandler
 * and a broadcast to DownloadReceiver. The static iv_download and isDownloadMap are shared with
 * those static parts.
 */
package com.fendabex.helloxz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.App;
import cn.zenbedor.R;
import cn.zenbedor.chen.CChangeEmail;
import cn.zenbedor.chen.CDataOfPublicer;
import cn.zenbedor.chen.CMySettingActivity;
import cn.zenbedor.mw.activity.PayWayActivity;

import com.google.gson.Gson;
import com.fendabex.helloxz.utils.BitmapCache;
import com.fendabex.helloxz.utils.FileDownloadUtil;
import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.utils.LoadingView1AsynTask;
import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.utils.VoicePlayerImp;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.LoadingImageView;
import com.fendabex.helloxz.view.LoadingView1;
import com.fendabex.helloxz.view.PagerAdapter1;
import com.fendabex.helloxz.view.PopupBox;
import com.fendabex.helloxz.view.RoundCornerImageView;
import com.fendabex.helloxz.view.SharePage;
import com.fendabex.helloxz.view.TopBar;
import com.fendabex.helloxz.view.VoiceView;
import com.sybelix.HttpProcess;
import com.sybelix.QGjson;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.Comment;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.params.DownLoadFileToSDCardParam;
import com.zenbedor.logic.params.DownloadFileParam;
import com.zenbedor.logic.params.GetDocumentParam;
import com.zenbedor.logic.params.RefreshFileImagesParam;
import com.zenbedor.logic.results.DownloadFileResult;
import com.zenbedor.logic.results.GetDocumentResult;
import com.zenbedor.logic.results.RefreshFileImagesResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DocumentDetail extends Activity implements View.OnClickListener{
	
	/**
	 * Static so that downloadHandler and DownloadReceiver, which have no instance, can change the
	 * icon; each onCreate points it at the newest screen's button.
	 */
	private static ImageView iv_download;
	
	private View vCover,vCommentDivider;
	private TopBar topbar;
	private ViewPager vpPicture;
	private TextView tvDesc;
	private CheckBox cbDesc;
	private PopupBox box; 
	private SharePage share;
	private LinearLayout llQrCode;
	private ScrollView svBody;
	private RelativeLayout rlComment;
	private ListView lvComment;
	private RoundCornerImageView ivUIcon;
	private ImageView ivIcon,ivQrCode;
	private SharedPreferences sharedPreferences;
	private int fileId;
	private String fileKey;
	/**
	 * Null until known, true while a URL request or transfer for this document runs, false once it
	 * ends or fails; every write is mirrored into isDownloadMap.
	 */
	private Boolean isDownload = null;
	/**
	 * Holds only the folder until message 255 or 15 appends the file name, so the download button
	 * and FileDownload see the full path only after the details have arrived.
	 */
	String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenbedor/file_download/";
	private String downloadUrl = "";
	/**
	 * Keyed by file id as a string and kept across instances; onResume looks it up with the
	 * intent's fileId in decimal, while the writers use info.file_id.
	 */
	public static HashMap<String,Boolean> isDownloadMap=new HashMap<String, Boolean>();
	private DocumentInfo info=new DocumentInfo();
	private Intent faceToFaceIntent;
	private VoiceView vvVoice;
	private LoadingImageView livDefault;
	/**
	 * FileUtil.getFilePath maps an image URL to a file in this folder; preview pages, the QR image
	 * and the uploader icon are cached here.
	 */
	private final String folder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenbedor/image/detail/";
	/**
	 * Commenter head icons are cached here, apart from the detail images.
	 */
	private final String headsFolder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenbedor/image/heads/";

	private CommentUtil.ScreenParams screenParams;
	
	Context context;
	ZenbedorLogic logic;
	
	/**
	 * A tap on a preview page takes the same paid/unpaid route as the view button.
	 */
	private View.OnClickListener ocl=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			JumpToImageDetailView();
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so every message runs there and may
	 * touch views; the fields it reads must be bound in onCreate before getDocInfo can answer.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Used when preview images exist: the pager is attached, then control falls into 255
			// so both appear together.
			case 15:
				livDefault.setVisibility(View.GONE);
				vpPicture.setAdapter(adapter);
				// falls through to fill in the document details
			case 255:	
				// Only the last path segment of "name.extension" is kept, e.g. file_name "notes"
				// and extension "pdf" give ".../file_download/notes.pdf"; a file already there
				// switches the button to the open icon.
				savePath += localFileName(info.file_name+"."+info.file_extension);
				File file=new File(savePath);
				if(file.exists()){
					iv_download.setBackgroundResource(R.drawable.bt_open_selector);
				}
				// The voice view is shown only for a positive length.
				if(info.yaohe_length<=0){
					vvVoice.setVisibility(View.GONE);
				}else{
		    		vvVoice.setVisibility(View.VISIBLE);
		    		vvVoice.setLength(info.yaohe_length);
		    		vvVoice.setVoice(Text.noNull(info.yaohe_url));
				}
				
				((TextView)findViewById(R.id.tv_doc_name)).setText("      "+info.file_name);
				// Counts above 100 are capped in both labels: 37 shows "（37）", 250 shows "（100+）".
				if(info.comment_count<=100){
					((TextView)findViewById(R.id.tv_comment_count)).setText("（"+info.comment_count+"）");
					((TextView)findViewById(R.id.tv_comment_count2)).setText("（"+info.comment_count+"）");
				}else{

					((TextView)findViewById(R.id.tv_comment_count)).setText("（100+）");
					((TextView)findViewById(R.id.tv_comment_count2)).setText("（100+）");
				}
				// With no comments the rating shows a default 5.0; otherwise good_comment_rate is
				// printed with at most one decimal, e.g. 3.67 becomes "3.7" and 4.0 becomes "4".
				if(info.comment_count<=0){
					((TextView)findViewById(R.id.tv_score2)).setText("平均评分 ：5.0");
					((TextView)findViewById(R.id.tv_score)).setText("平均评分 ：5.0");
					((RatingBar)findViewById(R.id.rtb_rate2)).setRating(5.0f);
					((RatingBar)findViewById(R.id.rtb_rate)).setRating(5.0f);
				}else{
					float rating=info.good_comment_rate;
					((TextView)findViewById(R.id.tv_score2)).setText("平均评分 ："+new DecimalFormat("#.#").format(rating));
					((TextView)findViewById(R.id.tv_score)).setText("平均评分 ："+new DecimalFormat("#.#").format(rating));
					((RatingBar)findViewById(R.id.rtb_rate2)).setRating(rating);
					((RatingBar)findViewById(R.id.rtb_rate)).setRating(rating);
				}
				
				// The price is read as hundredths: 1250 moved two places left prints "￥12.50".
				BigDecimal bd=new BigDecimal(info.price);
				((TextView)findViewById(R.id.tv_price)).setText("￥"+bd.movePointLeft(2));
				
				ivIcon.setImageResource(CommentUtil.getFileTypeIconId(info.file_extension));
				
				((TextView)findViewById(R.id.tv_voucher)).setText(info.pay_type==0?"支持代金券":"仅现金支付");
				((TextView)findViewById(R.id.tv_my_voucher)).setText(info.pay_type==0?"可用代金券金额 ￥58.00":"可用现金 ￥30.00");
				// Empty description, uploader text or uploader name fall back to fixed placeholder
				// strings.
				tvDesc.setText(Text.isEmpty(info.file_info)?"此资料来自一名默默的学长":info.file_info);
				((TextView)findViewById(R.id.tv_uni)).setText(Text.isEmpty(info.user_description)?"学长只能帮你到这儿了":info.user_description);
				((TextView)findViewById(R.id.tv_col)).setText("");
				((TextView)findViewById(R.id.tv_unknow)).setText(Text.isEmpty(info.user_name)?"学长帮帮忙":info.user_name);
				
				// Attached only here because getCount reads info.comment_list, which exists once
				// the fetched document has replaced info.
				lvComment.setAdapter(lvAdapter);
				
				// Removing the cover makes the screen underneath usable once the details are
				// filled.
				vCover.setVisibility(View.GONE);
				break;
			// Posted from the URL callback, so the thread starts only after downloadUrl is set.
			case GET_URL_SUCCESS:
				new FileDownload().start();
				break;
			// Posted by RefreshImagesThread once preview URLs exist; the pager is attached without
			// filling the details again.
			case 242:
				livDefault.setVisibility(View.GONE);
				vpPicture.setAdapter(adapter);
				break;
			// Expects msg.obj to be the error text as a String.
			case SHOW_ERROR:
				iv_download.setBackgroundResource(R.drawable.z_download_bn_selector);
				Toast.makeText(DocumentDetail.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// A commenter head finished downloading; redrawing the list re-binds the rows so they
			// find the saved file.
			case 241:
				lvAdapter.notifyDataSetChanged();
				break;
			// Posted after any detail image download completes: the QR and uploader icon are
			// reloaded if their URLs exist, and forceRefresh lets pager pages re-read their cached
			// files.
			case 243:
				if(info.qrcode_str!=null){
					String path=FileUtil.getFilePath(info.qrcode_str, folder);
					ivQrCode.setTag(path);
					new ImageAsynTask(ivQrCode, (int)(screenParams.density*150), (int)(screenParams.density*150)).execute(path);
				}
				if(info.user_icon_url!=null){
					String path=FileUtil.getFilePath(info.user_icon_url, folder);
					ivUIcon.setTag(path);
					new ImageAsynTask(ivUIcon, 150, 150).execute(path);
				}
				adapter.forceRefresh();
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Actions of the popup menu opened from the top bar's right button.
	 */
	private PopupBox.PopupBoxListener boxListener=new PopupBox.PopupBoxListener() {
		
		@Override
		public void onShareClick() {
			share.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFaceToFaceClick() {
			// Opens the QR screen only when a cache path for the QR URL could be formed.
			String path=FileUtil.getFilePath(info.qrcode_str, folder);
			if(path!=null){
				faceToFaceIntent=new Intent(DocumentDetail.this,DocumentQRcode.class);
				faceToFaceIntent.putExtra("path",path);
				faceToFaceIntent.putExtra("file_extension",info.file_extension);
				faceToFaceIntent.putExtra("file_name",info.file_name);
				startActivity(faceToFaceIntent);
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onAddToCloudBagClick() {
			// Bookmarks are a string set of keys "doc_info" plus the real file name in app
			// preferences, each key holding the document as JSON.
			String 
			keyString="doc_id_list",
			docKeyString="doc_info"+info.file_real_name;
			
			Set<String> docIdList  = App.context.sharedPreferences.getStringSet(keyString, new HashSet<String>());
			// A document already in the set is not written again, yet the toast still appears.
			if(!docIdList.contains(docKeyString)){
				docIdList.add(docKeyString);
				
				App.context.editor.putString(docKeyString,QGjson.toJsonStr(info));
				App.context.editor.putStringSet(keyString, docIdList);
				App.context.editor.commit();
			}
			
			Toast.makeText(DocumentDetail.this, "已加入书包", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Each share button builds the same plain-text intent, pins it to the target app's package
	 * when installed, and otherwise shows a toast and opens an unrestricted chooser.
	 */
	private SharePage.ShareListener shareListener=new SharePage.ShareListener() {
		
		private String recom="推荐使用微信朋友圈";
		
		@Override
		public void onQQClick() {
			Intent intent=getShare();
			if(!packageExist(intent, "com.tencent.mobileqq"))
				Toast.makeText(DocumentDetail.this, "您尚未QQ", Toast.LENGTH_SHORT).show();
			startActivity(Intent.createChooser(intent, recom));
		}
		
		@Override
		public void onWeiChatClick() {
			Intent intent=getShare();
			if(!packageExist(intent, "com.tencent.mm"))
				Toast.makeText(DocumentDetail.this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			startActivity(Intent.createChooser(intent, recom));
		}
		
		@Override
		public void onWeiBoClick() {
			Intent intent=getShare();
			if(!packageExist(intent, "com.sina.weibo"))
				Toast.makeText(DocumentDetail.this, "您尚未安装微博", Toast.LENGTH_SHORT).show();
			startActivity(Intent.createChooser(intent, recom));
		}
		
		@Override
		public void onFriendCircleClick() {
			Intent intent=getShare();
			if(!packageExist(intent, "com.tencent.mm"))
				Toast.makeText(DocumentDetail.this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
			startActivity(Intent.createChooser(intent, recom));
		}
		
		// getPackageInfo throws NameNotFoundException when the package is absent, so setPackage
		// runs and true is returned only for an installed app.
		private boolean packageExist(Intent intent,String pkg){
			boolean result=false;
	        PackageManager packageManager=DocumentDetail.this.getPackageManager();
	        try{
	            packageManager.getPackageInfo(pkg, 0);
	            intent.setPackage(pkg);
	            result=true;
	        }catch (PackageManager.NameNotFoundException e)
	        {
	        	Say.e(TAG,e);
	        }
	        return result;
	    }
		
		// The shared text ends with the document's web_url; the new-task flag is set on the
		// intent.
		private Intent getShare(){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");//纯文本
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			String shareStr="我正在使用学长帮帮忙\nhttp://app.example\n我发现了一份很不错的资料哦\n"
					+info.web_url;
			intent.putExtra(
					Intent.EXTRA_TEXT,shareStr);
			intent.putExtra(
					Intent.EXTRA_TITLE,"学长只能帮你到这里了");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}
	};
	
	/**
	 * Rows come from info.comment_list; heads are read from headsFolder or downloaded into it.
	 */
	private BaseAdapter lvAdapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=LayoutInflater.from(DocumentDetail.this).inflate(R.layout.l_comment_list_item, parent,false);
			
			Comment comment=info.comment_list.get(position);
			
			((TextView)convertView.findViewById(R.id.tv_comments)).setText(comment.content);
			((TextView)convertView.findViewById(cn.smssdk.R.id.tv_name)).setText(comment.comment_user_name);
			((TextView)convertView.findViewById(R.id.tv_time)).setText(Text.getYMD(comment.time*1000L));
			ImageView iv=(ImageView)convertView.findViewById(R.id.iv_head);
			String path=FileUtil.getFilePath(comment.comment_user_icon, headsFolder);
			// A missing head file starts a download and leaves the row's image untouched; only a
			// completed download posts 241, whose redraw binds the file through the else branch.
			if(!new File(path).exists()){
				if(comment.comment_user_icon!=null){
					DownLoadFileToSDCardParam param=new DownLoadFileToSDCardParam();
					param.folder=headsFolder;
					param.urls.add(comment.comment_user_icon);
					param.handler=new FileDownloadUtil.DownloadHandler() {
						
						@Override
						public void onDownloadResult(int result, String filePath, String msg) {
							// Only DOWNLOAD_COMPLETE triggers a list refresh, so the row is re-bound
							// and picks up the newly saved icon.
							if(FileDownloadUtil.DOWNLOAD_COMPLETE==result)
								handler.sendEmptyMessage(241);
						}
					};
					logic.DownLoadFileToSDCard(param, null);
				}
			}else{
				iv.setTag(path);
				new ImageAsynTask(iv,100,100).execute(path);
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// Addition binds tighter than the shift, so this is (position+1)<<10: position 0 gives
			// 1024, position 2 gives 3072.
			return position+1<<10;
		}
		
		@Override
		public Object getItem(int position) {
			return info.comment_list.get(position);
		}
		
		@Override
		public int getCount() {
			return info.comment_list.size();
		}
	};
	
	/**
	 * One page per preview URL; each page's view is also the key object the pager tracks.
	 */
	private PagerAdapter1 adapter=new PagerAdapter1() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View)object);
		}
		
		@Override
		public int getCount() {
			return info.viewImageUrlList.size();
		}
		
		// A page whose image is not cached starts its download and still shows at once; the
		// completion posts 243, whose forceRefresh reloads it. Images are decoded to screen width
		// by 370 dp.
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			LoadingView1 iv = new LoadingView1(DocumentDetail.this);
			
			String path=FileUtil.getFilePath(info.viewImageUrlList.get(position), folder);
			if(!new File(path).exists()){
				downloadPic(position,false);
			}
			
			iv.setImageClick(ocl);
			iv.setTag(path);
			iv.setActivity(DocumentDetail.this);
			iv.show();
			
			new LoadingView1AsynTask(iv, screenParams.width, (int)(screenParams.density*370)).execute(path);
			view.addView(iv);
			return iv;
		}
	};
	/**
	 * These codes are shared by handler, downloadHandler and the "downloadState" broadcast extra;
	 * SHOW_ERROR means the same in all three.
	 */
	public static final int GET_URL_SUCCESS=10;
	public static final int CHANGE_STATE_OPEN=11;
	public static final int CHANGE_STATE_DOWNING=12;
	public static final int SHOW_ERROR=13;
	public static final int CHANGE_STATE_DOWNLOAD=14;
	private static final String TAG = DocumentDetail.class.getName();
	/**
	 * Static and created when the class loads, so FileDownload can update the static button icon
	 * without a reference to the screen.
	 */
	public static Handler downloadHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_STATE_OPEN:
				iv_download.setBackgroundResource(R.drawable.bt_open_selector);
				break;
			case CHANGE_STATE_DOWNING:
				iv_download.setBackgroundResource(R.drawable.z_downloading_blue_default);
				break;
			case CHANGE_STATE_DOWNLOAD:
				iv_download.setBackgroundResource(R.drawable.z_download_bn_selector);
				break;
			case SHOW_ERROR:
				iv_download.setBackgroundResource(R.drawable.z_download_bn_selector);
				break;
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * Asks the logic layer for a download address by file_real_name; on success the address is
	 * stored and GET_URL_SUCCESS starts the transfer from the main thread.
	 */
	void getDownloadUrl()
	{
		DownloadFileParam param = new DownloadFileParam();
		param.file_index = info.file_real_name;

		logic.DownloadFile(param, new LogicHandler<DownloadFileResult>() {

			@Override
			public void onResult(final DownloadFileResult result) {
				if (result.isOk) {					
					downloadUrl = result.download_addr;
					handler.sendEmptyMessage(GET_URL_SUCCESS);
				}
				else{
					// Failure clears the in-progress flag so a later tap can retry; the toast and
					// icon reset go through runOnUiThread because the callback thread is not
					// assumed to be the main one.
					isDownload=false;
					isDownloadMap.put(info.file_id, isDownload);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DocumentDetail.this, result.error, Toast.LENGTH_SHORT).show();
							iv_download.setBackgroundResource(R.drawable.z_download_bn_selector);
						}
					});
				}
			}
		});
	}
	/**
	 * A screen reopened while a transfer for the same id is running shows the downloading icon
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isDownload=isDownloadMap.get(""+fileId);
		if(isDownload!=null&&isDownload){
			iv_download.setBackgroundResource(R.drawable.z_downloading_blue_default);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set and on every creation, removing any cached files for two
		// fixed addresses.
		deleteQRCode();
		setContentView(R.layout.l_document_detail);
		context = this;
		// Screen density and width are read first because the handlers and adapters scale images
		// by them.
		screenParams=CommentUtil.getScreenParams(this);
		logic = ZenbedorLogicImpl.GetInstance();
		findViewById(R.id.rl_user_detile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Bundle bundle = new Bundle();
				Intent intent;
				sharedPreferences = DocumentDetail.this.getSharedPreferences(
						"xzbbm", Context.MODE_PRIVATE);
				// The stored user id defaults to -1 when absent; a match with the uploader opens
				// the own-settings screen with the user serialised as JSON, otherwise the
				// uploader's profile by id.
				int myUserId = sharedPreferences.getInt("userId", -1);
				if (myUserId == info.userid) {
					// 打开我的个人信息
					intent = new Intent(context, CMySettingActivity.class);
					bundle.putString("param", (new Gson()).toJson(UserConfig.mine));
					intent.putExtras(bundle);
				} else {
					// 打开他人个人信息
					intent = new Intent(context, CDataOfPublicer.class);
					bundle.putInt("param", info.userid);
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		});
		
		
		ivUIcon=(RoundCornerImageView)findViewById(R.id.iv_schlgo);
		// Corners are rounded by 20 dp in both directions.
		ivUIcon.setRedius(20*screenParams.density, 20*screenParams.density);
		vCover=findViewById(R.id.v_cover);
		vCover.setOnClickListener(this);
		livDefault=(LoadingImageView)findViewById(R.id.liv_default);
		ivIcon=(ImageView)findViewById(R.id.iv_icon);
		// A missing "fileId" extra becomes -1 and is still sent to the server.
		fileId=getIntent().getIntExtra("fileId", -1);
		fileKey=getIntent().getStringExtra("fileKey");
		topbar=(TopBar)findViewById(R.id.tb_topbar);
		vpPicture=(ViewPager)findViewById(R.id.vp_pic);
		tvDesc=(TextView)findViewById(R.id.tv_desc);
		cbDesc=(CheckBox)findViewById(R.id.cb_desc);
		box=(PopupBox)findViewById(R.id.pb_box);
		share=(SharePage)findViewById(R.id.sp_share_page);
		llQrCode=(LinearLayout)findViewById(R.id.ll_qrcode);
		ivQrCode=(ImageView)findViewById(R.id.iv_qrcode);
		box.setPopupBoxListener(boxListener);
		share.setShareListener(shareListener);
		llQrCode.setOnClickListener(this);

		findViewById(R.id.bt_expend_comment).setOnClickListener(this);
		findViewById(R.id.bt_expend_comment2).setOnClickListener(this);
		findViewById(R.id.bt_view).setOnClickListener(this);
		findViewById(R.id.bt_sent).setOnClickListener(this);
		findViewById(R.id.bt_download).setOnClickListener(this);
		iv_download=(ImageView)findViewById(R.id.iv_download);
		findViewById(R.id.bt_print).setOnClickListener(this);
		findViewById(R.id.rl_root).setOnClickListener(this);
		
		svBody=(ScrollView)findViewById(R.id.sv_body);
		rlComment=(RelativeLayout)findViewById(R.id.rl_comment);
		lvComment=(ListView)findViewById(R.id.lv_comment);
		vCommentDivider=findViewById(R.id.v1);
		vvVoice=(VoiceView)findViewById(R.id.vv_voice);
		vvVoice.setActivity(this);
		
		lvComment.setDivider(getResources().getDrawable(R.drawable.l_divider_gray));
		// Half a dp, at least 1 px: density 1.5 gives 0.75, truncated to 0 and raised to 1;
		// density 4 gives 2.
		lvComment.setDividerHeight((int)(screenParams.density*0.5)>0?(int)(screenParams.density*0.5):1);

		cbDesc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tvDesc.setVisibility(View.VISIBLE);
				}else{
					tvDesc.setVisibility(View.GONE);
				}
			}
		});
		initBar();
		// Details are requested only after every view and listener exists, since the answer is
		// drawn through handler.
		getDocInfo();
		
		livDefault.setActivity(this);
		livDefault.show();
	}

	/**
	 * Keeps only the last path segment, e.g. "a/b.pdf" gives "b.pdf"; a bare "." or ".." has its
	 * dots replaced, so "." gives "_".
	 */
	private static String localFileName(String name) {
		String fileName=new File(name).getName();
		if(".".equals(fileName)||"..".equals(fileName))
			fileName=fileName.replace('.', '_');
		return fileName;
	}

	private void deleteQRCode() {
		File file=new File(FileUtil.getFilePath(" http://www.app.example/", folder));
		if(file.exists())
			file.delete();
		file=new File(FileUtil.getFilePath("http://www.app.example/", folder));
		if(file.exists())
			file.delete();
	}
	
	/**
	 * Paid documents open the page viewer; unpaid ones open the payment screen on page 4.
	 * DocumentInfo is passed as an extra, so it must be serialisable for putExtra.
	 */
	private void JumpToImageDetailView(){
		if(info.is_pay){
			Intent intent=new Intent(DocumentDetail.this,DocumentDetail2.class);
			intent.putExtra("docInfo", info);
			startActivity(intent);
		}else{
			Intent intent = new Intent(DocumentDetail.this,PayWayActivity.class);
			intent.putExtra("docInfo", info);
			intent.putExtra("selectedPage", 4);
			intent.putExtra("selectedPayWay", R.id.wechat_pay_rl);
			startActivity(intent);
		}
	}
	/**
	 * The left button finishes the activity; the right button is handled by this activity's
	 * onClick.
	 */
	private void initBar(){
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button, CommentUtil.getfinishOcl(this));
		topbar.setRightButton(true, R.drawable.l_bt_more, this);
		topbar.setTitle(true, "资料详情", null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Say.e(TAG, "onActivityResult");
		// Only when both codes are 0xffff is a new image refresh started.
		if(requestCode==0xffff&&resultCode==0xffff){
			new RefreshImagesThread().start();
		}
	}

	/**
	 * The document is requested by id and key; the callback below replaces info with the server
	 * copy.
	 */
	private void getDocInfo(){
		GetDocumentParam param=new GetDocumentParam();
		param.file_id=fileId;
		param.file_key=fileKey;
		ZenbedorLogicImpl.GetInstance().GetDocument(param, new LogicHandler<GetDocumentResult>() {
			
			@Override
			public void onResult(final GetDocumentResult result) {
				// With no preview images, the details are shown at once and the QR and uploader
				// icon are fetched. The refresh thread then polls for images. Otherwise the
				// details are shown only together with the pager, through message 15. A failure
				// stops the loading view and shows its error on the cover.
				if(result.isOk){
					info=result.document;
					if(info.viewImageUrlList.size()<=0){
						handler.sendEmptyMessage(255);
						downloadPic(0, true);
						new RefreshImagesThread().start();
					}else{
						downloadPic(0, true);
						Thread.yield();
						handler.sendEmptyMessage(15);
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							livDefault.hide();
							((TextView)vCover).setText(result.error);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Routes every button of the screen; after any click other than the top bar's right button the
	 * popup menu is hidden.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_right:
			if(View.GONE==box.getVisibility())
				box.setVisibility(View.VISIBLE);
			else
				box.setVisibility(View.GONE);
			break;
		case R.id.bt_view:
			JumpToImageDetailView();
			break;
		case R.id.bt_sent:
			// Sending needs an email address: without one the email screen opens, otherwise the
			// payment screen on page 1.
			if (TextUtils.isEmpty(UserConfig.mine.email)) {

				Intent intent = new Intent(DocumentDetail.this,
						CChangeEmail.class);
				intent.putExtra("S_GET_USER_EMAIL",
						"S_GET_USER_EMAIL");
				startActivity(intent);
			} else {
				Intent intent = new Intent(DocumentDetail.this,
						PayWayActivity.class);
				intent.putExtra("docInfo", info);
				intent.putExtra("selectedPage", 1);
				intent.putExtra("selectedPayWay", R.id.wechat_pay_rl);
				startActivity(intent);

			}
			break;
		case R.id.bt_download:
			// Unpaid documents go to payment page 2. For paid ones, a saved file opens, a running
			// download ignores the tap, and otherwise the flag and map are set before the URL
			// request so a second tap meanwhile does nothing.
			if(!info.is_pay){
				Intent intent = new Intent(DocumentDetail.this,PayWayActivity.class);
				intent.putExtra("docInfo", info);
				intent.putExtra("selectedPage", 2);
				intent.putExtra("selectedPayWay", R.id.wechat_pay_rl);
				startActivity(intent);
			}
			else{
				File file=new File(savePath);
				if(file.exists()){
					App.context.Open(file);
				}
				else if(isDownload!=null&&isDownload) {
					// a download is already running
				}
				else{
					iv_download.setBackgroundResource(R.drawable.z_downloading_blue_default);
					isDownload=true;
					isDownloadMap.put(info.file_id, isDownload);
					getDownloadUrl();
				}
				
			}
			break;
		case R.id.bt_print:
			// zip and rar archives cannot be printed; other types go to payment page 3.
			if("zip".equals(info.file_extension)||"rar".equals(info.file_extension)){
				Toast.makeText(context, "亲，压缩包不能打印！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(DocumentDetail.this,PayWayActivity.class);
				intent.putExtra("docInfo", info);
				intent.putExtra("selectedPage", 3);
				intent.putExtra("selectedPayWay", R.id.wechat_pay_rl);
				startActivity(intent);
			}
			break;
		// The first expand button opens the comments panel, the second closes it.
		case R.id.bt_expend_comment:
			show=true;
			showComment();
			break;
		case R.id.bt_expend_comment2:
			show=false;
			showComment();
			break;
		case R.id.ll_qrcode:
			llQrCode.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		if(R.id.bt_right!=v.getId())
			box.setVisibility(View.GONE);
	}
	/**
	 * True while the comments panel replaces the scrolling body.
	 */
	private boolean show=false;
	
	
	
	/**
	 * Swaps the comment header, list and divider with the body so only one of the two is visible.
	 */
	private void showComment(){
		if(show){
			rlComment.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
			vCommentDivider.setVisibility(View.VISIBLE);
			svBody.setVisibility(View.GONE);
		}else{
			rlComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
			vCommentDivider.setVisibility(View.GONE);
			svBody.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any key while the panel is open closes it and is consumed; otherwise default handling runs,
	 * so back leaves the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(show){
			show=false;
			showComment();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * With qr true it fetches the QR and uploader icon, skipping null URLs, so both null gives an
	 * empty list; otherwise it fetches the preview page at position.
	 */
	private void downloadPic(final int position,boolean qr){
		DownLoadFileToSDCardParam param=new DownLoadFileToSDCardParam();
		param.folder=folder;
		
		if(qr){
			if(info.qrcode_str!=null)
				param.urls.add(info.qrcode_str);
			if(info.user_icon_url!=null)
				param.urls.add(info.user_icon_url);
		}else{
			param.urls.add(info.viewImageUrlList.get(position));
		}
		param.handler=new FileDownloadUtil.DownloadHandler() {
			
			@Override
			public void onDownloadResult(int result, String filePath, String msg) {
				// 243 is posted only when the download reports completion and the file is on disk.
				if(FileDownloadUtil.DOWNLOAD_COMPLETE==result){
					if(new File(filePath).exists())
					handler.sendEmptyMessage(243);
				}
			}
		};
		ZenbedorLogicImpl.GetInstance().DownLoadFileToSDCard(param,null);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any voice playback.
		VoicePlayerImp.getInstance(this).stop();
	}
	@Override
	public void finish() {
		super.finish();
		// Cached bitmaps are released when the screen closes.
		BitmapCache.getInstance().clean();
	}
	
	/**
	 * Field initialisers read savePath when the thread is created, which happens after the file
	 * name was appended.
	 */
	class FileDownload extends Thread{
		InputStream is=null;
		FileOutputStream fos=null;
		/**
		 * Data goes to a ".tmp" file and is renamed at the end, so savePath, which the button
		 * treats as finished, holds only complete downloads.
		 */
		File tmpFile=new File(savePath+".tmp");
		File file = new File(savePath);
		Intent broadcastIntent = new Intent("com.fendabex.helloxz.DocumentDetail2.DownloadBroadcast");
		@Override
		public void run() {
			try {
				Say.i("mw","开始下载");
				isDownload=true;
				isDownloadMap.put(info.file_id, isDownload);
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Connecting may take 5 seconds and each read may wait 20 seconds before an
				// IOException ends the download.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(20000);
				int code = conn.getResponseCode();
				// Only a 200 response starts writing. Any other code is failed as a network error
				// below, which frees the button for another tap.
				if (code == 200) {
					// 获取到服务器返回的流数据
					downloadHandler.sendEmptyMessage(CHANGE_STATE_DOWNING);
					is = conn.getInputStream();
					tmpFile.getParentFile().mkdirs();
					fos = new FileOutputStream(tmpFile);
					// Reads 1 KB at a time and flushes each chunk to the temp file.
					byte[] buff = new byte[1024];
					while (true) {
						int len = is.read(buff);
						if (len == -1) {
							// At end of stream the file is renamed, the flag cleared, and both the
							// broadcast and downloadHandler switch the button to open.
							tmpFile.renameTo(file);
							isDownload=false;
							isDownloadMap.put(info.file_id, isDownload);
							broadcastIntent.putExtra("downloadState", CHANGE_STATE_OPEN);
							sendBroadcast(broadcastIntent);
							downloadHandler.sendEmptyMessage(CHANGE_STATE_OPEN);
							Say.i("mw","下载完成");
							break;
						} else {
							fos.write(buff, 0, len);
							fos.flush();
						}
					}
				} else {
					// Non-200 codes are thrown so they share the IOException cleanup below.
					throw new IOException("HTTP " + code);
				}
			} catch (MalformedURLException e) {
				// Both catches clear the flag and map, restore the download icon and broadcast
				// SHOW_ERROR with the error text.
				isDownload=false;
				isDownloadMap.put(info.file_id, false);
				downloadHandler.sendEmptyMessage(CHANGE_STATE_DOWNLOAD);
				broadcastIntent.putExtra("errorString", "网络错误");
				broadcastIntent.putExtra("downloadState", SHOW_ERROR);
				sendBroadcast(broadcastIntent);
				e.printStackTrace();
			} catch (IOException e) {
				isDownload=false;
				isDownloadMap.put(info.file_id, false);
				downloadHandler.sendEmptyMessage(CHANGE_STATE_DOWNLOAD);
				broadcastIntent.putExtra("errorString", "网络错误");
				broadcastIntent.putExtra("downloadState", SHOW_ERROR);
				sendBroadcast(broadcastIntent);
				e.printStackTrace();
			} finally {
				// The streams are closed whether the download succeeded or failed.
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			
		}
	}
	/**
	 * Updates the static download button from the FileDownload broadcast; it does nothing before
	 * any screen has bound the button, and unknown or missing states (-1) are ignored.
	 */
	public static class DownloadReceiver extends BroadcastReceiver {
		int downloadState;
		@Override
		public void onReceive(Context context, Intent intent) {
			Say.i("documentdetail", "收到广播");
			if(iv_download!=null){
				downloadState=intent.getIntExtra("downloadState", -1);
				switch (downloadState) {
				case CHANGE_STATE_OPEN:
					iv_download.setBackgroundResource(R.drawable.bt_open_selector);
					break;
				case SHOW_ERROR:
					iv_download.setBackgroundResource(R.drawable.z_download_bn_selector);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Waits 3 seconds, then asks the server up to 10 times for preview URLs, stopping at the first
	 * answer with at least one URL.
	 */
	class RefreshImagesThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for(int i=0;i<10;i++){
				// Each try takes at least one second: a request that returns in 300 ms is followed
				// by a 700 ms sleep, and one over a second is not followed by a sleep.
				long start=System.currentTimeMillis();
				try {
					RefreshFileImagesParam rfiParam=new RefreshFileImagesParam();
					rfiParam.file_index = info.file_real_name;
					HttpProcess<RefreshFileImagesResult> http=new HttpProcess<RefreshFileImagesResult>();
					RefreshFileImagesResult result=
					http.sendHttp("SuperAPI","RefreshFileImages",rfiParam,RefreshFileImagesResult.class);
					// On success the URL list is replaced in place and is_pay updated, then 242
					// attaches the pager; a failed answer or an exception only uses up one of the
					// tries.
					if(result.isOk&&result.viewImageUrlList.size()>0){
						info.viewImageUrlList.clear();
						info.viewImageUrlList.addAll(result.viewImageUrlList);
						info.is_pay=result.is_pay;
						handler.sendEmptyMessage(242);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				long elapsed=System.currentTimeMillis()-start;
				if(elapsed<(1000)){
					try {
						Thread.sleep(1000-elapsed);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
