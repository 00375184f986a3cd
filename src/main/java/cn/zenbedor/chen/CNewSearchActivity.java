/*
 * Shows a document search screen: a list view pages through documents fetched with
 * ZenbedorLogicImpl.SearchDocument, under a header of nine hot-word buttons filled from
 * GetHotWords. A search can start from the text box, the search icon, a hot-word tap, a sort
 * choice in the pop window or a school picked in CChooseSch. Each of these resets the paging
 * fields, replaces list with a new ArrayList and calls doRequest. Results come back through
 * LogicHandler callbacks, which append to list and post messages to handler, where the view
 * changes and dialog dismissal happen. Scrolling to the bottom asks doRequest for the next page
 * until two short pages turn paging off.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;

import com.google.gson.Gson;
import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ListenerForPopWindow1;
import com.fendabex.helloxz.view.VoiceView;
import com.sybelix.Say;
import com.sybelix.UserConfig;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.GetHotWordsParam;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.GetHotWordsResult;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;

public class CNewSearchActivity extends Activity {
	/**
	 * Nine hot-word TextView ids inside the list header; index i shows hotWordList.get(i), so at
	 * most nine words appear.
	 */
	private int[] ids = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
			R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9 };
	private RelativeLayout rlChangeSchool;
	private LinearLayout llPopWindow;
	private ImageView ivChangeSchool;
	/**
	 * Pop window state toggled by the menu icon: 0 hidden, 1 shown; sort choices set it back to 0
	 * as they hide the window.
	 */
	private int flag = 0;
	/**
	 * Sort code sent as param.order; the values 0 to 4 match the indexes of strSortName used for
	 * the sort toast.
	 */
	private int order = 0;
	private TextView tvSchoolName;
	private ImageView ivMenu;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private TextView tvCollegeName;
	private RelativeLayout rlChangeHotWord;
	/**
	 * With ccode, sent as ucode and ccode on each search; starts from UserConfig and is replaced
	 * by the school picker's result.
	 */
	private int scode;
	private ProgressDialog progressDialog;
	private int ccode;
	private LinearLayout llHotWords;
	private EditText etSearchEditText;
	/**
	 * When 1, doRequest sends keyWord; a school change sets it to -1, so the next query goes out
	 * without a keyword.
	 */
	private int search = -1;
	private String keyWord;
	private ImageView ivSearchImageView;
	private View listViewHead;
	private Context context;
	private Intent intent;
	private MyListViewAdapter listViewAdapter;
	private ListView listView;
	/**
	 * Counts search-icon taps with text; only the first such tap removes the header.
	 */
	private int headerViewSwitch = 0;
	private TextView tvNoFiles;
	private ImageView ivNoFiles;

	/** 刷新热词 */
	private static final int REFRESH_HOT_WORD = 1;
	/** 数据变化 */
	private static final int DATA_CHANGE = 2;
	/** 取消dialog */
	private static final int showDialogDismiss = 3;
	private static final int getDataFail = 255;
	/** 暂无文件 */
	private static final int SHOW_NO_FILES = 4;
	/**
	 * Text shown by the getDataFail message; set just before that message is sent.
	 */
	private String errorStr = "";
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * show it.
	 */
	private long exitTime =0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: a press at 10000 ms after one at 9000 ms
			// finishes the activity and ends the process, while a press at 12500 ms only shows the
			// hint again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Consuming the back key keeps the default handling from finishing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cnew_search);
		init();
		initHotWord();
		refreshHotWord();
		// firstSearch 1 marks the coming page as the first of the query, so an empty answer shows
		// the no-files view.
		firstSearch = 1;
		doRequest();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// PAGE_CONENT is static, so it is set back to 10 on each resume as well as after a school
		// change.
		PAGE_CONENT = 10;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The school picker is started with request code 100; only result code 200 carries the
		// school and college extras read below.
		if (200 == resultCode) {
			// A new list object, not a cleared one, lets doRequest's in-flight guard pass the
			// fresh request and makes answers for the old list be dropped; the adapter reads list
			// directly, so notifying shows the empty list.
			list = new ArrayList<DocumentItem>();
			listViewAdapter.notifyDataSetChanged();
			// Other searches remove the header, so it is restored here to show hot words again.
			if (listView.getHeaderViewsCount() < 1) {
				listView.addHeaderView(listViewHead);
			}
			initHotWord();
			// Stores the choice in the xzbbm preferences; commit writes it synchronously before
			// the views and codes are updated.
			editor.putString("searchSchoolName", data.getExtras().getString(
					"schoolName"));
			editor.putString("searchCollegeName", data.getExtras().getString(
					"collegeName"));
			editor.putInt("search_ucode", data.getExtras().getInt("scode"));
			editor.putInt("search_ccode", data.getExtras().getInt("ccode"));
			editor.commit();
			tvSchoolName.setText(data.getExtras().getString("schoolName"));
			tvCollegeName.setText(data.getExtras().getString("collegeName"));
			scode = data.getExtras().getInt("scode");
			ccode = data.getExtras().getInt("ccode");
			// Resets paging for the new school: keyword off, paging on, short-page count cleared,
			// first page flagged.
			PAGE_CONENT = 10;
			firstSearch = 1;
			search = -1;
			more = true;
			moreRequest = 0;
			CommanUtil.progressDialogShow(progressDialog, "正在获取");
			doRequest();

		}
	}

	/**
	 * Binds views, reads the school codes, wires the listeners and attaches the adapter; listener
	 * is created here before any callback that calls listener.reset() can run.
	 */
	private void init() {
		sharedPreferences = getSharedPreferences("xzbbm", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		context = this;
		listView = (ListView) findViewById(R.id.lv_search);
		LayoutInflater inflater = LayoutInflater.from(context);
		ivNoFiles = (ImageView) findViewById(R.id.iv_no_files);
		tvNoFiles = (TextView) findViewById(R.id.tv_no_files);
		ivMenu = (ImageView) findViewById(R.id.iv_menu_bar);
		ivSearchImageView = (ImageView) findViewById(R.id.iv_search);
		tvSchoolName = (TextView) findViewById(R.id.tv_school_name);
		tvCollegeName = (TextView) findViewById(R.id.tv_college_name);

		this.rlChangeSchool = (RelativeLayout) findViewById(R.id.rl_choose_school);
		// The header holds the hot words and the change button; it is inflated once and removed or
		// re-added as searches start.
		listViewHead = inflater.inflate(R.layout.c_search_recommand2, null);
		rlChangeHotWord = (RelativeLayout) listViewHead
				.findViewById(R.id.ll_search_recommend_change);
		llHotWords = (LinearLayout) listViewHead
				.findViewById(R.id.ll_hot_words);

		etSearchEditText = (EditText) findViewById(R.id.et_search);
		this.rlChangeSchool = (RelativeLayout) findViewById(R.id.rl_choose_school);
		CommanUtil.getSearchSchool(tvSchoolName, tvCollegeName, sharedPreferences);
		progressDialog = new ProgressDialog(this);
		scode = UserConfig.search_ucode;
		ccode = UserConfig.search_ccode;
		// The dialog opened here is closed by the showDialogDismiss message once the first search
		// answers.
		CommanUtil.progressDialogShow(progressDialog, "正在获取数据");
		etSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 只在按下时搜索一次，避免按下和抬起各触发一次
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) CNewSearchActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Same reset as the search icon, except that the header is removed on every
					// Enter.
					search = 1;
					more = true;
					moreRequest = 0;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					keyWord = etSearchEditText.getText().toString();
					order = 0;
					listener.reset();
					loading = false;
					firstSearch = 1;
					CommanUtil.progressDialogShow(progressDialog, "正在获取");
					doRequest();
				}
				// Returning false lets the EditText handle the key as well.
				return false;
			}
		});
		ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 选择学校
				case R.id.rl_choose_school:
					// Request code 100; onActivityResult acts only on result code 200.
					intent = new Intent(context, CChooseSch.class);
					startActivityForResult(intent, 100);
					break;
				case R.id.iv_menu_bar:
					if (0 == flag) {
						llPopWindow.setVisibility(View.VISIBLE);
						flag = 1;
					} else {
						llPopWindow.setVisibility(View.GONE);
						flag = 0;
					}
					break;
				case R.id.iv_search:
					InputMethodManager imm = (InputMethodManager) CNewSearchActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					// An empty box starts no search and only hides the header.
					if (!CommanUtil.isStringEmpty(etSearchEditText.getText()
							.toString())) {
						search = 1;
						moreRequest = 0;
						more = true;
						CommanUtil.progressDialogShow(progressDialog, "正在获取");
						headerViewSwitch++;
						list = new ArrayList<DocumentItem>();
						listViewAdapter.notifyDataSetChanged();
						if (headerViewSwitch == 1) {
							listView.removeHeaderView(listViewHead);
						}
						keyWord = etSearchEditText.getText().toString();
						order = 0;
						listener.reset();
						loading = false;
						firstSearch = 1;
						doRequest();
					} else {
						listView.removeHeaderView(listViewHead);
					}
					break;
				case R.id.ll_search_recommend_change:
					refreshHotWord();
					break;
				default:
					break;
				}
			}
		};
		rlChangeSchool.setOnClickListener(ocl);
		ivMenu.setOnClickListener(ocl);
		ivSearchImageView.setOnClickListener(ocl);
		llPopWindow = (LinearLayout) findViewById(R.id.ll_pop_window);
		ivChangeSchool = (ImageView) findViewById(R.id.iv_change_school);
		ivChangeSchool.setOnClickListener(ocl);
		rlChangeHotWord.setOnClickListener(ocl);
		// Toast labels indexed by cur after a sort choice; each index matches the order code sent.
		String strSortName[] = { "默认排序", "按好评排序", "按下载量排序", "按浏览量排序", "按付费量排序", };
		// Each sort callback acts only when the chosen code differs from cur, then clears the
		// list, hides the window and requests the first page in that order; search is set to 1, so
		// the current keyWord goes along.
		listener = new ListenerForPopWindow1(llPopWindow) {

			@Override
			public void onDownloadClick() {
				Say.e("cur=====dw", String.valueOf(cur));
				if (2 != cur) {
					order = 2;
					cur = 2;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					llPopWindow.setVisibility(View.GONE);
					Toast.makeText(context, strSortName[cur], Toast.LENGTH_SHORT)
							.show();
					CommanUtil.progressDialogShow(progressDialog, "正在加载");
					flag = 0;
					search = 1;
					more = true;
					moreRequest = 0;
					doRequest();
				}
			}

			@Override
			public void onViewCountClick() {
				Say.e("cur==== view", String.valueOf(cur));
				if (3 != cur) {
					order = 3;
					cur = 3;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					llPopWindow.setVisibility(View.GONE);
					Toast.makeText(context, strSortName[cur], Toast.LENGTH_SHORT)
							.show();
					CommanUtil.progressDialogShow(progressDialog, "正在加载");
					flag = 0;
					search = 1;
					more = true;
					moreRequest = 0;
					doRequest();
				}
			}

			@Override
			public void onPayCountClick() {
				Say.e("cur====pay", String.valueOf(cur));
				if (4 != cur) {
					order = 4;
					cur = 4;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					llPopWindow.setVisibility(View.GONE);
					Toast.makeText(context, strSortName[cur], Toast.LENGTH_SHORT)
							.show();
					CommanUtil.progressDialogShow(progressDialog, "正在加载");
					flag = 0;
					search = 1;
					more = true;
					moreRequest = 0;
					doRequest();
				}
			}

			@Override
			public void onGoodClick() {
				Say.e("cur======gc", String.valueOf(cur));
				if (1 != cur) {
					order = 1;
					cur = 1;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					llPopWindow.setVisibility(View.GONE);
					Toast.makeText(context, strSortName[cur], Toast.LENGTH_SHORT)
							.show();
					CommanUtil.progressDialogShow(progressDialog, "正在加载");
					flag = 0;
					search = 1;
					more = true;
					moreRequest = 0;
					doRequest();
				}
			}

			@Override
			public void onDefaultClick() {
				if (cur != 0) {
					Say.e("cur=====df", String.valueOf(cur));
					order = 0;
					cur = 0;
					list = new ArrayList<DocumentItem>();
					listViewAdapter.notifyDataSetChanged();
					listView.removeHeaderView(listViewHead);
					llPopWindow.setVisibility(View.GONE);
					Toast.makeText(context, strSortName[cur], Toast.LENGTH_SHORT)
							.show();
					CommanUtil.progressDialogShow(progressDialog, "正在加载");
					flag = 0;
					search = 1;
					more = true;
					moreRequest = 0;
					doRequest();
				}
			}

		};

		// Added before setAdapter so the header shows above the rows.
		listView.addHeaderView(listViewHead);
		listViewAdapter = new MyListViewAdapter(context);
		listView.setAdapter(listViewAdapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Two short pages mean paging is off; the toast tells the user, and the
						// doRequest call then returns at once because more is false.
						if (moreRequest >= 2) {
							errorStr = "数据已加载完毕";
							handler.sendEmptyMessage(getDataFail);
						}
						doRequest();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Receives messages from the LogicHandler callbacks and makes the view changes; it is created
	 * with the activity, so its messages run on the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_HOT_WORD:
				// A successful result whose word list is null reaches here with a null obj.
				if (msg.obj != null) {
					refreshHotWord((ArrayList<String>) msg.obj);
				} else {
					ToastUtil.showToast(context, "暂时没有热词", Toast.LENGTH_SHORT);
				}
				break;
			case DATA_CHANGE:
				listViewAdapter.notifyDataSetChanged();
				break;
			case showDialogDismiss:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
			case getDataFail:
				ToastUtil.showToast(context, errorStr, Toast.LENGTH_SHORT);
				break;
			// Hides the list for a query whose first page came back empty; doRequest shows it
			// again on the next request.
			case SHOW_NO_FILES:
				ivNoFiles.setVisibility(View.VISIBLE);
				tvNoFiles.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Turns false after two short pages; doRequest sends nothing while it is false, and each new
	 * query sets it back to true.
	 */
	private boolean more = true;

	/**
	 * 刷新热词
	 * 
	 * @param hotWordList
	 *            获取到的热词的字符串列表
	 */
	private void refreshHotWord(ArrayList<String> hotWordList) {
		// Stops at whichever is shorter: with five words, tv_1 to tv_5 get new text and tags, and
		// tv_6 to tv_9 keep their earlier ones.
		for (int i = 0; i < ids.length && i < hotWordList.size(); i++) {
			((TextView) llHotWords.findViewById(ids[i]))
					.setText((hotWordList.get(i)));
			llHotWords.findViewById(ids[i]).setTag(hotWordList
					.get(i));
		}
	}

	/**
	 * Asks for hot words; the answer arrives in hotWordHandler, which forwards ok results to
	 * handler.
	 */
	private void refreshHotWord() {
		GetHotWordsParam param = new GetHotWordsParam();
		ZenbedorLogicImpl.GetInstance().GetHotWords(param, hotWordHandler);
	}

	private LogicHandler<GetHotWordsResult> hotWordHandler = new LogicHandler<GetHotWordsResult>() {

		@Override
		public void onResult(GetHotWordsResult result) {
			Say.e("fdsdasdaf", "  sa   " + new Gson().toJson(result));
			// Failed or null results are dropped without a message.
			if (result != null && result.isOk) {
				Message msg = new Message();
				msg.obj = result.hotWordList;
				msg.what = REFRESH_HOT_WORD;
				handler.sendMessage(msg);
			}
		}

	};
	private View.OnClickListener ocl;
	private ListenerForPopWindow1 listener;
	/**
	 * Page size sent as limit and compared with each page's length to detect the end.
	 */
	private static int PAGE_CONENT = 10;
	/**
	 * True from a request until its answer reaches logicHandler.
	 */
	private boolean loading = false;
	/**
	 * 1 while the query's first page is awaited; raised after each page that isn't an empty first
	 * page, so a later empty page doesn't show the no-files view.
	 */
	private int firstSearch = 0;

	/**
	 * Wires each hot-word TextView to start a keyword search with the word stored in its tag by
	 * refreshHotWord.
	 */
	private void initHotWord() {
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog for each tap replaces the field, so showDialogDismiss cancels this
				// one.
				progressDialog = new ProgressDialog(context);
				CommanUtil.progressDialogShow(progressDialog, "正在获取");
				search = 1;
				more = true;
				moreRequest = 0;
				keyWord = (String) v.getTag();
				order = 0;
				listener.reset();
				list = new ArrayList<DocumentItem>();
				listViewAdapter.notifyDataSetChanged();
				listView.removeHeaderView(listViewHead);
				firstSearch = 1;
				doRequest();
			}
		};
		for (int i = 0; i < ids.length; i++) {
			llHotWords.findViewById(ids[i])
					.setOnClickListener(ocl);
		}
	}

	/**
	 * Rows come from the outer list field, so replacing list and notifying changes what is shown.
	 */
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
			// Shifting the position gives distinct ids; position 3 gives 196608.
			return position << 16;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.c_market_list_item2,
						parent, false);
				// The click listener is set once per inflated view; the item it opens is read from
				// the tag set on each bind.
				convertView.setOnClickListener(itemClickListener);
			}

			DocumentItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_type))
					.setImageResource(CommentUtil.getFileTypeIconId(
							item.file_extension));
			((TextView) convertView.findViewById(R.id.tv_file_name))
					.setText(Text.noBlank(CommentUtil.StringNoNull(item.file_name)));
			// today_price is in hundredths: 250 shows as ￥2.5, while 0 or less shows FREE on the
			// green frame.
			if (list.get(position).today_price <= 0) {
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
						.setText("￥"
								+ (list.get(position).today_price / 100.0f));
			}

			// Without a recording the static icon shows and the VoiceView is hidden and not
			// clickable.
			if (list.get(position).yaohe_length <= 0) {
				convertView.findViewById(R.id.iv_voice)
						.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.vv_voice)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.vv_voice)
						.setClickable(false);
			} else {
				convertView.findViewById(R.id.iv_voice)
						.setVisibility(View.GONE);
				VoiceView vv_voice = (VoiceView) convertView
						.findViewById(R.id.vv_voice);
				vv_voice.setActivity(CNewSearchActivity.this);
				vv_voice.setVisibility(View.VISIBLE);
				vv_voice.setClickable(true);
				vv_voice.setLength((int) list.get(position).yaohe_length);
				vv_voice.setVoice(list.get(position).yaohe_url);
			}

			// Set on each bind, since a recycled view otherwise keeps the previous row's item.
			convertView.setTag(item);
			return convertView;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CNewSearchActivity.this,
						DocumentDetail.class);
				// Opens the detail screen with the file_id of the row's item.
				i.putExtra("fileId", ((DocumentItem) v.getTag()).file_id);
				startActivity(i);
			}
		};

	}

	/**
	 * Loads the next page of results. A call made while a request for the same list is in flight,
	 * or after paging has stopped, returns at once, so scroll events and repeated taps cannot stack
	 * requests. An answer for a list that a new search has replaced since is dropped.
	 */
	private void doRequest() {
		if ((loading && requested == list) || !more) {
			return;
		}
		// Shows the list again in case an empty first page hid it.
		listView.setVisibility(View.VISIBLE);
		ivNoFiles.setVisibility(View.GONE);
		tvNoFiles.setVisibility(View.GONE);
		loading = true;
		// Records which list object this request is for; a later search replaces list, so the
		// guard above lets that search's request through.
		requested = list;
		SearchDocumentParam param = new SearchDocumentParam();
		// The paging offset is the count already shown: with 20 items and limit 10, the request
		// asks from 20.
		param.from = list.size();
		param.limit = PAGE_CONENT;
		param.order = order;
		if (search == 1) {
			param.keyword = keyWord;
		}
		param.ccode = ccode;
		param.ucode = scode;
		// Captured so the callback can compare it with the list current when the answer arrives.
		final ArrayList<DocumentItem> pageList = list;
		ZenbedorLogicImpl.GetInstance().SearchDocument(param, new LogicHandler<SearchDocumentResult>() {
			@Override
			public void onResult(SearchDocumentResult result) {
				if (pageList == list) {
					logicHandler.onResult(result);
				}
			}
		});
	}

	/**
	 * Counts short pages in the current query; reaching 2 turns more off.
	 */
	private int moreRequest = 0;
	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>() {

		@Override
		public void onResult(SearchDocumentResult result) {
			// Cleared first so the doRequest call below can send the next request.
			loading = false;
			if (result != null && result.isOk) {
				// An empty first page shows the no-files view and leaves list unchanged.
				if (result.documentItemList.size() == 0 && firstSearch == 1) {
					handler.sendEmptyMessage(SHOW_NO_FILES);
				} else {
					list.addAll(result.documentItemList);
					handler.sendEmptyMessage(DATA_CHANGE);

					// A page shorter than `PAGE_CONENT` counts as a sign of the end. After two
					// such pages `more` turns false and `doRequest` stops sending. Raising
					// `firstSearch` after any page keeps an empty follow-up page from hiding the list.
					if (result.documentItemList.size() < PAGE_CONENT) {
						moreRequest++;
						if (moreRequest >= 2) {
							more = false;
						}
						firstSearch++;
						doRequest();
					}
					// A full page leaves paging on; the next page is asked for when the user
					// scrolls to the bottom.
					if (result.documentItemList.size() >= PAGE_CONENT) {
						firstSearch++;
						handler.sendEmptyMessage(DATA_CHANGE);
					}
				}
			}
			// Sent for every answer that reaches this handler, failures included, so the dialog
			// closes.
			handler.sendEmptyMessage(showDialogDismiss);
		}
	};
	/**
	 * Rows shown by the adapter and the paging offset; each new query replaces it with a new
	 * object.
	 */
	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>();
	/** The list the last request was sent for. */
	private ArrayList<DocumentItem> requested;

}
