/*
 * Shows a scrolling list of documents for the ucode and ccode stored in preferences, fetched 20 at
 * a time through ZenbedorLogicImpl.SearchDocument with logicHandler receiving each result. The
 * first page goes straight into list, while later pages wait in next until the scroll listener
 * moves them into list and asks for the following page. UI work after a result is posted as
 * messages to handler, which refreshes the adapter, cancels the progress dialog or shows a toast.
 * Tapping a row opens DocumentDetail for that item's file_id, and two back presses within two
 * seconds end the process.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;

import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ScrollToBottomListener;
import com.fendabex.helloxz.view.VoiceView;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

public class CCollegeActivity extends Activity {
	// Press back twice within two seconds to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitTime starts at 0, so the first press always shows the toast; presses at t=1000 and
		// t=2500 differ by 1500 ms, so the second one exits.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private SharedPreferences sharedPreferences;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate, defaulting to 0, and copied into every search request.
	 */
	private int ucode, ccode;
	private ListView listView;
	/**
	 * Counts results shorter than PAGE_CONENT; once it reaches 2, each scroll to the bottom shows
	 * allLoadedText.
	 */
	private int moreNum = 0;
	private MyBaseAdapter adapter;
	/**
	 * Toast text used when a getDataFail message carries no error string.
	 */
	private String allLoadedText = "数据加载完毕";
	private long exitTime = 0;
	private boolean more = true;

	/**
	 * Moves the buffered page into list under the lock on next, the same lock onResult holds while
	 * filling it, then requests the page after it; with next empty nothing is added or requested.
	 */
	private ScrollToBottomListener listener = new ScrollToBottomListener() {

		@Override
		public void ScrollToBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (moreNum >= 2)
				handler.sendEmptyMessage(getDataFail);
			if (next.size() > 0)
				synchronized (next) {
					list.addAll(next);
					next.clear();
					handler.sendEmptyMessage(DATA_CHANGE);
					doRequest();
				}
		}

	};

	/**
	 * Trace: a first page of 20 fills list and requests from=20; the next 20 wait in next; a
	 * scroll moves them (list 40) and requests from=40; a reply of 7 goes to next, moreNum becomes
	 * 1 and from=47 is requested at once; a reply of 0 makes moreNum 2.
	 */
	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>() {

		@Override
		public void onResult(SearchDocumentResult result) {
			if (result.isOk) {
				if (list.size() <= 0) {
					list.addAll(result.documentItemList);
					handler.sendEmptyMessage(DATA_CHANGE);
					// After a short first page the check below asks again.
					if (result.documentItemList.size() >= PAGE_CONENT)
						doRequest();
				} else {
					synchronized (next) {
						next.addAll(result.documentItemList);
						// Called only after next is filled, so the scroll listener can hand the
						// buffered page over.
						listener.unLock();
					}
				}
				// A page shorter than PAGE_CONENT counts as a possible end of data. After two such
				// pages, more turns false and no further page is asked for.
				if (result.documentItemList.size() < PAGE_CONENT) {
					moreNum++;
					if (moreNum >= 2)
						more = false;
					else
						doRequest();
				}
				// The progress dialog is cancelled on every result; a failed one shows its error.
				if (result.documentItemList.size() >= PAGE_CONENT) {
					handler.sendEmptyMessage(DATA_CHANGE);
				}
				handler.sendEmptyMessage(DialogMiss);
			} else {
				handler.obtainMessage(getDataFail, result.error).sendToTarget();
				handler.sendEmptyMessage(DialogMiss);
			}
		}
	};

	private static final int DATA_CHANGE = 0x001;
	private static final int DialogMiss = 0x002;
	private static final int getDataFail = 0x0ff;
	/**
	 * The Handler is bound to the looper of the thread that builds the activity, so adapter and
	 * dialog calls run there, not on the thread delivering results.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_CHANGE:
				adapter.notifyDataSetChanged();
				break;
			case DialogMiss:
				if (progressDialog != null)
					progressDialog.cancel();
				break;
			case getDataFail:
				// A failed result sends its error string; the scroll listener sends an empty
				// message, so the all-loaded text is shown.
				ToastUtil.showToast(context, msg.obj != null ? (String) msg.obj : allLoadedText, Toast.LENGTH_SHORT);
				break;
			}
			return true;
		}

	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_college_activity);
		sharedPreferences = getSharedPreferences("xzbbm", Activity.MODE_PRIVATE);
		ucode = sharedPreferences.getInt("ucode", 0);
		ccode = sharedPreferences.getInt("ccode", 0);
		context = this;
		listView = (ListView) findViewById(R.id.lv_college);
		listView.setDivider(null);
		adapter = new MyBaseAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(listener);
		// The dialog uses the parent activity as its context and is cancelled by the first
		// DialogMiss message.
		progressDialog = new ProgressDialog(getParent());
		CommanUtil.progressDialogShow(progressDialog, "正在获取数据");
		// First request starts at from=0 because list and next are both empty.
		doRequest();
	}

	private static final int PAGE_CONENT = 20;
	/**
	 * list backs the adapter; next holds a fetched page until the user scrolls to the bottom.
	 */
	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>(), next = new ArrayList<DocumentItem>();
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row's DocumentItem comes from the tag set at the end of getView.
			Intent intent = new Intent(context, DocumentDetail.class);
			intent.putExtra("fileId", ((DocumentItem) v.getTag()).file_id);
			startActivity(intent);
		}
	};

	/**
	 * Requests the page that starts right after the items already shown and those held in next, 20
	 * at a time, so a request repeated after a short page does not fetch that page again.
	 */
	private void doRequest() {
		SearchDocumentParam param = new SearchDocumentParam();
		param.from = list.size() + next.size();
		param.limit = PAGE_CONENT;
		param.ucode = ucode;
		param.ccode = ccode;
		param.order = 5;
		ZenbedorLogicImpl.GetInstance().SearchDocument(param, logicHandler);
	}

	class MyBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position 3 gives the id 196608.
			return position << 16;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The layout is inflated and the click listener attached only for new views; recycled
			// views keep the previous row's state, so every field below is set again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.c_market_list_item2, parent, false);
				convertView.setOnClickListener(ocl);
			}
			DocumentItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_type)).setImageResource(CommentUtil.getFileTypeIconId(item.file_extension));
			((TextView) convertView.findViewById(R.id.tv_file_name)).setText(Text.noBlank(CommentUtil.StringNoNull(item.file_name)));
			// A price of 0 or less shows FREE in green; otherwise it is divided by 100, so 250
			// shows as ￥2.5.
			if (list.get(position).today_price <= 0) {
				convertView.findViewById(R.id.rl_recommend_background).setBackgroundResource(R.drawable.price_frame_green);
				((TextView) convertView.findViewById(R.id.tv_market_money)).setTextColor(context.getResources().getColor(R.color.green));
				((TextView) convertView.findViewById(R.id.tv_market_money)).setText("FREE");
			} else {
				convertView.findViewById(R.id.rl_recommend_background).setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				((TextView) convertView.findViewById(R.id.tv_market_money)).setTextColor(context.getResources().getColor(R.color.base_color));
				((TextView) convertView.findViewById(R.id.tv_market_money)).setText("￥" + list.get(position).today_price / 100f);
			}
			// Both branches set visibility and clickability of the two voice views, since a
			// recycled view may come from a row of the other kind.
			if (list.get(position).yaohe_length <= 0) {
				convertView.findViewById(R.id.iv_voice).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.vv_voice).setVisibility(View.GONE);
				convertView.findViewById(R.id.vv_voice).setClickable(false);
			} else {
				convertView.findViewById(R.id.iv_voice).setVisibility(View.GONE);
				VoiceView vv = (VoiceView) convertView.findViewById(R.id.vv_voice);
				vv.setActivity(CCollegeActivity.this);
				vv.setVisibility(View.VISIBLE);
				vv.setClickable(true);
				vv.setLength((int) list.get(position).yaohe_length);
				vv.setVoice(list.get(position).yaohe_url);
			}
			// The tag lets ocl find the item that was tapped.
			convertView.setTag(item);
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView ivFileType, ivVoice, ivMoney;
		public ImageView ivTextTitle;
	}

}
