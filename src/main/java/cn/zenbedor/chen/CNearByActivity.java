/*
 * Lists documents near the user's location in pages of 20, prefetching one page ahead. onCreate
 * fills UserConfig's coordinates if they are unset, then requests the first page; that page is
 * shown at once and, when full, the next is fetched into next. Reaching the bottom moves next into
 * list and requests the page after it, with the offset counting both lists. Pages shorter than 20
 * are counted in moreNum, and after two such pages requests stop. All adapter refreshes, toasts
 * and dialog dismissal go through handler messages. Pressing back twice within two seconds ends
 * the process.
 */
package cn.zenbedor.chen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

public class CNearByActivity extends Activity {
	private ListView listView;
	private MyBaseAdapter adapter;
	/**
	 * Handler message codes: a toast of toastMessage, an adapter refresh, and dismissal of the
	 * wait dialog.
	 */
	private static final int getDataFail = 255;
	private static final int DATA_CHANGE = 1;
	private static final int showDialogDismiss = 4;
	private String toastMessage;
	private static final int PAGE_CONENT = 20;
	/**
	 * Counts results shorter than a full page; at two, no further requests are made.
	 */
	private int moreNum = 0;
	private Context context;
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;
	private boolean more=true;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Presses at t and t+1500 ms exit; a press at t+2500 only shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			// Consuming the back key keeps the default finish from running on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_college_activity);
		context = this;
		// Location is resolved before doRequest so the first request carries coordinates.
		tryGetLocation();
		listView = (ListView) findViewById(R.id.lv_college);
		adapter = new MyBaseAdapter(context);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnScrollListener(listener);
		/** 网络请求等待框 **/
		progressDialog = new ProgressDialog(getParent());
		CommanUtil.progressDialogShow(progressDialog, "正在获取数据");
		doRequest();
	}

	private ScrollToBottomListener listener = new ScrollToBottomListener() {
		@Override
		public void ScrollToBottom(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Once two short pages have arrived, every scroll to the bottom toasts the end-of-data
			// message.
			if(moreNum>=2){
				toastMessage = "数据加载完毕";
				handler.sendEmptyMessage(getDataFail);
			}
			// Prefetched items move into the shown list, and the page after them is requested at
			// once, all under the lock on next.
			if (next.size() > 0) {
				synchronized (next) {
					list.addAll(next);
					next.clear();
					handler.sendEmptyMessage(DATA_CHANGE);
					doRequest();
				}
			}
		}
	};

	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>();
	private ArrayList<DocumentItem> next = new ArrayList<DocumentItem>();
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DocumentDetail.class);
			intent.putExtra("fileId", ((DocumentItem) v.getTag()).file_id);
			startActivity(intent);
		}
	};
	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>() {
		@Override
		public void onResult(SearchDocumentResult result) {
			if (result.isOk) {
				// The first page is shown at once and, when full, the next one is requested straight
				// away to fill next; after a short one the check below asks again.
				if (list.size() <= 0) {
					// An empty list means this is the first result.
					list.addAll(result.documentItemList);
					handler.sendEmptyMessage(DATA_CHANGE);
					if (result.documentItemList.size() >= PAGE_CONENT)
						doRequest();
				} else {
					// Later pages wait in next until the user scrolls to the bottom.
					synchronized (next) {
						next.addAll(result.documentItemList);
						listener.unLock();
					}
				}
				// For example, pages of 20 then 12 set moreNum to 1 and ask again from offset 32;
				// a second short page sets it to 2 and stops.
				if (result.documentItemList.size() < PAGE_CONENT) {
					moreNum++;
					if(moreNum>=2)
						more=false;
					else
						doRequest();
				}
				// The wait dialog is dismissed on every successful result.
				if (result.documentItemList.size() >= PAGE_CONENT) {
					handler.sendEmptyMessage(DATA_CHANGE);
				}
				handler.sendEmptyMessage(showDialogDismiss);
			} else {
				// The server's error text is toasted and the dialog is dismissed.
				toastMessage = result.error;
				handler.sendEmptyMessage(getDataFail);
				handler.sendEmptyMessage(showDialogDismiss);
			}
		}
	};
	/**
	 * Returning true marks each message as handled here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_CHANGE:
				adapter.notifyDataSetChanged();
				break;
			case getDataFail:
				ToastUtil.showToast(context, toastMessage, Toast.LENGTH_SHORT);
				break;
			case showDialogDismiss:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			}
			return true;
		}
	});
	private void doRequest() {
		SearchDocumentParam param = new SearchDocumentParam();
		// The offset counts the items shown and those waiting in next. After the first page,
		// from is 20.
		param.from = list.size() + next.size();
		param.limit = PAGE_CONENT;
		// The coordinates come from UserConfig, which tryGetLocation fills in.
		param.order = 6;
		param.latitude = UserConfig.latitude;
		param.longitude = UserConfig.longitude;
		ZenbedorLogicImpl.GetInstance().SearchDocument(param, logicHandler);
	}

	private ProgressDialog progressDialog;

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
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Ids are the index shifted left 16 bits, e.g. index 3 gives 196608.
			return index << 16;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// The click listener is attached only when a row is inflated; the tag set at the end
			// of getView tells it which item the recycled row now shows.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.c_market_near_item2, parent, false);
				convertView.setOnClickListener(ocl);
			}
			DocumentItem di = list.get(index);
			/** 文档图标 */
			((ImageView) convertView.findViewById(R.id.iv_file_type))
					.setImageResource(CommentUtil
							.getFileTypeIconId(di.file_extension));
			/** 文档名 */
			((TextView) convertView.findViewById(R.id.tv_file_name))
					.setText(Text.noBlank(CommentUtil.StringNoNull(di.file_name)));
			((TextView) convertView.findViewById(R.id.tv_public_user_info))
					.setText(di.user_action_str);
			// A price of zero or less shows FREE in green; otherwise the price is divided by 100,
			// so 1250 shows ￥12.5.
			if (list.get(index).today_price <= 0) {
				convertView
						.findViewById(R.id.rl_recommend_background)
						.setBackgroundResource(R.drawable.price_frame_green);
				((TextView) convertView.findViewById(R.id.tv_market_money))
						.setTextColor(context.getResources().getColor(
								R.color.green));
				((TextView) convertView.findViewById(R.id.tv_market_money))
						.setText("FREE");
			} else {
				convertView
						.findViewById(R.id.rl_recommend_background)
						.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				((TextView) convertView.findViewById(R.id.tv_market_money))
						.setTextColor(context.getResources().getColor(
								R.color.base_color));
				((TextView) convertView.findViewById(R.id.tv_market_money))
						.setText("￥" + list.get(index).today_price / 100f);
			}
			// With no positive yaohe_length the static icon shows and the VoiceView is hidden and
			// not clickable.
			if (list.get(index).yaohe_length <= 0) {
				convertView.findViewById(R.id.iv_voice)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.vv_voice)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.vv_voice)
						.setClickable(false);
			} else {
				convertView.findViewById(R.id.iv_voice)
						.setVisibility(View.GONE);
				VoiceView vv = ((VoiceView) convertView
						.findViewById(R.id.vv_voice));
				// The cast holds because context was set to this activity in onCreate.
				vv.setActivity((CNearByActivity) context);
				vv.setVisibility(View.VISIBLE);
				vv.setClickable(true);
				vv.setLength((int) list.get(index).yaohe_length);
				vv.setVoice(list.get(index).yaohe_url);
			}
			convertView.setTag(di);
			return convertView;
		}
	}

	/**
	 * Runs only while UserConfig.longitude is 0; with GPS enabled it reads GPS's last known fix,
	 * otherwise the network provider's. With no fix, 0 and 0 are stored, so a later call tries
	 * again.
	 */
	private void tryGetLocation() {
		if (UserConfig.longitude == 0) {
			double latitude = 0;
			double longitude = 0;
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (null != location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			} else {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (null != location) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
			UserConfig.longitude = longitude;
			UserConfig.latitude = latitude;
		}
	}
}
