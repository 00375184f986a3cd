/*
 * Shows the user's published documents in four swipeable lists (recent, paid, free, recycle bin),
 * each loaded page by page from ZenbedorLogic and merged on the main thread through one Handler.
 * onCreate wires the views and builds three parallel per-tab structures, dataList, dataListTemp
 * and isSelectedList, each indexed 0–3 by the tab constants. It then builds the pager adapter on a
 * background thread, which posts FLAG_OF_MING once ready; onResume resets and refetches every tab.
 * Fetch callbacks stage results in the temp list and post the tab index, and the handler appends
 * them, marks the new rows unselected and redraws the list. A selection mode lets rows be toggled,
 * inverted and sent for deletion, after which every tab is reloaded.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ListView1;
import com.fendabex.helloxz.view.PMA;
import com.fendabex.helloxz.view.TimeMachineTab;
import com.fendabex.helloxz.view.TopBar;
import com.fendabex.helloxz.view.VoiceView;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.PublishManageItem;
import com.zenbedor.logic.params.AddToGarbageParam;
import com.zenbedor.logic.params.PublishManagerParam;
import com.zenbedor.logic.results.AddToGarbageResult;
import com.zenbedor.logic.results.PublishManagerResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的发布Activity，包含recent/付费/免费/废纸篓四个tab
 */
public class PublishManage extends Activity implements View.OnClickListener {
	/**
	 * Page size sent with every list request. A staged batch shorter than this marks the tab as
	 * ended, so 13 rows coming back means no further page is asked for.
	 */
	public static final int requestNum = 20;// 后台请求的单页文档数量
	/**
	 * Tab indices 0–3 index page, isEnd, requesting, pmas and the per-tab lists, and they match
	 * ViewPager positions. They also serve as Handler message codes meaning that this tab's fetch
	 * has arrived.
	 */
	public static final int RECENTLY = 0;
	public static final int PAY = 1;
	public static final int FREE = 2;
	public static final int RECYCLE = 3;

	/**
	 * Message codes 4–7 are kept apart from the tab indices 0–3 because the same Handler switch
	 * dispatches on both.
	 */
	public static final int FLAG_OF_MING = 4;// ADAPTER初始化完成时传入的一个msg.what
	public static final int DELETE_SUCCESS = 5;// 发布管理删除文档成功时传入的一个msg.what

	public static final int DELETE_FAIL = 6;// 发布管理删除文档失败时传入的一个msg.what

	public static final int REQUEST_FAIL = 7;// 请求该页数据时失败

	/**
	 * Next page number to request for each tab. GetPublishData post-increments it, so it starts at
	 * 1, and initData puts it back to 1.
	 */
	private int page[] = { 1, 1, 1, 1 };
	/**
	 * Set per tab once a short page or an error comes back, which stops the scroll listener from
	 * asking for more.
	 */
	private boolean[] isEnd = new boolean[4];
	private boolean[] requesting = new boolean[4];// 是否正在请求数据，防止请求重复请求
	private Button bt_reverse, bt_delete;// 反选、删除按钮
	private TopBar topbar;
	private RadioGroup rgtab;
	private RelativeLayout rlTail;
	/**
	 * True from the topbar delete button until its 取消 text or a successful delete. While set, a
	 * row tap toggles selection instead of opening the document.
	 */
	private Boolean isSelecting = false;// 当前是否在选择文档
	private Boolean isDeleting = false;// 当前是否在删除
	private int currentPage = RECENTLY;// 当前页面
	private TimeMachineTab timeMachineTab;
	private ViewPager vpContent;
	private TextView tv_cancel;
	ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();

	private Context context;// 上下文
	/**
	 * One list adapter per tab, filled by the PublishManageAdapter constructor, so the entries
	 * stay null until LoadThread has run.
	 */
	public PMA pmas[] = new PMA[4];// adapter
	/**
	 * Rows shown in each tab. onCreate puts them into dataList in tab order.
	 */
	public ArrayList<PublishManageItem> recentlyList = new ArrayList<PublishManageItem>();
	public ArrayList<PublishManageItem> payList = new ArrayList<PublishManageItem>();
	public ArrayList<PublishManageItem> freeList = new ArrayList<PublishManageItem>();
	public ArrayList<PublishManageItem> recycleList = new ArrayList<PublishManageItem>();
	/**
	 * Staging lists filled by the fetch callbacks. The Handler moves their contents into the shown
	 * lists on the main thread and then clears them.
	 */
	private ArrayList<PublishManageItem> recentlyListTemp = new ArrayList<PublishManageItem>();
	private ArrayList<PublishManageItem> payListTemp = new ArrayList<PublishManageItem>();
	private ArrayList<PublishManageItem> freeListTemp = new ArrayList<PublishManageItem>();
	private ArrayList<PublishManageItem> recycleListTemp = new ArrayList<PublishManageItem>();
	// 各个tab的选中状态
	private HashMap<Integer, Boolean> isSelectedRecently = new HashMap<Integer, Boolean>();
	/**
	 * Keys are the row positions 0..n-1 of the matching tab. The Handler adds a false entry for
	 * each appended row, so every shown row has a key.
	 */
	private HashMap<Integer, Boolean> isSelectedPay = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> isSelectedFree = new HashMap<Integer, Boolean>();
	private HashMap<Integer, Boolean> isSelectedRecycle = new HashMap<Integer, Boolean>();

	// 列表数据
	private ArrayList<ArrayList<PublishManageItem>> dataList = new ArrayList<ArrayList<PublishManageItem>>();
	/**
	 * Mirrors dataList by tab index. Both lists and isSelectedList are filled in onCreate.
	 */
	private ArrayList<ArrayList<PublishManageItem>> dataListTemp = new ArrayList<ArrayList<PublishManageItem>>();
	// 各个tab的选中状态
	private ArrayList<HashMap<Integer, Boolean>> isSelectedList = new ArrayList<HashMap<Integer, Boolean>>();

	/**
	 * Keeps the tab strip, the cancel text and the delete button's count in step with the page
	 * swiped to.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Last position handled; a repeat is ignored. When tab selection and page selection drive
		// each other, the echo therefore does nothing.
		private int cur = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (cur != position) {
				cur = position;
				currentPage = position;
				// tv_cancel is offered only on the recycle tab, and only while selecting.
				if (RECYCLE == currentPage && isSelecting) {
					tv_cancel.setVisibility(View.VISIBLE);
				} else {
					tv_cancel.setVisibility(View.GONE);
				}
				// Each branch recomputes the delete label from the new tab's selections, because
				// both the count and the 删除/彻底删除 wording differ per tab.
				switch (position) {
				case RECENTLY:
					bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));
					timeMachineTab.check(R.id.rb_recent);
					break;
				case PAY:
					bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));
					timeMachineTab.check(R.id.rb_sent);
					break;
				case FREE:
					bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));
					timeMachineTab.check(R.id.rb_download);
					break;
				case RECYCLE:
					bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));
					timeMachineTab.check(R.id.rb_cloud_print);
					break;
				}
			}
		}
	};
	/**
	 * Maps a tab radio id to its pager position. The page listener then updates the rest of the
	 * UI.
	 */
	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		// Last checked id. It acts as the same guard as in the page listener, so any echo from
		// timeMachineTab.check back into here is a no-op.
		private int cur = 0;

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (cur != checkedId) {
				cur = checkedId;
				switch (checkedId) {
				case R.id.rb_recent:
					vpContent.setCurrentItem(RECENTLY);
					break;
				case R.id.rb_sent:
					vpContent.setCurrentItem(PAY);
					break;
				case R.id.rb_download:
					vpContent.setCurrentItem(FREE);
					break;
				case R.id.rb_cloud_print:
					vpContent.setCurrentItem(RECYCLE);
					break;
				}
			}
		}
	};

	/**
	 * 生成删除按钮的text
	 */
	private String getSelectedNum(HashMap<Integer, Boolean> isSelectedMap) {
		// A null map gives "". Otherwise it counts the true values for keys 0..size-1, so keys
		// must run contiguously from 0, as the Handler builds them. Three selected rows give
		// 删除(3), or 彻底删除(3) on the recycle tab; none gives the bare word.
		String tempStr = "";
		if (isSelectedMap != null) {
			String str;
			if (RECYCLE == currentPage) {
				str = "彻底删除";//废纸篓中是彻底删除
			} else {
				str = "删除";
			}
			int i = 0;
			for (int j = 0; j < isSelectedMap.size(); j++) {
				if (isSelectedMap.get(j)) {
					i++;
				}
			}
			if (i != 0) {
				str += "(" + i + ")";
			}
			tempStr = str;
		}
		return tempStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog is made on each resume. The Handler cancels it once no tab is still
		// requesting.
		loadingDialog = new ProgressDialog(this);
		CommanUtil.progressDialogShow(loadingDialog, "正在获取");
		initData();
	}

	/**
	 * Reloads every tab from page 1: clears rows, selections and isEnd, and marks each tab as
	 * requesting before its fetch. That way the scroll listener cannot start a second fetch, and
	 * the dialog stays up until all four answers arrive.
	 */
	private void initData() {
		for (int i = 0; i < page.length; i++) {
			dataList.get(i).clear();
			isSelectedList.get(i).clear();
			page[i] = 1;
			isEnd[i] = false;
			requesting[i] = true;
			GetPublishData(i);
		}

	}

	/**
	 * 反选
	 */
	private void reverseSelect(HashMap<Integer, Boolean> isSelectedMap) {
		if (isSelectedMap != null) {
			Boolean isTrue;
			// Flips each key 0..size-1 in place, so {0:true,1:false} becomes {0:false,1:true}.
			// Rows not yet loaded have no key and are left alone.
			for (int i = 0; i < isSelectedMap.size(); i++) {
				isTrue = !isSelectedMap.get(i);
				isSelectedMap.put(i, isTrue);
			}
		}
	}

	ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_publish_manage);
		context = this;
		topbar = (TopBar) findViewById(R.id.tb_topbar);
		rgtab = (RadioGroup) findViewById(R.id.rg_tab);
		timeMachineTab = (TimeMachineTab) findViewById(R.id.tmt);
		timeMachineTab.setOncheckedChangeListener(tabCheckedListener);// 设置tab选中监听
		vpContent = (ViewPager) findViewById(R.id.vp_content);
		rlTail = (RelativeLayout) findViewById(R.id.rl_tail);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);// 只在废纸篓中显示的按钮
		bt_reverse = (Button) findViewById(R.id.bt_reverse);// 反选
		bt_delete = (Button) findViewById(R.id.bt_publish_manager_delete);// 删除
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		bt_reverse.setOnClickListener(this);
		bt_delete.setOnClickListener(this);

		// 初始化数据结构
		dataList.add(recentlyList);
		// The add order decides each list's index and must match RECENTLY, PAY, FREE, RECYCLE
		// (0–3). The same holds for the temp lists and the selection maps below.
		dataList.add(payList);
		dataList.add(freeList);
		dataList.add(recycleList);
		dataListTemp.add(recentlyListTemp);
		dataListTemp.add(payListTemp);
		dataListTemp.add(freeListTemp);
		dataListTemp.add(recycleListTemp);
		isSelectedList.add(isSelectedRecently);
		isSelectedList.add(isSelectedPay);
		isSelectedList.add(isSelectedFree);
		isSelectedList.add(isSelectedRecycle);

		// 设定顶部topbar
		setTopbar();

		// 设置tab内容
		setTabs();
		// Builds the pager adapter off the main thread. The FLAG_OF_MING message it posts attaches
		// the adapter to the ViewPager on the main thread.
		new LoadThread().start();

	}
	/**
	 * Shown while a delete is in flight. The Handler cancels it on any message it handles once
	 * isDeleting is false.
	 */
	ProgressDialog deletingDialog;

	/**
	 * 删除/彻底删除
	 * 
	 * @param requestType
	 *            1：删除 2：彻底删除（废纸篓中）
	 */
	private void AddToGarbage(final int requestType, final int currentPage) {
		// Collects the fileIndex of each row whose flag is true, by position in the given tab, and
		// sends them all in one request. With nothing selected it only shows a toast. The
		// currentPage parameter shadows the field. The callback posts DELETE_SUCCESS or
		// DELETE_FAIL, so the UI work runs in the Handler.
		AddToGarbageParam param = new AddToGarbageParam();
		param.requestType = requestType;
		ArrayList<String> fileIndex = new ArrayList<String>();
		for (int i = 0; i < isSelectedList.get(currentPage).size(); i++) {
			if (isSelectedList.get(currentPage).get(i)) {
				fileIndex.add(dataList.get(currentPage).get(i).fileIndex);
			}
		}
		param.fileIndex = fileIndex;
		if (fileIndex.size() > 0) {
			deletingDialog = new ProgressDialog(this);
			CommanUtil.progressDialogShow(deletingDialog, "正在删除");
			// Makes onClick drop further delete-button presses until the callback clears the flag.
			isDeleting = true;
			logic.AddToGarbage(param, new LogicHandler<AddToGarbageResult>() {

				@Override
				public void onResult(AddToGarbageResult result) {
					if (result.isOk) {
						// 重新刷新
						handler.sendEmptyMessage(DELETE_SUCCESS);
					} else {
						handler.sendEmptyMessage(DELETE_FAIL);
					}
					isDeleting = false;
				}
			});
		} else {
			Toast.makeText(this, "请选择要删除的文件", Toast.LENGTH_SHORT).show();// 没有选择要删除的文件
		}

	}

	/**
	 * 获取发布列表
	 */
	private void GetPublishData(final int requestType) {
		// A negative requestType means the tab shown now. The page counter is post-incremented, so
		// a tab holding 3 asks for page 3 and holds 4 afterwards.
		PublishManagerParam param = new PublishManagerParam();
		if (requestType >= 0) {
			param.requestType = requestType;
			param.page = page[requestType]++;
		} else {
			param.requestType = currentPage;
			param.page = page[currentPage]++;
		}
		param.requestNum = requestNum;
		logic.PublishManager(param, new LogicHandler<PublishManagerResult>() {

			@Override
			public void onResult(PublishManagerResult result) {
				if (result.isOk) {
					// Results are staged in the temp list, and the Handler merges them into the
					// shown list. The tab comes from result.requestType, not from this call's
					// argument.
					dataListTemp.get(result.requestType).addAll(result.publishList);
					// The staged batch is measured against requestNum: 20 rows leave the tab open,
					// 7 rows end it.
					if (dataListTemp.get(result.requestType).size() < requestNum) {
						isEnd[result.requestType] = true;
					}
					handler.sendEmptyMessage(result.requestType);
				} else if (result.error.equals("0")) {
					isEnd[0] = true;
					requesting[0] = false;
					handler.sendEmptyMessage(REQUEST_FAIL);
				} else if (result.error.equals("1")) {
					isEnd[1] = true;
					requesting[1] = false;
					handler.sendEmptyMessage(REQUEST_FAIL);
				} else if (result.error.equals("2")) {
					isEnd[2] = true;
					requesting[2] = false;
					handler.sendEmptyMessage(REQUEST_FAIL);
				} else if (result.error.equals("3")) {
					isEnd[3] = true;
					requesting[3] = false;
					handler.sendEmptyMessage(REQUEST_FAIL);
				}
			}
		});
	}

	/**
	 * 获取当前页的发布列表
	 */
	private void GetPublishData() {
		GetPublishData(-1);
	}

	/**
	 * Relabels three of the radio buttons; the recent tab keeps the text from its layout.
	 */
	private void setTabs() {
		((RadioButton) rgtab.findViewById(R.id.rb_cloud_print)).setText("废纸篓");
		((RadioButton) rgtab.findViewById(R.id.rb_sent)).setText("付费");
		((RadioButton) rgtab.findViewById(R.id.rb_download)).setText("免费");
	}

	/**
	 * Back button on the left and the delete-mode button on the right, both reporting to this
	 * activity's onClick.
	 */
	private void setTopbar() {
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button, this);
		topbar.setRightButton(true, R.drawable.l_bt_del, this);
		topbar.setTitle(true, R.string.l_publish_man, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		// Enters selection mode: shows the bottom bar, turns on checkboxes in all four lists, and
		// swaps the right icon for the 取消 text (tv_right).
		case R.id.bt_right:
			if (RECYCLE == currentPage) {
				tv_cancel.setVisibility(View.VISIBLE);
			} else {
				tv_cancel.setVisibility(View.GONE);
			}
			rlTail.setVisibility(View.VISIBLE);
			for (int i = 0; i < 4; i++) {
				adapter.expend(i);
			}
			topbar.setRightButton(false, R.drawable.l_bt_del, this);
			topbar.setRightText(true, "取消", this);
			isSelecting = true;
			break;
		// tv_cancel is visible only on the recycle tab while selecting. It sends request type 0
		// for the current tab.
		case R.id.tv_cancel:
			AddToGarbage(0, currentPage);
			break;
		case R.id.bt_reverse:
			reverseSelect(isSelectedList.get(currentPage));
			bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));// 设置删除按钮的Text选择的个数
			pmas[currentPage].notifyDataSetChanged();// 更改选择显示
			break;
		// The isDeleting check drops presses while a request is pending. The recycle tab sends
		// type 2; the other tabs send type 1.
		case R.id.bt_publish_manager_delete:
			if (!isDeleting) {
				if (RECYCLE == currentPage) {
					AddToGarbage(2, currentPage);
				} else {
					AddToGarbage(1, currentPage);
				}
			}
			break;
		// Leaves selection mode. The selection maps are kept, so re-entering shows the same
		// checks.
		case R.id.tv_right:
			rlTail.setVisibility(View.GONE);
			for (int i = 0; i < 4; i++) {
				adapter.shrink(i);
			}
			topbar.setRightButton(true, R.drawable.l_bt_del, this);
			topbar.setRightText(false, "取消", this);
			isSelecting = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Built during activity construction with no Looper given, so it runs on the main thread. That
	 * is where all list and adapter changes happen.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The adapter is ready: attach it, attach the page listener, and show the first tab.
			case FLAG_OF_MING:
				vpContent.setAdapter(adapter);// adapter初始化完成
				vpContent.setOnPageChangeListener(pageChangeListener);
				vpContent.setCurrentItem(RECENTLY);
				break;
			case RECENTLY:
			case PAY:
			case FREE:
			case RECYCLE:
				// 新加入的条目默认未选中
				int i = dataList.get(msg.what).size();
				while (i < dataList.get(msg.what).size() + dataListTemp.get(msg.what).size()) {
					isSelectedList.get(msg.what).put(i, false);
					i++;
				}
				dataList.get(msg.what).addAll(dataListTemp.get(msg.what));
				pmas[msg.what].notifyDataSetChanged();
				// Clearing after the merge means the next size check in GetPublishData counts only
				// the new batch.
				dataListTemp.get(msg.what).clear();// 清空临时列表
				// Frees the tab for the scroll listener's next page request.
				requesting[msg.what] = false;
				break;
			case DELETE_FAIL:
				break;
			// Leaves selection mode as the tv_right branch does, then reloads all tabs. initData
			// clears the old selection maps.
			case DELETE_SUCCESS:
				rlTail.setVisibility(View.GONE);
				for (int i1 = 0; i1 < 4; i1++) {
					adapter.shrink(i1);
				}
				topbar.setRightButton(true, R.drawable.l_bt_del, PublishManage.this);
				topbar.setRightText(false, "取消", PublishManage.this);
				isSelecting = false;
				initData();
				break;
			}
			// The loading dialog closes only after all four tabs have answered; the adapter-ready
			// message alone never closes it.
			if (!requesting[0] && !requesting[3] && !requesting[1] && !requesting[2]) {// 数据都已请求完成
				if (msg.what != FLAG_OF_MING) {
					if (loadingDialog != null) {
						loadingDialog.cancel();
					}
				}
			}
			if (!isDeleting) {// 删除已完成
				if (deletingDialog != null) {
					deletingDialog.cancel();
				}
			}
			// Every handled message refreshes the delete label for the visible tab.
			bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));// 设置删除按钮的Text选择的个数
			return true;
		}
	});

	/**
	 * Pager over four fixed ListView1 pages, one per tab. Each list is created once in the
	 * constructor and reused across instantiate and destroy, so it keeps its adapter and saved
	 * scroll position.
	 */
	public class PublishManageAdapter extends PagerAdapter {
		private ListView1 listViews[] = new ListView1[4];
		private Activity activity;
		/**
		 * Outside selection mode a tap opens DocumentDetail, passing the row's getItemId value
		 * (the item's fileId) narrowed to int. In selection mode it toggles the row's flag in the
		 * current tab, then redraws the list and the delete label.
		 */
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				if (!isSelecting) {
					Intent intent = new Intent(context, DocumentDetail.class);
					intent.putExtra("fileId", (int) itemId);
					startActivity(intent);
				} else {
					Boolean isTrue = !isSelectedList.get(currentPage).get(position);
					isSelectedList.get(currentPage).put(position, isTrue);
					pmas[currentPage].notifyDataSetChanged();
					bt_delete.setText(getSelectedNum(isSelectedList.get(currentPage)));
				}
			}
		};

		public PublishManageAdapter(final Activity activity) {
			this.activity = activity;
			pmas[RECENTLY] = new RecentAdapterOfPublish(this.activity);
			pmas[PAY] = new ChargeAdapter(this.activity);
			pmas[FREE] = new FreeAdapter(this.activity);
			pmas[RECYCLE] = new ScratchAdapter(this.activity);
			// One listener is shared by all four lists. It acts on currentPage, the tab shown,
			// rather than on the view that scrolled.
			AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Remembers the top row when scrolling stops, so instantiateItem can restore
					// it when the page is added again.
					if (scrollState == SCROLL_STATE_IDLE) {
						((ListView1) view).firstVisiblePosition = view.getFirstVisiblePosition();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
						Say.i("listview", "listView监听" + view);
					}
					// Requests the next page when the last row comes into view, unless the tab has
					// ended or already has a request out. Setting requesting first stops repeated
					// onScroll calls from sending duplicates.
					if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !isEnd[currentPage] && !requesting[currentPage]) {
						requesting[currentPage] = true;
						GetPublishData();
					}
				}
			};
			for (int i = 0; i < 4; i++) {
				listViews[i] = new ListView1(this.activity);
				listViews[i].setDivider(null);
				listViews[i].setBackgroundColor(0xfff5f5f5);
				listViews[i].setAdapter(pmas[i]);
				listViews[i].setOnScrollListener(scrollListener);
				listViews[i].setOnItemClickListener(itemClickListener);
			}

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(listViews[position]);
			int i = listViews[position].firstVisiblePosition;
			listViews[position].setSelection(i > 0 ? i : 0);
			return listViews[position];
		}

		/**
		 * Shows the checkboxes in one tab's rows, and shrink hides them. Both redraw the list at
		 * once.
		 */
		public void expend(int pos) {
			pmas[pos].mutiSel = true;
			pmas[pos].notifyDataSetChanged();
		}

		public void shrink(int pos) {
			pmas[pos].mutiSel = false;
			pmas[pos].notifyDataSetChanged();
		}
	}

	private PublishManageAdapter adapter;

	/**
	 * Constructs the adapter off the main thread, then posts FLAG_OF_MING so it is attached to the
	 * pager on the main thread.
	 */
	class LoadThread extends Thread {
		@Override
		public void run() {
			adapter = new PublishManageAdapter(PublishManage.this);
			handler.sendEmptyMessage(FLAG_OF_MING);
		}
	}

	/**
	 * Row adapter for the recent tab. The other three adapters below differ only in which tab's
	 * list and map they read and in baseId.
	 */
	class RecentAdapterOfPublish extends PMA {
		public RecentAdapterOfPublish(Activity activity) {
			super(activity);
			this.baseId = 5;
		}

		@Override
		public int getCount() {
			return dataList.get(RECENTLY).size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself. The click handler uses getItemId, which returns the
			// row's fileId.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return dataList.get(RECENTLY).get(position).fileId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated once and its child views are cached in a ViewHolder tag. Its
			// body width is set to the inherited width less 10 times density.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
				android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rl_body).getLayoutParams();
				params.width = (int) (width - density * 10);
				convertView.findViewById(R.id.rl_body).setLayoutParams(params);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
				viewHolder.fileType = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.yaoheLength = (VoiceView) convertView.findViewById(R.id.vv_voice);
				viewHolder.yaoheLength.setActivity(PublishManage.this);
				viewHolder.addToBargage = (CheckBox) convertView.findViewById(R.id.cb_mutisel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Checkbox visibility is set on every bind from mutiSel (set by expend and shrink),
			// because a recycled row may carry the other state.
			if (this.mutiSel) {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
			}
			PublishManageItem pmi = dataList.get(RECENTLY).get(position);
			viewHolder.fileName.setText(pmi.fileName);
			viewHolder.fileType.setImageResource(CommentUtil.getFileTypeIconId(pmi.fileType));
			// price is in hundredths: 0 shows FREE in green, and 1250 shows ￥12.5. The division is
			// float, so 1200 shows ￥12.0.
			if (pmi.price == 0) {
				viewHolder.price.setBackgroundResource(R.drawable.price_frame_green);
				viewHolder.price.setText("FREE");
				viewHolder.price.setTextColor(getResources().getColor(R.color.z_green_free));
			} else {
				viewHolder.price.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				viewHolder.price.setText("￥" + pmi.price / 100f);
				viewHolder.price.setTextColor(getResources().getColor(R.color.l_top));
			}
			viewHolder.yaoheLength.setLength(pmi.yaoheLength);
			// A row with a positive yaoheLength gets its yaoheUrl attached. Any other row is set
			// to no voice, so a recycled row drops its old one.
			if (pmi.yaoheLength > 0) {
				viewHolder.yaoheLength.setVoice(pmi.yaoheUrl);
			} else {
				viewHolder.yaoheLength.noVoice();
			}
			// Relies on every position having a key, which the Handler ensures when rows are
			// appended.
			viewHolder.addToBargage.setChecked(isSelectedList.get(RECENTLY).get(position));

			return convertView;
		}

	}

	/**
	 * Same row binding as the recent tab, reading the PAY list and its selection map.
	 */
	class ChargeAdapter extends PMA {
		public ChargeAdapter(Activity activity) {
			super(activity);
			this.baseId = 6;
		}

		@Override
		public int getCount() {
			return dataList.get(PAY).size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return dataList.get(PAY).get(position).fileId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
				viewHolder.fileType = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.yaoheLength = (VoiceView) convertView.findViewById(R.id.vv_voice);
				viewHolder.addToBargage = (CheckBox) convertView.findViewById(R.id.cb_mutisel);
				viewHolder.yaoheLength.setActivity(PublishManage.this);
				android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rl_body).getLayoutParams();
				params.width = (int) (width - density * 10);
				convertView.findViewById(R.id.rl_body).setLayoutParams(params);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (this.mutiSel) {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
			}
			PublishManageItem pmi = dataList.get(PAY).get(position);
			viewHolder.fileName.setText(pmi.fileName);
			viewHolder.fileType.setImageResource(CommentUtil.getFileTypeIconId(pmi.fileType));
			if (pmi.price == 0) {
				viewHolder.price.setBackgroundResource(R.drawable.price_frame_green);
				viewHolder.price.setText("FREE");
				viewHolder.price.setTextColor(getResources().getColor(R.color.z_green_free));
			} else {
				viewHolder.price.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				viewHolder.price.setText("￥" + pmi.price / 100f);
				viewHolder.price.setTextColor(getResources().getColor(R.color.l_top));
			}
			viewHolder.yaoheLength.setLength(pmi.yaoheLength);
			if (pmi.yaoheLength > 0) {
				viewHolder.yaoheLength.setVoice(pmi.yaoheUrl);
			} else {
				viewHolder.yaoheLength.noVoice();
			}
			viewHolder.addToBargage.setChecked(isSelectedList.get(PAY).get(position));

			return convertView;
		}

	}

	/**
	 * Same row binding as the recent tab, reading the FREE list and its selection map.
	 */
	class FreeAdapter extends PMA {
		public FreeAdapter(Activity activity) {
			super(activity);
			this.baseId = 7;
		}

		@Override
		public int getCount() {
			return dataList.get(FREE).size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return dataList.get(FREE).get(position).fileId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
				viewHolder.fileType = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.yaoheLength = (VoiceView) convertView.findViewById(R.id.vv_voice);
				viewHolder.yaoheLength.setActivity(PublishManage.this);
				viewHolder.addToBargage = (CheckBox) convertView.findViewById(R.id.cb_mutisel);
				android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rl_body).getLayoutParams();
				params.width = (int) (width - density * 10);
				convertView.findViewById(R.id.rl_body).setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (this.mutiSel) {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
			}
			PublishManageItem pmi = dataList.get(FREE).get(position);
			viewHolder.fileName.setText(pmi.fileName);
			viewHolder.fileType.setImageResource(CommentUtil.getFileTypeIconId(pmi.fileType));
			if (pmi.price == 0) {
				viewHolder.price.setBackgroundResource(R.drawable.price_frame_green);
				viewHolder.price.setText("FREE");
				viewHolder.price.setTextColor(getResources().getColor(R.color.z_green_free));
			} else {
				viewHolder.price.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				viewHolder.price.setText("￥" + pmi.price / 100f);
				viewHolder.price.setTextColor(getResources().getColor(R.color.l_top));
			}
			viewHolder.yaoheLength.setLength(pmi.yaoheLength);
			if (pmi.yaoheLength > 0) {
				viewHolder.yaoheLength.setVoice(pmi.yaoheUrl);
			} else {
				viewHolder.yaoheLength.noVoice();
			}
			viewHolder.addToBargage.setChecked(isSelectedList.get(FREE).get(position));

			return convertView;
		}

	}

	/**
	 * Same row binding as the recent tab, reading the RECYCLE list and its selection map.
	 */
	class ScratchAdapter extends PMA {
		public ScratchAdapter(Activity activity) {
			super(activity);
			this.baseId = 8;
		}

		@Override
		public int getCount() {
			return dataList.get(RECYCLE).size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return dataList.get(RECYCLE).get(position).fileId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.l_publish_manage_listitem, parent, false);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
				viewHolder.fileType = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.yaoheLength = (VoiceView) convertView.findViewById(R.id.vv_voice);
				viewHolder.yaoheLength.setActivity(PublishManage.this);
				viewHolder.addToBargage = (CheckBox) convertView.findViewById(R.id.cb_mutisel);
				android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rl_body).getLayoutParams();
				params.width = (int) (width - density * 10);
				convertView.findViewById(R.id.rl_body).setLayoutParams(params);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (this.mutiSel) {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.cb_mutisel).setVisibility(View.GONE);
			}
			PublishManageItem pmi = dataList.get(RECYCLE).get(position);
			viewHolder.fileName.setText(pmi.fileName);
			viewHolder.fileType.setImageResource(CommentUtil.getFileTypeIconId(pmi.fileType));
			if (pmi.price == 0) {
				viewHolder.price.setBackgroundResource(R.drawable.price_frame_green);
				viewHolder.price.setText("FREE");
				viewHolder.price.setTextColor(getResources().getColor(R.color.z_green_free));
			} else {
				viewHolder.price.setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				viewHolder.price.setText("￥" + pmi.price / 100f);
				viewHolder.price.setTextColor(getResources().getColor(R.color.l_top));
			}
			viewHolder.yaoheLength.setLength(pmi.yaoheLength);
			if (pmi.yaoheLength > 0) {
				viewHolder.yaoheLength.setVoice(pmi.yaoheUrl);
			} else {
				viewHolder.yaoheLength.noVoice();
			}
			viewHolder.addToBargage.setChecked(isSelectedList.get(RECYCLE).get(position));

			return convertView;
		}

	}

	/**
	 * Cached child views of one row, stored as the row's tag so rebinding skips findViewById.
	 * addToBargage is the multi-select checkbox.
	 */
	class ViewHolder {
		TextView fileName;
		ImageView fileType;
		TextView price;
		VoiceView yaoheLength;
		CheckBox addToBargage;
	}
}
