package cn.zenbedor.chen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ScrollToBottomListener;
import com.fendabex.helloxz.view.ScrollView1;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

/**
 * 
 * 搜索结果
 * 
 */
public class CSearchResult extends Activity {

	private static final int DATA_CHANGE = 1;
	private ListView listView;
	private MyListViewAdapter adapter;
	private Context context;
	private ScrollView1 scrollView;
	private LayoutInflater mInflaters;
	private static final int PAGE_CONENT = 10;
	private boolean more = true;
	private String keyWord;
	private int order;
	/**
	 * When the list reaches the bottom and a prefetched page is waiting in next, that page is
	 * shown and, while more may come, the one after it is requested. This keeps one page fetched
	 * ahead of the screen.
	 */
	private ScrollToBottomListener listener = new ScrollToBottomListener() {

		@Override
		public void ScrollToBottom(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (next.size() > 0) {
				synchronized (next) {
					list.addAll(next);
					next.clear();
					handler.sendEmptyMessage(DATA_CHANGE);
					if (more)
						doRequest();
				}
			}
		}
	};

	/**
	 * The offset is the number of items already shown. With 20 in list, this asks for items 20 to
	 * 29. It must run after next is merged into list, or the same page would be requested again.
	 */
	private void doRequest() {
		SearchDocumentParam param = new SearchDocumentParam();
		param.from = list.size();
		param.limit = PAGE_CONENT;
		param.keyword = keyWord;
		param.order = order;
		ZenbedorLogicImpl.GetInstance().SearchDocument(param, logicHandler);
	}

	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>() {

		@Override
		public void onResult(SearchDocumentResult result) {
			// Only the first page goes straight into list, followed at once, when it is full, by a
			// request for the second. Later pages wait in next until the user scrolls down.
			if (result != null && result.isOk) {
				// 第一页直接显示出来
				if (list.size() <= 0) {
					list.addAll(result.documentItemList);
					handler.sendEmptyMessage(DATA_CHANGE);
					if (result.documentItemList.size() >= PAGE_CONENT)
						doRequest();
				} else {
					// 缓存起来
					synchronized (next) {
						next.addAll(result.documentItemList);
						listener.unLock();
					}
				}
				// A page shorter than PAGE_CONENT is the last one. From then on, the scroll
				// listener asks for no more pages.
				if (result.documentItemList.size() < PAGE_CONENT) {
					more = false;
				}
			}
		}
	};

	/*
	 * 线程间通信
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		// Refreshes go through this Handler so that notifyDataSetChanged runs on the thread that
		// created it, whichever thread delivered the result.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_CHANGE:
				adapter.notifyDataSetChanged();
				break;
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_search_result);
		context = this;
		listView = (ListView) findViewById(R.id.lv_main_market);
		adapter = new MyListViewAdapter(context);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setFocusable(false);
		listView.setOnScrollListener(listener);
		keyWord = getIntent().getStringExtra("keyWord");
		order = getIntent().getIntExtra("order", 0);
		Say.e("afd", "a   " + keyWord + "  afsd " + order);
		doRequest();
	}

	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>();
	private ArrayList<DocumentItem> next = new ArrayList<DocumentItem>();

	class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The id comes from the position alone. For example, position 3 gives 196608.
			return position << 16;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.c_market_near_item,
						parent, false);
			}
			DocumentItem item = list.get(position);

			ImageView ivFileType = (ImageView) convertView
					.findViewById(R.id.iv_file_type);

			ivFileType.setImageResource(CommentUtil.getFileTypeIconId(item.file_extension));
			TextView tvFileName = (TextView) convertView
					.findViewById(R.id.tv_file_name);

			tvFileName.setText(CommentUtil.StringNoNull(item.file_name));
			convertView.setTag(item);

			return convertView;
		}
	}
}
