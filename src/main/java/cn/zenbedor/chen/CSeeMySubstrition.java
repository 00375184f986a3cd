/*
 * Lists the documents published by one user, who arrives as a JSON Subscription in the "param"
 * extra. initUI wires the views and issues the first getUserDocuments call. Its callback parks the
 * page in documentsTemp and posts REFRESH_ADAPTER or NO_DATA to handler. The handler then appends
 * the page to documents and clears documentsTemp, or sets isEnd, and closes the progress dialog.
 * The scroll listener asks for the next page only when the last row is visible, isEnd is false,
 * documentsTemp is empty and isRequesting is false, so at most one request is in flight.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbedor.R;
import cn.zenbedor.mw.util.TimeUtil;

import com.google.gson.Gson;
import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.view.CommentUtil;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentInfo;
import com.zenbedor.logic.model.Subscription;
import com.zenbedor.logic.params.GetUserDocumentsParam;
import com.zenbedor.logic.results.GetUserDocumentsResult;

import java.util.ArrayList;

/*
 * 查看某个人发表的文章的页面
 */

public class CSeeMySubstrition extends Activity {

	/** 没有数据 */
	public static final int NO_DATA = 0;
	/** 刷新列表 */
	public static final int REFRESH_ADAPTER = 1;

	/** 作者名字 */
	private TextView titlePulisher;
	private ImageView ivBack;
	private ImageView ivTitleMe;
	private LinearLayout llLittleMe;
	private ListView listView;
	private MyListViewAdapter adapter;
	/**
	 * Rows shown by the adapter; it only grows, as handler appends each fetched page.
	 */
	private ArrayList<DocumentInfo> documents;
	/**
	 * Holds a fetched page until handler moves it into documents; while it is non-empty, scrolling
	 * cannot start another request.
	 */
	private ArrayList<DocumentInfo> documentsTemp;
	private Context context;
	private ZenbedorLogic logic;
	/**
	 * Page number sent with each request; it starts at 1 for the first load and is raised by the
	 * scroll listener before each later request.
	 */
	private int page = 1;
	/**
	 * Set once the server answers without isOk; after that, scrolling asks for no more pages.
	 */
	private boolean isEnd = false;
	/**
	 * True from issuing a request until its callback finishes, so scrolling cannot start a second
	 * overlapping request.
	 */
	private boolean isRequesting = false;
	ProgressDialog progressDialog;
	private Subscription subscription;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_see_my_substrition);
		// Expects a Bundle with a "param" string holding the Subscription as JSON; its userId
		// drives the requests and its userName the title.
		String param = getIntent().getExtras().getString("param");
		subscription = new Gson().fromJson(param, Subscription.class);
		initUI();
	}

	private void initProgressDialog() {

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);

	}

	/**
	 * 获取用户文档
	 */
	private void getUserDocuments() {
		GetUserDocumentsParam param = new GetUserDocumentsParam();
		param.documentUserId = subscription.userId;
		param.page = page;
		// The callback does not touch the list itself; it hands the page over through handler,
		// which the no-argument Handler constructor binds to the thread that created it, here the
		// main thread running onCreate.
		logic.GetUserDocuments(param, new LogicHandler<GetUserDocumentsResult>() {

			@Override
			public void onResult(GetUserDocumentsResult result) {
				Say.i("GetUserDocuments", result);
				if (result.isOk) {
					// Takes the result's list object itself, so the clear in handler empties that
					// same list after its items are appended.
					documentsTemp = result.documents;
					handler.sendEmptyMessage(REFRESH_ADAPTER);
				} else {
					handler.sendEmptyMessage(NO_DATA);
				}

				// Reset after the message is posted, so the scroll guard reopens only once the
				// page is queued.
				isRequesting = false;

			}
		});
	}

	/**
	 * 
	 * 
	 * onClick 事件
	 * 
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			// The title bar and the small head image both open the publisher's profile, passing
			// the user id under "param".
			case R.id.ll_title_me:
				intent = new Intent(context, CDataOfPublicer.class);
				Bundle b = new Bundle();
				b.putInt("param", subscription.userId);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.iv_title_me:
				intent = new Intent(context, CDataOfPublicer.class);
				Bundle b1 = new Bundle();
				b1.putInt("param", subscription.userId);
				intent.putExtras(b1);
				startActivity(intent);
				break;
			}

		}
	};
	/**
	 * Shared by both title click cases; each case overwrites it with a new Intent.
	 */
	private Intent intent;

	private void initUI() {
		context = this;
		logic = ZenbedorLogicImpl.GetInstance();
		documents = new ArrayList<DocumentInfo>();
		documentsTemp = new ArrayList<DocumentInfo>();
		titlePulisher = (TextView) findViewById(R.id.tv_substrition_username);
		adapter = new MyListViewAdapter(context);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivTitleMe = (ImageView) findViewById(R.id.iv_title_me);
		listView = (ListView) findViewById(R.id.lv_substrition);
		llLittleMe = (LinearLayout) findViewById(R.id.ll_title_me);
		llLittleMe.setOnClickListener(ocl);
		listView.setAdapter(adapter);
		ivBack.setOnClickListener(ocl);
		ivTitleMe.setOnClickListener(ocl);
		titlePulisher.setText(subscription.userName);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, DocumentDetail.class);
				Bundle b = new Bundle();
				// id comes from getItemId, which is the document's file_id parsed as a long; it is
				// narrowed back to int for DocumentDetail.
				b.putInt("fileId", (int) id);
				intent.putExtras(b);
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
				// Fires when the last row is on screen; totalItemCount != 0 skips the empty list,
				// so the first page comes only from initUI. Example: with 10 rows, first visible 6
				// and 4 visible, 6 + 4 == 10, so page 2 is requested if no page waits and none is
				// in flight.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount != 0 && isEnd == false
						&& (documentsTemp.size() == 0) && !isRequesting) {
					progressDialog.setMessage("正在获取数据");
					progressDialog.show();
					page++;
					isRequesting = true;
					getUserDocuments();
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == REFRESH_ADAPTER) {
					// Appending and then clearing documentsTemp both shows the page and satisfies
					// the scroll condition that needs documentsTemp empty.
					documents.addAll(documentsTemp);
					adapter.notifyDataSetChanged();
					documentsTemp.clear();
				} else if (msg.what == NO_DATA) {
					isEnd = true;
				}
				// Runs for both messages, so the spinner closes on success and on failure alike.
				if (progressDialog != null)
					progressDialog.cancel();

			}

		};
		// The dialog must exist before the first request, since handler and the scroll listener
		// both use it.
		initProgressDialog();
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		isRequesting = true;
		getUserDocuments();
	}

	class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return documents.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the DocumentInfo; code that needs the document reads
			// documents directly.
			return position;
		}

		public long getItemId(int position) {
			// file_id is a string, and Long.parseLong throws NumberFormatException if it is not a
			// plain number; this id is what the item click passes on.
			return Long
					.parseLong((documents.get(position)).file_id);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder keeps the looked-up child views in the row's tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_see_my_substrition, null);
				holder.fileName = (TextView) convertView
						.findViewById(R.id.tv_file_name);
				holder.fileType = (ImageView) convertView
						.findViewById(R.id.iv_file_type);
				holder.publishTime = (TextView) convertView
						.findViewById(R.id.tv_public_time);
				holder.voiceTime = (TextView) convertView
						.findViewById(R.id.tv_voice_time);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_market_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (documents.size() > 0) {
				DocumentInfo document = documents.get(position);
				holder.fileName.setText(document.file_name);
				holder.publishTime
						.setText(TimeUtil.secondToString(document.file_time));
				holder.voiceTime.setText("" + document.yaohe_length);
				// today_price is in hundredths: 0 shows a green FREE badge, while 250 shows ￥2.5
				// because of the division by 100f.
				if (document.today_price == 0) {
					holder.price
							.setBackgroundResource(R.drawable.price_frame_green);
					holder.price.setText("FREE");
					holder.price.setTextColor(getResources().getColor(
							R.color.z_green_free));
				} else {
					holder.price
							.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
					holder.price.setText("￥" + document.today_price / 100f);
					holder.price.setTextColor(getResources().getColor(
							R.color.l_top));
				}
				holder.fileType
						.setImageResource(CommentUtil
								.getFileTypeIconId(document.file_extension));
			}

			return convertView;
		}

	}

	class ViewHolder {
		TextView fileName;
		ImageView fileType;
		TextView publishTime;
		TextView voiceTime;
		TextView price;
	}

}
