/*
 * Shows four paged lists of time-machine records (recent, sent, download, cloud print), each a
 * ListView1 page in a ViewPager that is kept in step with a TimeMachineTab. onCreate wires the
 * views and starts InitThread, which builds the lists and adapters and then posts message 255. The
 * handler then attaches the pager and fetches the first page of all four lists. Each fetch asks
 * ZenbedorLogic for PAGE_NUM records starting at the list's current size, and its callback appends
 * the answer. The callback then posts message codes that the handler turns into list refreshes,
 * toasts, dialog changes and releases of the shared scroll lock; reaching the bottom of a list
 * fetches that list's next page.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.mw.util.TimeUtil;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ListView1;
import com.fendabex.helloxz.view.ScrollToBottomListener;
import com.fendabex.helloxz.view.TimeMachineListItem1;
import com.fendabex.helloxz.view.TimeMachineTab;
import com.fendabex.helloxz.view.TopBar;
import com.sybelix.Say;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.TimeMachineItem;
import com.zenbedor.logic.params.GetTimeMachineParam;
import com.zenbedor.logic.results.GetTimeMachineResult;

import java.util.ArrayList;

/**
 * 时光机页面
 */
public class TimeMachine extends Activity {
	private ViewPager vpContent;// mainView
	private Context context;// 上下文
	private TopBar topbar;

	/**
	 * Both arrays are indexed 0 to 3 in the same order as pageState and timeMachinesArrayLists.
	 */
	private TMA[] adapters = new TMA[4];
	private ListView1[] listViews = new ListView1[4];
	private MyPageAdapter myPageAdapter = new MyPageAdapter();
	private CommentUtil.ScreenParams screenParams;

	/**
	 * Holds one record list per page, at the same index as pageState. Each list's size is also the
	 * start offset of that list's next request.
	 */
	private ArrayList<ArrayList<TimeMachineItem>> timeMachinesArrayLists = new ArrayList<ArrayList<TimeMachineItem>>();

	/**
	 * A callback sets this just before it posts getDataFail, and the handler toasts whatever the
	 * field holds when that message is handled.
	 */
	private String errorString = "";// 存放错误提示


	/**
	 * These are the message codes read by handler; message 255, sent by InitThread, is handled
	 * there too.
	 */
	private final static int getDataFail = -1;// 请求错误
	private final static int refreshRecentListView = 0;// 刷新最近任务列表
	private final static int refreshSendListView = 1;// 刷新传送列表
	private final static int refreshDownLoadListView = 2;// 刷新下载列表
	private final static int refreshCloudPrintListView = 3;// 刷新云打印列表
	private final static int showDialog = 4;// 显示对话框
	private final static int showDialogMiss = -2;// 消失dialog

	// 获取当前所在的页面
	private int pageState = 0;// 0最近任务1传送2下载3云打印

	private ProgressDialog progressDialog;// 进度条

	private static final int PAGE_NUM = 15;// 每页加载15条目

	private boolean[] isFirstTime = { true, true, true, true };
	/**
	 * Holds the record count after the previous answer for each list. Starting at -1 means the
	 * first answer, even an empty one, never counts as a repeat.
	 */
	private int[] lastSize = { -1, -1, -1, -1 };
	/**
	 * Cleared once a list receives a page shorter than PAGE_NUM. While it is false, that list's
	 * answers are not appended and its refresh no longer unlocks the scroll listener.
	 */
	private boolean[] hasMore = { true, true, true, true };

	private TimeMachineTab timeMachineTab;// tab 标签页

	// 监听滚动到底部，加载当前页面的下一页
	ScrollToBottomListener scrollListener = new ScrollToBottomListener() {
		@Override
		public void ScrollToBottom(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Saves the list's first visible row so instantiateItem can restore it when the pager
			// rebuilds this page. It then fetches the next page of whichever list pageState says
			// is showing.
			Say.e("进入listView底部", "asdasdasd");
			((ListView1) view).firstVisiblePosition = view
					.getFirstVisiblePosition();
			if (pageState == 0)
				getRecent();
			if (pageState == 1)
				getSent();
			if (pageState == 2)
				getDownLoad();
			if (pageState == 3)
				getCloudPrint();
		}
	};

	// 当页面滑动了，切换tab标签
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Starts at -1 so the first selection, page 0 included, always passes the check.
		private int cur = -1;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checking the matching radio button fires tabCheckedListener, which calls
			// setCurrentItem for this same page; if that leads back here with the same position,
			// this check ends it.
			if (cur != position) {
				cur = position;
				pageState = position;
				Say.e("scrollState============", pageState + "");
				switch (position) {
				case 0:
					timeMachineTab.check(R.id.rb_recent);
					return;
				case 1:
					timeMachineTab.check(R.id.rb_sent);
					return;
				case 2:
					timeMachineTab.check(R.id.rb_download);
					return;
				case 3:
					timeMachineTab.check(R.id.rb_cloud_print);
					return;
				default:
					return;
				}
			}
		}
	};

	// tab选择配置
	private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		// Remembers the last handled button id, so a repeated check of the same button does not
		// move the pager again.
		private int cur = 0;

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (cur != checkedId) {
				cur = checkedId;
				switch (checkedId) {
				case R.id.rb_recent:
					vpContent.setCurrentItem(0);
					return;
				case R.id.rb_sent:
					vpContent.setCurrentItem(1);
					return;
				case R.id.rb_download:
					vpContent.setCurrentItem(2);
					return;
				case R.id.rb_cloud_print:
					vpContent.setCurrentItem(3);
					return;
				default:
					return;
				}
			}
		}
	};

	/**
	 * Only counts and logs refreshes of the recent list.
	 */
	private int refreshTime = 0;

	/**
	 * Every view change driven by the fetch callbacks happens here. This Handler uses the looper
	 * of the thread that builds the activity, so the callbacks, whatever thread runs them, only
	 * post message codes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 设置adapter
			if (msg.what == 255) {
				// The adapter is attached only on message 255 because InitThread fills listViews
				// and adapters first. getAllData must come after initListView, since every fetch
				// reads timeMachinesArrayLists.get(i).
				vpContent.setAdapter(myPageAdapter);
				vpContent.setOnPageChangeListener(pageChangeListener);
				vpContent.setCurrentItem(0);
				getAllData();
			}
			// 获取数据出错，提示错误信息
			if (msg.what == getDataFail)
				ToastUtil.showToast(context, errorString, Toast.LENGTH_SHORT);
			// 刷新最近任务
			if (msg.what == refreshRecentListView) {
				refreshTime++;
				Say.e("刷新次数", refreshTime + "");
				adapters[0].notifyDataSetChanged();
				// The scroll listener is unlocked here while this list may still have more pages;
				// showDialogMiss, sent after every answer, unlocks it as well.
				if (hasMore[0])
					scrollListener.unLock();
			}
			// 取消对话框
			if (msg.what == showDialogMiss) {
				if (progressDialog != null)
					progressDialog.cancel();
				// Every answer, whatever it was, ends the request, so the shared lock is released
				// and any list may load again.
				scrollListener.unLock();
			}
			// 刷新传送列表
			if (msg.what == refreshSendListView) {
				adapters[1].notifyDataSetChanged();
				if (hasMore[1])
					scrollListener.unLock();
			}
			// 刷新下载列表
			if (msg.what == refreshDownLoadListView) {
				adapters[2].notifyDataSetChanged();
				if (hasMore[2])
					scrollListener.unLock();
			}
			// 刷新云打印列表
			if (msg.what == refreshCloudPrintListView) {
				adapters[3].notifyDataSetChanged();
				if (hasMore[3])
					scrollListener.unLock();
			}
			// 设置显示对话框
			if (msg.what == showDialog) {
				// Only getSent, getDownLoad and getCloudPrint post this; getRecent posts no
				// dialog.
				CommanUtil.progressDialogShow(progressDialog, "正在加载");
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_time_machine);
		context = this;

		topbar = (TopBar) findViewById(R.id.tb_topbar);
		timeMachineTab = (TimeMachineTab) findViewById(R.id.tmt);
		vpContent = (ViewPager) findViewById(R.id.vp_content);

		timeMachineTab.setOncheckedChangeListener(tabCheckedListener);

		progressDialog = new ProgressDialog(context);
		// The scroll listener starts unlocked, and each answer unlocks it again through the
		// handler.
		scrollListener.unLock();
		setTopBar();// 设置顶部布局文件

		// 开启初始化线程
		new InitThread().start();

	}

	/**
	 * Requests the next page of the recent list. With 30 records held, start is 30 and num is 15,
	 * so it asks for records 30 to 44. Operate -1 selects this list; the other three fetches use
	 * 0, 1 and 2.
	 */
	private void getRecent() {
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetTimeMachineParam param = new GetTimeMachineParam();
		param.start = timeMachinesArrayLists.get(0).size();
		param.num = PAGE_NUM;
		param.operate = -1;
		logic.GetTimeMachineInfo(param, new LogicHandler<GetTimeMachineResult>() {

			@Override
			public void onResult(GetTimeMachineResult result) {
				// When hasMore[0] is already false, a successful answer is dropped and only
				// showDialogMiss below is posted.
				if (result.isOk && hasMore[0]) {
					// A page shorter than PAGE_NUM (15) is taken as the last one. Clearing hasMore
					// drops what reaching the bottom asks for later, so the list loads nothing
					// more.
					if (result.timeMachineList.size() < PAGE_NUM) {
						Say.e("result.timeMachineList.size()",
								result.timeMachineList.size() + "");
						hasMore[0] = false;
					}
					timeMachinesArrayLists.get(0)
							.addAll(result.timeMachineList);
					Say.e("size", timeMachinesArrayLists.get(0).size() + "");
					// An unchanged size means the page added nothing. For example, with 15 records
					// held and an empty page, the size 15 equals lastSize 15, so the "all loaded"
					// toast is posted ahead of the refresh.
					if (timeMachinesArrayLists.get(0).size() == lastSize[0]) {
						errorString = "数据加载完毕";
						handler.sendEmptyMessage(getDataFail);
					}
					isFirstTime[0] = false;
					lastSize[0] = timeMachinesArrayLists.get(0).size();
					handler.sendEmptyMessage(refreshRecentListView);
				} else if (!result.isOk) {// 请求不成功，提示错误信息
					errorString = result.error;
					handler.sendEmptyMessage(getDataFail);
				}
				// Posted after every answer, success or not, so the dialog closes and the lock is
				// released.
				handler.sendEmptyMessage(showDialogMiss);
			}
		});
	}

	/**
	 * Works like getRecent on list 1 with operate 0, but posts showDialog first.
	 */
	private void getSent() {
		handler.sendEmptyMessage(showDialog);
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetTimeMachineParam param = new GetTimeMachineParam();
		param.start = timeMachinesArrayLists.get(1).size();
		param.num = PAGE_NUM;
		param.operate = 0;
		logic.GetTimeMachineInfo(param, new LogicHandler<GetTimeMachineResult>() {

			@Override
			public void onResult(GetTimeMachineResult result) {
				// Uses the same page rules as getRecent: a short page clears hasMore[1], and an
				// unchanged size posts the "all loaded" toast.
				if (result.isOk && hasMore[1]) {
					if (result.timeMachineList.size() < PAGE_NUM) {
						hasMore[1] = false;
					}
					timeMachinesArrayLists.get(1)
							.addAll(result.timeMachineList);
					if (timeMachinesArrayLists.get(1).size() == lastSize[1]) {
						errorString = "数据加载完毕";
						handler.sendEmptyMessage(getDataFail);
					}
					isFirstTime[1] = false;
					lastSize[1] = timeMachinesArrayLists.get(1).size();
					handler.sendEmptyMessage(refreshSendListView);
				} else if (!result.isOk) {// 请求不成功，提示错误信息
					errorString = result.error;
					handler.sendEmptyMessage(getDataFail);
				}
				handler.sendEmptyMessage(showDialogMiss);
			}
		});
	}

	/**
	 * Works like getSent on list 2 with operate 1.
	 */
	private void getDownLoad() {
		handler.sendEmptyMessage(showDialog);
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetTimeMachineParam param = new GetTimeMachineParam();
		param.start = timeMachinesArrayLists.get(2).size();
		param.num = PAGE_NUM;
		param.operate = 1;
		logic.GetTimeMachineInfo(param, new LogicHandler<GetTimeMachineResult>() {

			@Override
			public void onResult(GetTimeMachineResult result) {
				if (result.isOk && hasMore[2]) {
					if (result.timeMachineList.size() < PAGE_NUM) {
						hasMore[2] = false;
					}
					timeMachinesArrayLists.get(2)
							.addAll(result.timeMachineList);
					if (timeMachinesArrayLists.get(2).size() == lastSize[2]) {
						errorString = "数据加载完毕";
						handler.sendEmptyMessage(getDataFail);
					}
					isFirstTime[2] = false;
					lastSize[2] = timeMachinesArrayLists.get(2).size();
					handler.sendEmptyMessage(refreshDownLoadListView);
				} else if (!result.isOk) {// 请求不成功，提示错误信息
					errorString = result.error;
					handler.sendEmptyMessage(getDataFail);
				}
				handler.sendEmptyMessage(showDialogMiss);
			}
		});
	}

	/**
	 * Works like getSent on list 3 with operate 2.
	 */
	private void getCloudPrint() {
		handler.sendEmptyMessage(showDialog);
		ZenbedorLogic logic = ZenbedorLogicImpl.GetInstance();
		GetTimeMachineParam param = new GetTimeMachineParam();
		param.start = timeMachinesArrayLists.get(3).size();
		param.num = PAGE_NUM;
		param.operate = 2;
		logic.GetTimeMachineInfo(param, new LogicHandler<GetTimeMachineResult>() {

			@Override
			public void onResult(GetTimeMachineResult result) {
				if (result.isOk && hasMore[3]) {
					if (result.timeMachineList.size() < PAGE_NUM) {
						hasMore[3] = false;
					}
					timeMachinesArrayLists.get(3)
							.addAll(result.timeMachineList);
					if (timeMachinesArrayLists.get(3).size() == lastSize[3]) {
						errorString = "数据加载完毕";
						handler.sendEmptyMessage(getDataFail);
					}
					isFirstTime[3] = false;
					lastSize[3] = timeMachinesArrayLists.get(3).size();
					handler.sendEmptyMessage(refreshCloudPrintListView);
				} else if (!result.isOk) {// 请求不成功，提示错误信息
					errorString = result.error;
					handler.sendEmptyMessage(getDataFail);
				}
				handler.sendEmptyMessage(showDialogMiss);
			}
		});
	}

	/**
	 * 获取四个列表的数据
	 */
	private void getAllData() {
		// The four requests go out one after another without waiting. Each callback touches only
		// its own list, hasMore and lastSize slots, but all of them share errorString and the
		// scroll lock.
		getRecent();
		getSent();
		getDownLoad();
		getCloudPrint();
	}

	/**
	 * 初始化listView
	 */
	private void initListView() {
		// The four empty lists must exist before any adapter counts rows or any fetch reads its
		// start offset.
		for (int i = 0; i < 4; i++) {
			timeMachinesArrayLists.add(new ArrayList<TimeMachineItem>());
		}
		adapters[0] = new RecentAdapter(this);
		adapters[1] = new SentAdapter(this);
		adapters[2] = new DownloadAdapter(this);
		adapters[3] = new CloudPrintAdapter(this);
		screenParams = CommentUtil.getScreenParams(this);
		// Converts 0.8 dp to pixels, truncated. A density of 1.5 gives 1 and 3.0 gives 2, while
		// 1.0 gives 0, which the clamp below raises to 1.
		int dividerHeight = (int) (screenParams.density * 0.8);
		for (int i = 0; i < 4; i++) {
			listViews[i] = new ListView1(this);
			listViews[i].setDivider(getResources().getDrawable(
					R.drawable.l_divider_gray));
			listViews[i].setDividerHeight(dividerHeight > 0 ? dividerHeight : 1);
			listViews[i].setAdapter(adapters[i]);
			// All four lists share one scroll listener, so its lock covers them all at once.
			listViews[i].setOnScrollListener(scrollListener);
		}
	}

	/**
	 * 设置顶部布局文件样式
	 */
	private void setTopBar() {
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));
		topbar.setTitle(true, R.string.l_time_machine, null);
	}

	/**
	 * 创建pageView
	 */
	class MyPageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works here because instantiateItem returns the list view itself as the page
			// key.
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
			// Each list view is built once and added again whenever the pager needs it. It keeps
			// its rows and is scrolled back to the row saved by scrollListener, or to the top when
			// none was saved.
			container.addView(listViews[position]);
			listViews[position]
					.setSelection(listViews[position].firstVisiblePosition > 0 ? listViews[position].firstVisiblePosition
							: 0);
			return listViews[position];
		}
	}

	class InitThread extends Thread {
		@Override
		public void run() {
			// Builds the lists before posting 255, because the handler's setup and first fetches
			// need them.
			initListView();
			handler.sendEmptyMessage(255);// 设置adapter
		}
	}

	// 最近任务，适配器
	class RecentAdapter extends TMA {

		public RecentAdapter(Activity activity) {
			super(activity);
			// Sets the list number that getItemId puts in the high bits; the other adapters use 2,
			// 3 and 4.
			baseId = 1;
		}

		@Override
		public int getCount() {
			return timeMachinesArrayLists.get(0).size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is kept only if its tag is the very same record object, compared by
			// reference. Otherwise a new TimeMachineListItem1 is built for this record.
			if (convertView == null
					|| convertView.getTag() != timeMachinesArrayLists.get(0).get(position)) {
				convertView = new TimeMachineListItem1(activity,
						timeMachinesArrayLists.get(0).get(position).file_name,
						TimeUtil.secondToString(timeMachinesArrayLists.get(0)
								.get(position).log_time),
						timeMachinesArrayLists.get(0).get(position).state,
						timeMachinesArrayLists.get(0).get(position).file_extension,
						timeMachinesArrayLists.get(0).get(position).file_real_name,
						TimeMachine.this,
						timeMachinesArrayLists.get(0).get(position).file_id);
				((TimeMachineListItem1) convertView)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Say.e("hjkhjkghjkhjkygjhuhjijjkjkmjnm",
										"hujknuijkjhjhjhjnhujhjkihjkj");
							}
						});
			}
			((TimeMachineListItem1) convertView).hide();
			// Tagging the row with its record is what lets the reuse check above match it the next
			// time.
			convertView.setTag(timeMachinesArrayLists.get(0).get(position));
			return convertView;
		}

	}

	// 传送，适配器
	class SentAdapter extends TMA {

		public SentAdapter(Activity activity) {
			super(activity);
			baseId = 2;
		}

		@Override
		public int getCount() {
			return timeMachinesArrayLists.get(1).size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Follows the same reuse rule as RecentAdapter, on list 1 and without a click
			// listener.
			if (convertView == null
					|| convertView.getTag() != timeMachinesArrayLists.get(1).get(position)) {
				convertView = new TimeMachineListItem1(activity,
						timeMachinesArrayLists.get(1).get(position).file_name,
						TimeUtil.secondToString(timeMachinesArrayLists.get(1)
								.get(position).log_time),
						timeMachinesArrayLists.get(1).get(position).state,
						timeMachinesArrayLists.get(1).get(position).file_extension,
						timeMachinesArrayLists.get(1).get(position).file_real_name,
						TimeMachine.this,
						timeMachinesArrayLists.get(1).get(position).file_id);
			}
			((TimeMachineListItem1) convertView).hide();
			convertView.setTag(timeMachinesArrayLists.get(1).get(position));
			return convertView;
		}

	}

	// 下载，适配器
	class DownloadAdapter extends TMA {

		public DownloadAdapter(Activity activity) {
			super(activity);
			baseId = 3;
		}

		@Override
		public int getCount() {
			return timeMachinesArrayLists.get(2).size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Follows the same reuse rule as RecentAdapter, on list 2.
			if (convertView == null
					|| convertView.getTag() != timeMachinesArrayLists.get(2).get(position)) {
				convertView = new TimeMachineListItem1(activity,
						timeMachinesArrayLists.get(2).get(position).file_name,
						TimeUtil.secondToString(timeMachinesArrayLists.get(2)
								.get(position).log_time),
						timeMachinesArrayLists.get(2).get(position).state,
						timeMachinesArrayLists.get(2).get(position).file_extension,
						timeMachinesArrayLists.get(2).get(position).file_real_name,
						TimeMachine.this,
						timeMachinesArrayLists.get(2).get(position).file_id);
			}
			((TimeMachineListItem1) convertView).hide();
			convertView.setTag(timeMachinesArrayLists.get(2).get(position));
			return convertView;
		}

	}

	// 云打印，适配器
	class CloudPrintAdapter extends TMA {

		public CloudPrintAdapter(Activity activity) {
			super(activity);
			baseId = 4;
		}

		@Override
		public int getCount() {
			return timeMachinesArrayLists.get(3).size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Follows the same reuse rule as RecentAdapter, on list 3.
			if (convertView == null
					|| convertView.getTag() != timeMachinesArrayLists.get(3).get(position)) {
				convertView = new TimeMachineListItem1(activity,
						timeMachinesArrayLists.get(3).get(position).file_name,
						TimeUtil.secondToString(timeMachinesArrayLists.get(3)
								.get(position).log_time),
						timeMachinesArrayLists.get(3).get(position).state,
						timeMachinesArrayLists.get(3).get(position).file_extension,
						timeMachinesArrayLists.get(3).get(position).file_real_name,
						TimeMachine.this,
						timeMachinesArrayLists.get(3).get(position).file_id);
			}
			((TimeMachineListItem1) convertView).hide();
			convertView.setTag(timeMachinesArrayLists.get(3).get(position));
			return convertView;
		}

	}

	/**
	 * Base class for the four adapters. Each subclass overrides getCount with its own list's size
	 * and sets baseId from 1 to 4.
	 */
	public abstract class TMA extends BaseAdapter {
		protected Activity activity;
		protected int baseId = 0;

		public TMA(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return 20;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		// 高16位区分列表，低位为条目位置
		@Override
		public long getItemId(int position) {
			// For example, SentAdapter with baseId 2 at position 5 gives (2 << 16) + 5 = 131072 +
			// 5 = 131077. Ids from different lists stay apart while position is below 65536.
			return (baseId << 16) + position;
		}
	}
}
