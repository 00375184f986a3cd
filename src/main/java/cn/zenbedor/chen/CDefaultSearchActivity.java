/*
 * Shows a recommendation screen that pages in a document list as the user scrolls, fills nine
 * keyword buttons from a hot-word request, and embeds a search-result activity in the body area
 * when a search starts. A search can start from the search icon, a keyword button or a sort option
 * in the popup; each path sets keyWord and order and then calls search(). Network results come
 * back through LogicHandler callbacks that post messages to handler, which then redraws the
 * keyword buttons or notifies the list adapter. The loading flag and the list size together decide
 * whether the next page is requested and from which offset.
 */
package cn.zenbedor.chen;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbedor.R;
import cn.zenbedor.lailo.X_ChooseSch;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ListenerForPopWindow1;
import com.fendabex.helloxz.view.ScrollView1;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.GetHotWordsParam;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.GetHotWordsResult;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

//推荐主界面
public class CDefaultSearchActivity extends ActivityGroup {
	private Context context;
	private ImageView ivSearch;
	private View v;
	private View view;
	private Intent intent;
	private LinearLayout bodyContainter;
	private String keyWord;
	private EditText etSearch;
	private LinearLayout llPopLayout;
	private PopupWindow popupWindow;
	private ListView popListView;
	private GridView gridView;
	private TextView tvContent;
	private ImageView ivPopWindow, ivChangeSchool;
	private ScrollView1 scrollView;
	private RelativeLayout rlChangeHotWord;
	private LinearLayout llHotWords;

	/**
	 * Tracks the popup's visibility for the menu button: 0 means hidden and 1 means shown, and
	 * each tap flips both the view and this value.
	 */
	private int flag = 0;
	// 排序方式，0default,1 good,2 download,3 view,4 pay
	private int order = 0;
	private ArrayList<String> groups;
	// 控制排序弹出框
	private ListenerForPopWindow1 listener;

	/**
	 * Shared click handler for the search icon, school button, menu button and hot-word refresh
	 * area; the branch that runs depends on the view id.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_search:
				keyWord = etSearch.getText().toString();
				// An empty box does nothing; otherwise the sort order goes back to default before
				// the embedded results are replaced.
				if (keyWord != null && !"".equals(keyWord)) {
					order = 0;
					listener.reset();
					search();
				}
				break;
			case R.id.iv_change_school:
				intent = new Intent(CDefaultSearchActivity.this.context,
						X_ChooseSch.class);
				startActivity(intent);
				break;
			case R.id.iv_menu_bar:
				if (flag == 0) {
					llPopLayout.setVisibility(View.VISIBLE);
					flag = 1;
				} else {
					llPopLayout.setVisibility(View.GONE);
					flag = 0;
				}
				break;
			// Only requests a new set of hot words; the buttons change when the reply arrives
			// through hotWordHandler.
			case R.id.ll_search_recommend_change:
				refreshHotWord();
			}
		}
	};
	/**
	 * Ids of the nine keyword buttons; entry i of a hot-word list goes to ids[i], so at most nine
	 * words are shown.
	 */
	private int[] ids = { R.id.bt_word1, R.id.bt_word2, R.id.bt_word3,
			R.id.bt_word4, R.id.bt_word5, R.id.bt_word6, R.id.bt_word7,
			R.id.bt_word8, R.id.bt_word9 };
	private final static int REFRESH_HOT_WORD = 1;

	// 返回数据成功
	private LogicHandler<GetHotWordsResult> hotWordHandler = new LogicHandler<GetHotWordsResult>() {

		@Override
		public void onResult(GetHotWordsResult result) {
			// A null or failed result is dropped and the buttons stay as they were. On success the
			// word list goes to handler, so the buttons are updated on the thread that created the
			// activity.
			if (result != null && result.isOk) {
				Message msg = new Message();
				msg.obj = result.hotWordList;
				msg.what = REFRESH_HOT_WORD;
				handler.sendMessage(msg);
			}
		}

	};
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity; this is
	 * where both kinds of network result reach the views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_HOT_WORD:
				CDefaultSearchActivity.this
						.refreshHotWord((ArrayList<String>) msg.obj);
				break;
			case DATA_CHANGE:
				listViewAdapter.notifyDataSetChanged();
				break;
			}
			return true;
		}
	});
	private MyListViewAdapter listViewAdapter;
	private ListView listView;

	private static final int DATA_CHANGE = 2;
	private static final int PAGE_CONENT = 10;
	/**
	 * Documents loaded so far; its size is the offset for the next page, so pages must be appended
	 * in the order they arrive.
	 */
	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>();
	/**
	 * Cleared when a page returns fewer than PAGE_CONENT items.
	 */
	private boolean more = true;
	/**
	 * True while a page request is in flight, so repeated scrollToBottom calls do not ask for the
	 * same offset twice.
	 */
	private boolean loading = false;
	private ArrayList<Integer> titlePic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_search_default_activity);
		context = this;
		scrollView = (ScrollView1) findViewById(R.id.sv);
		listView = (ListView) findViewById(R.id.lv_main_market);
		listViewAdapter = new MyListViewAdapter(context);
		listView.setAdapter(listViewAdapter);

		// Posted so it runs after the list view is attached and laid out, which returns the outer
		// scroll view to its top.
		listView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
		// initUI wires the views first; then the hot words and the first page, from offset zero,
		// are requested.
		initUI();
		refreshHotWord();
		doRequest();
	}

	// 适配器
	class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListViewAdapter(Context context) {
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
			// Shifts the position left by 16 bits, so position 3 gives id 196608; ids stay
			// distinct and keep list order.
			return position << 16;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they come; every row sets both icon and name, so no
			// content from an earlier item stays behind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.c_market_near_item,
						parent, false);
			}
			DocumentItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_type))
					.setImageResource(CommentUtil
							.getFileTypeIconId(item.file_extension));
			((TextView) convertView.findViewById(R.id.tv_file_name))
					.setText(CommentUtil.StringNoNull(item.file_name));
			// The row carries its DocumentItem as its tag, so code that holds only the view can
			// reach the item.
			convertView.setTag(item);
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView ivFileType;
		public ImageView ivTextTitle;
		public ImageView ivVoice;
		public ImageView ivMoney;
	}

	private void initUI() {
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		bodyContainter = (LinearLayout) findViewById(R.id.ll_search_body);
		ivSearch.setOnClickListener(ocl);
		llPopLayout = (LinearLayout) findViewById(R.id.ll_pop_window);
		ivPopWindow = (ImageView) findViewById(R.id.iv_menu_bar);
		ivPopWindow.setOnClickListener(ocl);
		ivChangeSchool = (ImageView) findViewById(R.id.iv_change_school);
		ivChangeSchool.setOnClickListener(ocl);
		rlChangeHotWord = (RelativeLayout) findViewById(R.id.ll_search_recommend_change);
		rlChangeHotWord.setOnClickListener(ocl);
		llHotWords = (LinearLayout) findViewById(R.id.ll_hot_words);
		initHotWord();
		// Each sort callback compares the chosen option with cur and searches only when it
		// differs, so tapping the current order does nothing; otherwise order and cur both take
		// the new value, 0 to 4.
		listener = new ListenerForPopWindow1(llPopLayout) {

			@Override
			public void onDefaultClick() {
				if (cur != 0) {
					order = 0;
					cur = 0;
					search();
				}
			}

			@Override
			public void onGoodClick() {
				if (1 != cur) {
					order = 1;
					cur = 1;
					search();
				}
			}

			@Override
			public void onDownloadClick() {
				if (2 != cur) {
					order = 2;
					cur = 2;
					search();
				}
			}

			@Override
			public void onViewCountClick() {
				if (3 != cur) {
					order = 3;
					cur = 3;
					search();
				}
			}

			@Override
			public void onPayCountClick() {
				if (4 != cur) {
					order = 4;
					cur = 4;
					search();
				}
			}
		};
		etSearch = (EditText) findViewById(R.id.et_search);
		// Reaching the bottom of the outer scroll view asks for the next page; doRequest ignores
		// the call while a page is loading.
		scrollView.setScrollListener(new ScrollView1.ScrollListener() {

			@Override
			public void scrollToBottom() {
				doRequest();
			}

		});
	}

	private void search() {
		// The old embedded view is removed and the activity under id "one" is destroyed, so
		// startActivity creates a new CSearchResult with the new keyWord and order extras instead
		// of reusing the previous one.
		bodyContainter.removeAllViews();
		Intent intent = new Intent(context, CSearchResult.class);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("order", order);
		LocalActivityManager lam = getLocalActivityManager();
		lam.destroyActivity("one", true);
		v = lam.startActivity("one", intent).getDecorView();
		bodyContainter.addView(v);
	}

	private void refreshHotWord(ArrayList<String> hotWordList) {
		// Stops at whichever is shorter: with five words, buttons 1 to 5 get new text and tags and
		// buttons 6 to 9 keep their previous ones. The tag is what the listener from initHotWord
		// reads as the keyword.
		for (int i = 0; i < ids.length && i < hotWordList.size(); i++) {
			((Button) llHotWords.findViewById(ids[i]))
					.setText(hotWordList.get(i));
			llHotWords.findViewById(ids[i]).setTag(hotWordList
					.get(i));
		}
	}

	private void initHotWord() {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is the button's tag, set by refreshHotWord(ArrayList), not its
				// displayed text.
				keyWord = (String) v.getTag();
				order = 0;
				listener.reset();
				search();
			}
		};
		for (int i = 0; i < ids.length; i++) {
			llHotWords.findViewById(ids[i]).setOnClickListener(ocl);
		}
	}

	private void refreshHotWord() {
		GetHotWordsParam param = new GetHotWordsParam();
		ZenbedorLogicImpl.GetInstance().GetHotWords(param, hotWordHandler);
	}

	private void doRequest() {
		if (!loading) {
			loading = true;
			SearchDocumentParam param = new SearchDocumentParam();
			// Offset equals the number of items already held: after two full pages, from is 20 and
			// limit is 10.
			param.from = list.size();
			param.limit = PAGE_CONENT;
			ZenbedorLogicImpl.GetInstance().SearchDocument(param,
					logicHandler);
		}
	}

	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>() {

		@Override
		public void onResult(SearchDocumentResult result) {
			// Cleared before the result is checked, so a null or failed reply still lets the next
			// scroll retry the same offset.
			loading = false;
			if (result != null && result.isOk) {
				list.addAll(result.documentItemList);
				// The adapter is notified through handler rather than directly, which keeps the
				// change on the activity's thread.
				handler.sendEmptyMessage(DATA_CHANGE);
				if (result.documentItemList.size() < PAGE_CONENT) {
					more = false;
				}
			}
		}
	};
}
