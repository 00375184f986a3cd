/*
 * Shows a document's preview images in a swipeable pager, fetches any missing image into a local
 * folder, and lets the user print, send or download the document. Print, send and an unpaid
 * download open PayWayActivity. A paid download first asks the logic layer for a download address;
 * the handler then starts a FileDownload thread, which streams the file to a .tmp file and renames
 * it. Download progress is kept in DocumentDetail.isDownloadMap by file id, so reopening this
 * screen restores the button state. The static iv_download, the static downloadHandler and the
 * broadcast receiver all share that button, and each skips its work while the button is still
 * null.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.zenbedor.App;
import cn.zenbedor.R;
import cn.zenbedor.mw.activity.PayWayActivity;

import com.fendabex.helloxz.utils.FileDownloadUtil;
import com.fendabex.helloxz.utils.FileUtil;
import com.fendabex.helloxz.utils.LoadingViewAsynTask;
import com.fendabex.helloxz.view.FiledownloadView;
import com.fendabex.helloxz.view.PagerAdapter1;
import com.fendabex.helloxz.view.TopBar;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.params.DownLoadFileToSDCardParam;
import com.zenbedor.logic.params.DownloadFileParam;
import com.zenbedor.logic.results.DownloadFileResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档详情（预览图）
 * 
 */
public class DocumentDetail2 extends Activity implements View.OnClickListener {
	/**
	 * Deserialized from the "docInfo" extra in onCreate; its file_id keys the shared download map,
	 * and its name and extension build savePath.
	 */
	private DocumentInfo info;
	private ViewPager vpImages;// 显示图片的控件
	private LinearLayout llTail;// 尾部的控件
	private TopBar topbar;// 头部
	Context context;
	/**
	 * Whether a download of this document is running; a Boolean, so null means the shared map had
	 * no entry. It is set true on tap, false on completion or any failure, and copied into
	 * DocumentDetail.isDownloadMap each time.
	 */
	private Boolean isDownload;
	File file;
	/**
	 * Base folder only; onCreate appends file_name and file_extension, so "report" and "pdf" give
	 * .../zenbedor/file_download/report.pdf.
	 */
	String savePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/file_download/";// 下载路径
	/**
	 * Empty until getDownloadUrl's result arrives; FileDownload reads it, and the thread is
	 * started only after the address is set.
	 */
	private String downloadUrl = ""; // 下載的url
	private ZenbedorLogic logic;// 网络请求的类

	/**
	 * Static so the static receiver and handler below can reach the button of the most recently
	 * created DocumentDetail2; each checks for null before use.
	 */
	private static ImageView iv_download = null;
	/**
	 * Message codes shared by both handlers, by the broadcast extra "downloadState" and by
	 * FileDownload.
	 */
	public final static int GET_URL_SUCCESS = 10;
	public final static int CHANGE_STATE_OPEN = 11;
	public final static int CHANGE_STATE_DOWNING = 12;
	public final static int SHOW_ERROR = 13;
	public final static int CHANGE_STATE_DOWNLOAD = 14;
	/**
	 * 广播接收器，收到广播时改变下载按钮的背景
	 * 
	 */
	public static class DownloadReceiver extends BroadcastReceiver {

		int downloadState;

		@Override
		public void onReceive(Context context, Intent intent) {
			Say.i("documentdetail2", "收到广播");
			if (iv_download == null) {
				return;
			}
			// A missing extra yields -1, which matches no case and leaves the button unchanged; a
			// downloading state has no case here.
			downloadState = intent.getIntExtra("downloadState", -1);

			switch (downloadState) {
			case CHANGE_STATE_OPEN:
				iv_download
						.setBackgroundResource(R.drawable.z_whith_open_selector);
				break;
			case SHOW_ERROR:
				iv_download
						.setBackgroundResource(R.drawable.z_download_bn_selector);
				break;
			}

		}

	}

	//改变图片的点击事件的handler
	public static Handler downloadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Lets the FileDownload worker thread restyle the button by message code; unknown
			// codes are ignored, and every message is reported as handled.
			if (iv_download == null) {
				return true;
			}
			if (msg.what == CHANGE_STATE_DOWNING) {
				iv_download
						.setBackgroundResource(R.drawable.z_downloading_white_default);
			} else if (msg.what == CHANGE_STATE_OPEN) {
				iv_download
						.setBackgroundResource(R.drawable.z_whith_open_selector);
			} else if (msg.what == SHOW_ERROR) {
				iv_download.setBackgroundResource(R.drawable.l_bt_download2);
			}
			return true;
		}
	});

	/**
	 * Local cache folder for preview images; instantiateItem looks here before requesting a
	 * download.
	 */
	private final String folder = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/image/detail/";
	/**
	 * Filled from info.viewImageUrlList in onCreate before the adapter is attached, so getCount
	 * and the title see the full list.
	 */
	private ArrayList<String> images = new ArrayList<String>();// 图片路径的数据源

	/**
	 * 对Fragment内视图滚动时的监听器
	 */
	private ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}

		// Pages are zero-based, so selecting position 0 of 5 images shows "1/5"; position + 1 is
		// added as numbers before the concatenation because Java evaluates left to right.
		public void onPageSelected(int position) {
			topbar.setTitle(true, position + 1 + "/" + images.size(), null);
		}
	};

	/**
	 * viewpger的适配器
	 */
	private PagerAdapter1 adapter = new PagerAdapter1() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new view, and destroyItem removes it from the container when the
			// pager drops the page.
			FiledownloadView iv = new FiledownloadView(DocumentDetail2.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			String path = // 首先找本地的图片，如果没有，下载远程的。
			FileUtil.getFilePath(images.get(position), folder);
			// If the cached copy is missing, a download into folder is requested, while the view
			// still points at the expected path so it can show the file once it lands there.
			if (!new File(path).exists()) {
				DownLoadFileToSDCardParam p = new DownLoadFileToSDCardParam();
				p.folder = folder;
				p.urls.add(images.get(position));
				p.handler = new FileDownloadUtil.DownloadHandler() {
					@Override
					public void onDownloadResult(int result, String filePath,
							String error) {
						// Only DOWNLOAD_COMPLETE with a file that really exists at filePath triggers a
						// redraw.
						if (result == FileDownloadUtil.DOWNLOAD_COMPLETE) {
							// 判断是否真的下载完成了。
							if (new File(filePath).exists()) {
								// Message 0 matches no case in handler but still reaches
								// adapter.forceRefresh, which redraws the pages so the new file is
								// shown.
								handler.sendEmptyMessage(0);
							}
						}
					}
				};
				ZenbedorLogicImpl.GetInstance().DownLoadFileToSDCard(p,
						null);
			}
			iv.setTag(path);
			iv.setActivity(DocumentDetail2.this);
			iv.show();
			iv.setImageClick(ocl);
			// Loads the image from path asynchronously; the tag set above holds the same path.
			new LoadingViewAsynTask(iv, 1500, 2000).execute(path);
			container.addView(iv);
			return iv;
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Receives both download-flow messages and the 0 sent when a preview image finishes
			// downloading.
			if (msg.what == GET_URL_SUCCESS) {
				new FileDownload().start();
			} else if (msg.what == SHOW_ERROR) {
				Toast.makeText(DocumentDetail2.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				iv_download.setBackgroundResource(R.drawable.l_bt_download2);
			}
			// Runs for every message, whatever its what value.
			adapter.forceRefresh();
			return true;
		}
	});

	/**
	 * Starts true because both bars are shown after layout; ocl flips it on each image tap.
	 */
	private boolean barsVisible = true;// 表示头尾是否可见的标记

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 第一次把TopBar和尾部控件隐藏，再点击图片会显示
			if (barsVisible) {
				topbar.setVisibility(View.GONE);
				llTail.setVisibility(View.GONE);
			} else {
				topbar.setVisibility(View.VISIBLE);
				llTail.setVisibility(View.VISIBLE);
			}
			barsVisible = !barsVisible;
		}
	};

	/**
	 * 获取下載文件的url
	 */
	void getDownloadUrl() {
		// Asks for the real download address of file_real_name; on success the address is stored,
		// and GET_URL_SUCCESS makes handler start FileDownload.
		DownloadFileParam param = new DownloadFileParam();
		param.file_index = info.file_real_name;
		logic.DownloadFile(param, new LogicHandler<DownloadFileResult>() {
			@Override
			public void onResult(final DownloadFileResult result) {
				if (result.isOk) {
					downloadUrl = result.download_addr;
					handler.sendEmptyMessage(GET_URL_SUCCESS);
				} else {
					// Failure clears the in-progress flag both locally and in the shared map so
					// the next tap can retry, and reverts the button through runOnUiThread.
					isDownload = false;
					DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(DocumentDetail2.this, result.error,
									Toast.LENGTH_SHORT).show();
							iv_download
									.setBackgroundResource(R.drawable.l_bt_download2);
						}
					});
				}
			}
		});
	}

	File tmpFile;

	/**
	 * 负责文件下载的线程
	 */
	class FileDownload extends Thread {
		InputStream is = null;
		FileOutputStream fos = null;
		/**
		 * Field initializers run when the thread object is created, which is after onCreate has
		 * appended the file name to savePath, so this names for example report.pdf.tmp next to
		 * report.pdf.
		 */
		File tmpFile = new File(savePath + ".tmp");// 先用这个文件，成功下载完成后再把此文件改名
		File file = new File(savePath);// 这个文件改名后的名字
		/**
		 * Other screens can listen for this action to learn the outcome from the "downloadState"
		 * extra.
		 */
		Intent broadcastIntent = new Intent(
				"com.fendabex.helloxz.DocumentDetail.DownloadBroadcast");

		@Override
		public void run() {
			try {
				Say.i("mw", "开始下载");
				// Stores the current flag, true after a tap, again before the network work starts.
				DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
				URL url = new URL(downloadUrl); // 创建URL对象
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection(); // 打开URL连接并创建一个HttpURLConnection对象
				conn.setRequestMethod("GET");
				// Connect timeout is 5 s and read timeout 20 s; a timeout surfaces as an
				// IOException and takes the error path.
				conn.setConnectTimeout(5 * 1000);// 设置连接超时时间
				conn.setReadTimeout(20 * 1000);
				// 获取响应码，如果是200表示正常
				if (conn.getResponseCode() == 200) { // 响应码是200表示连接成功
					// 下载中
					downloadHandler.sendEmptyMessage(CHANGE_STATE_DOWNING);
					// 获取输入流
					is = conn.getInputStream();
					tmpFile.getParentFile().mkdirs();
					fos = new FileOutputStream(tmpFile); // 创建FileOutputStream对象将查询的输入流下载文件
					byte[] buff = new byte[1024]; // 创建缓存并读取字节数
					int len = 0; // 将读取的字节数赋值给len
					// Copies 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = is.read(buff)) != -1) { // 循环读取
						fos.write(buff, 0, len); // 写入
						fos.flush(); // 刷新缓存
					}
					// 下载下来的是.tmp 文件  改名
					tmpFile.renameTo(file);
					// Clears the flag, then tells this screen through downloadHandler and other
					// screens through the broadcast that the file can be opened.
					isDownload = false;
					DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
					downloadHandler.sendEmptyMessage(CHANGE_STATE_OPEN);
					broadcastIntent.putExtra("downloadState", CHANGE_STATE_OPEN);
					sendBroadcast(broadcastIntent);
					Say.i("mw", "下载完成");
				} else {
					// Any other code fails as a network error below, so the button can be tapped
					// again.
					throw new IOException("HTTP " + conn.getResponseCode());
				}

			} catch (MalformedURLException e) {
				// Both catch blocks clear the flag so the button can be tapped again, then send
				// SHOW_ERROR to downloadHandler and broadcast it.
				Message msg = new Message();
				isDownload = false;
				DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
				msg.what = SHOW_ERROR;
				msg.obj = "网络错误";
				downloadHandler.sendMessage(msg);
				broadcastIntent.putExtra("downloadState", SHOW_ERROR);
				sendBroadcast(broadcastIntent);
				e.printStackTrace();

			} catch (IOException e) {
				Message msg = new Message();
				isDownload = false;
				msg.what = SHOW_ERROR;
				msg.obj = "网络错误";
				DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
				downloadHandler.sendMessage(msg);
				broadcastIntent.putExtra("downloadState", SHOW_ERROR);
				sendBroadcast(broadcastIntent);
				e.printStackTrace();

			} finally {
				// Streams are closed here on both success and failure; a failing close is only
				// logged.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: images must be filled before setAdapter, and topbar must be found
		// before initBar.
		context = this;
		logic = ZenbedorLogicImpl.GetInstance();
		info = (DocumentInfo) this.getIntent()
				.getSerializableExtra("docInfo");
		List<String> temp = info.viewImageUrlList;
		if (temp != null) {
			this.images.addAll(temp);
		}
		setContentView(R.layout.l_document_detail2);
		this.findViewById(R.id.bt_print).setOnClickListener(this);
		this.findViewById(R.id.bt_sent).setOnClickListener(this);
		this.findViewById(R.id.bt_download).setOnClickListener(this);
		// Replaces the static reference with this instance's button.
		iv_download = (ImageView) findViewById(R.id.iv_download);
		topbar = (TopBar) this.findViewById(R.id.tb_topbar);
		vpImages = (ViewPager) this.findViewById(R.id.vp_pic);
		llTail = (LinearLayout) this.findViewById(R.id.ll_tail);
		vpImages.setAdapter(adapter);
		vpImages.setOnPageChangeListener(opcl);
		initBar();
		//根据info 追踪是否下载完毕
		if (info != null) {
			// Done only when info is present; the result is the path that FileDownload writes and
			// onClick checks.
			savePath += info.file_name + "." + this.info.file_extension;
			file = new File(savePath);
			// A true entry left by an earlier screen that is still downloading shows the
			// downloading image, but a finished file takes precedence over the flag.
			isDownload = DocumentDetail.isDownloadMap.get(info.file_id);
			if (file.exists()) {
				iv_download
						.setBackgroundResource(R.drawable.z_whith_open_selector);
			} else {
				if (isDownload != null && isDownload) {
					iv_download
							.setBackgroundResource(R.drawable.z_downloading_white_default);
				}
			}
		}
	}

	private void initBar() {
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button, this);
		// With no images the title reads "0/0" rather than "1/0".
		if (images.size() > 0) {
			topbar.setTitle(true, "1" + "/" + images.size(), null);
		} else {
			topbar.setTitle(true, "0" + "/" + "0", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			// 返回
			finish();
			break;
		case R.id.bt_print:
			// 如果是zip或rar格式的文件，不能打印
			if ("zip".equals(info.file_extension)
					|| "rar".equals(info.file_extension)) {
				Toast.makeText(context, "亲，压缩包不能打印！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 选择支付方式
				Intent payIntent = new Intent(this, PayWayActivity.class);
				payIntent.putExtra("docInfo", info);
				payIntent.putExtra("selectedPage", 3);
				payIntent.putExtra("selectedPayWay", R.id.wechat_pay_rl);
				startActivity(payIntent);
			}
			break;
		case R.id.bt_sent:
			// 选择支付方式
			Intent payIntent1 = new Intent(this, PayWayActivity.class);
			payIntent1.putExtra("docInfo", info);
			payIntent1.putExtra("selectedPage", 1);
			payIntent1.putExtra("selectedPayWay", R.id.wechat_pay_rl);
			startActivity(payIntent1);

			break;
		case R.id.bt_download:
			// 判断是否支付，如果没有支付，跳转到支付界面
			if (!info.is_pay) {
				Intent payIntent2 = new Intent(this, PayWayActivity.class);
				payIntent2.putExtra("docInfo", info);
				payIntent2.putExtra("selectedPage", 2);
				payIntent2.putExtra("selectedPayWay", R.id.wechat_pay_rl);
				startActivity(payIntent2);
			} else {
				// 首先判断是否存在文件，如果存在用system自带功能打开，如果不存在，下载附件
				file = new File(savePath);
				if (file.exists()) {
					App.context.Open(file);
				} else {
					// A second tap during a running download is ignored.
					if (isDownload != null && isDownload) {
						return;
					}
					// The flag is set and stored before the asynchronous address request, so rapid
					// taps cannot start two downloads.
					isDownload = true;
					DocumentDetail.isDownloadMap.put(info.file_id, isDownload);
					iv_download
							.setBackgroundResource(R.drawable.z_downloading_white_default);
					getDownloadUrl();
				}
			}

			break;
		default:
			break;
		}
	}

}
