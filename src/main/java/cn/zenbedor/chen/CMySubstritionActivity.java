/*
 * Shows the signed-in user's subscriptions as a paged list and loads each row's avatar in the
 * background. onResume resets paging and asks for page 1, and scrolling to the last row asks for
 * the next page while the isEnd, isTempHaveData and isRequesting flags allow it. Each result is
 * first held in subscriptionsTemp and then moved into subscriptions by a handler message, so the
 * adapter's list only changes inside handleMessage. Every bound row starts a downloadUsericon
 * thread, which posts the bitmap back with the userId, and usericon maps that userId to the row's
 * ImageView. Tapping a row opens CSeeMySubstrition with the subscription as JSON and clears its
 * push count.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.mw.util.TimeUtil;

import com.google.gson.Gson;
import com.fendabex.helloxz.utils.FileDownloadUtil;
import com.fendabex.helloxz.utils.FileUtil;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.Subscription;
import com.zenbedor.logic.params.ClearPushNumParam;
import com.zenbedor.logic.params.MySubscriptionsParam;
import com.zenbedor.logic.results.ClearPushNumResult;
import com.zenbedor.logic.results.MySubscriptionsResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CMySubstritionActivity extends Activity {
	/**
	 * Message codes for handler: the first two come from the subscription request and the last two
	 * from avatar download threads.
	 */
	public static final int NO_DATA = 0;
	public static final int REFRESH_ADAPTER = 1;
	public static final int DOWNLOAD_IMG_SUCCESS = 2;
	public static final int DOWNLOAD_IMG_FAIL = 3;
	private ZenbedorLogic logic;
	private Context context;
	private ImageView ivBack;
	private ListView listView;
	private MyBaseAdapter adapter;
	private ArrayList<Subscription> subscriptions;
	private ArrayList<Subscription> subscriptionsTemp;
	private View.OnClickListener ocl;
	/**
	 * Maps a userId to the ImageView most recently bound to that user, so a finished download can
	 * find its row.
	 */
	private HashMap<Integer, ImageView> usericon;
	private Intent intent;
	FileDownloadUtil.DownloadHandler downloadHandler;
	/**
	 * Directory on external storage where avatars are downloaded; onCreate creates it before any
	 * download thread runs.
	 */
	private String folder = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/zenbedor/usericon/";
	/**
	 * One-based page number sent with the next request; onResume puts it back to 1.
	 */
	private int page = 1;
	/**
	 * Set once a request returns not-ok, which stops further scroll-triggered requests until the
	 * next onResume.
	 */
	private boolean isEnd = false;
	/**
	 * True while fetched rows wait in subscriptionsTemp for the handler to move them into
	 * subscriptions.
	 */
	private boolean isTempHaveData = false;
	private boolean isRequesting = false;

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is made on every resume; whichever message answers the request,
		// REFRESH_ADAPTER or NO_DATA, cancels it.
		progressDialog = new ProgressDialog(context);
		CommanUtil.progressDialogShow(progressDialog, "正在获取");
		page = 1;
		isEnd = false;
		isRequesting = false;
		// The shown list is emptied and redrawn before page 1 is requested again, so returning to
		// this screen reloads from the start.
		subscriptions.clear();
		adapter.notifyDataSetChanged();
		getSubscriptions();
		isRequesting = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_my_setting_ding_yue);
		usericon = new HashMap<Integer, ImageView>();
		new File(folder).mkdirs();
		context = this;
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.iv_ding_yue_back:
					finish();
					break;
				}
			}
		};
		this.initUI();
	}

	/**
	 * Passes the tapped row's userId as subscribeId; the result is ignored.
	 */
	private void ClearPushNum(int subscribeId) {
		ClearPushNumParam param = new ClearPushNumParam();
		param.subscribeId = subscribeId;
		logic.ClearPushNum(param, new LogicHandler<ClearPushNumResult>() {
			@Override
			public void onResult(ClearPushNumResult result) {
			}
		});
	}

	/**
	 * Requests the current page; an ok result appends to subscriptionsTemp and posts
	 * REFRESH_ADAPTER, while any not-ok result posts NO_DATA and so is treated as the end of the
	 * data.
	 */
	private void getSubscriptions() {
		MySubscriptionsParam param = new MySubscriptionsParam();
		param.page = page;
		logic.MySubscriptions(param, new LogicHandler<MySubscriptionsResult>() {
			@Override
			public void onResult(MySubscriptionsResult result) {
				if (result.isOk) {
					subscriptionsTemp.addAll(result.subscriptionList);
					isTempHaveData = true;
					handler.sendEmptyMessage(REFRESH_ADAPTER);
				} else {
					handler.sendEmptyMessage(NO_DATA);
				}
				isRequesting = false;
			}
		});
	}

	private void initUI() {
		logic = ZenbedorLogicImpl.GetInstance();
		subscriptions = new ArrayList<Subscription>();
		subscriptionsTemp = new ArrayList<Subscription>();
		adapter = new MyBaseAdapter(context);
		listView = (ListView) findViewById(R.id.lv_ding_yue);
		listView.setAdapter(adapter);
		ivBack = (ImageView) findViewById(R.id.iv_ding_yue_back);
		ivBack.setOnClickListener(ocl);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// position indexes subscriptions directly, which matches the adapter's getCount
				// and getView.
				intent = new Intent(context, CSeeMySubstrition.class);
				Bundle b = new Bundle();
				b.putString("param",
						new Gson().toJson(subscriptions.get(position)));
				intent.putExtras(b);
				ClearPushNum(subscriptions.get(position).userId);
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last item, e.g. first 5 plus 10 visible
				// equals total 15; the non-zero check keeps an empty list from firing it.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& (totalItemCount != 0)) {
					if (!isEnd && !isTempHaveData && !isRequesting) {
						// page is advanced before the request, so the request carries the new page
						// number; no other page is asked for until it answers.
						isRequesting = true;
						page++;
						getSubscriptions();
					}
				}
			}
		});
	}

	/**
	 * Created as a field with no looper argument, so it runs on the thread that constructs the
	 * activity; every change to subscriptions and to the row images happens here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_ADAPTER) {
				// Temp rows are appended, then temp is cleared and its flag reset, which lets the
				// next scroll to the bottom ask for another page.
				subscriptions.addAll(subscriptionsTemp);
				adapter.notifyDataSetChanged();
				if (progressDialog != null)
					progressDialog.cancel();
				subscriptionsTemp.clear();
				isTempHaveData = false;
			} else if (msg.what == NO_DATA) {
				isEnd = true;
				if (progressDialog != null)
					progressDialog.cancel();
				// The empty-list toast shows only when nothing was ever loaded; a failure on a
				// later page just ends paging silently.
				if (subscriptions.size() <= 0) {
					Toast.makeText(context, "您还没关注任何人噢！！", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == DOWNLOAD_IMG_SUCCESS) {
				// arg1 carries the userId; the image goes to the view last bound to that user, unless
				// that view has since been bound to another user.
				int userid = msg.arg1;
				if (usericon.get(userid).getTag().equals(userid))
					usericon.get(userid).setImageBitmap((Bitmap) msg.obj);
			} else if (msg.what == DOWNLOAD_IMG_FAIL) {
				int userid = msg.arg1;
				if (usericon.get(userid).getTag().equals(userid)) {
					// On failure the bitmap is cleared and the default head is shown as the
					// background instead.
					usericon.get(userid).setImageDrawable(null);
					usericon.get(userid).setBackgroundResource(R.drawable.head);
				}
			}
		}
	};
	ProgressDialog progressDialog = null;

	class MyBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyBaseAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return subscriptions.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Subscription.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the subscribed users' ids.
			return subscriptions.get(position).userId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated rows keep a ViewHolder in their tag so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_my_ding_yue, null);
				holder.imIsV = (ImageView) convertView
						.findViewById(R.id.iv_ding_yue_v);
				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.iv_ding_yue_head);
				holder.tvMess = (TextView) convertView
						.findViewById(R.id.tv_ding_yue_mes);
				holder.tvPublishData = (TextView) convertView
						.findViewById(R.id.tv_ding_yue_publish_content);
				holder.tvPublisher = (TextView) convertView
						.findViewById(R.id.tv_ding_yue_username);
				holder.tvPublishTime = (TextView) convertView
						.findViewById(R.id.tv_ding_yue_publish_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (subscriptions.size() > 0) {
				final Subscription subscription = subscriptions.get(position);
				if (subscription.isVUser) {
					holder.imIsV.setBackgroundResource(R.drawable.attestation);
					holder.imIsV.setVisibility(View.VISIBLE);
				} else
					holder.imIsV.setVisibility(View.INVISIBLE);
				// The unread badge shows only when newsNum is non-zero and isPush is non-zero.
				if (subscription.newsNum == 0 || subscription.isPush == 0)
					holder.tvMess.setVisibility(View.INVISIBLE);
				else {
					holder.tvMess.setText(subscription.newsNum + "");
					holder.tvMess.setVisibility(View.VISIBLE);
				}
				holder.tvPublishTime.setText(TimeUtil
						.secondToString(subscription.lastUpdateTime));
				holder.tvPublisher.setText(subscription.userName);
				holder.tvPublishData.setText(subscription.fileName);
				// Later bindings for the same userId replace the earlier view, so the last-bound
				// row gets the image; the view's tag names the user it is bound to now.
				holder.ivHead.setTag(subscription.userId);
				usericon.put(subscription.userId, holder.ivHead);
				// Each getView call for a row starts a new thread, so a row that scrolls back into
				// view downloads its avatar again.
				new downloadUsericon(subscription.userImage, subscription.userId)
						.start();
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView imIsV, ivHead;
		TextView tvPublisher, tvPublishTime, tvPublishData, tvMess;
	}

	/**
	 * Downloads one avatar off the main thread and reports the result to handler with the userId
	 * in arg1.
	 */
	class downloadUsericon extends Thread {
		String url;
		int userid;

		public downloadUsericon(String url, int userid) {
			this.url = url;
			this.userid = userid;
		}

		@Override
		public void run() {
			byte[] imgByte;
			Message msg = new Message();
			// A null, empty or literal "null" url, or a null download result, takes the failure
			// path.
			if (url != null && !"".equals(url) && !"null".equals(url)
					&& (imgByte = FileUtil.downloadImg(url, folder)) != null) {
				// Decoding happens on this worker thread, and the Bitmap travels to the handler in
				// msg.obj.
				Bitmap bm = BitmapFactory.decodeByteArray(imgByte, 0,
						imgByte.length);
				msg.what = DOWNLOAD_IMG_SUCCESS;
				msg.obj = bm;
			} else
				msg.what = DOWNLOAD_IMG_FAIL;
			msg.arg1 = userid;
			handler.sendMessage(msg);
		}
	}
}
