/*
 * Shows a five-image banner pager with indicator dots above a scrolling list of recommended
 * documents that are fetched page by page. onCreate builds the banner, wires the dots and the
 * scroll listener, and starts the first request. When list is empty, a result goes straight into
 * list, which backs the adapter; otherwise it is held in next. Reaching the bottom of ScrollView1
 * moves next into list and asks for the following page. The loading and more flags gate doRequest,
 * so one request runs at a time and paging stops after two short pages, and all view updates go
 * through handler messages.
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
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;
import cn.zenbedor.adapter.CommanUtil;
import cn.zenbedor.adapter.ToastUtil;
import cn.zenbedor.adapter.ViewPagerAdapter;

import com.fendabex.helloxz.DocumentDetail;
import com.fendabex.helloxz.utils.Text;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.ScrollView1;
import com.fendabex.helloxz.view.VoiceView;
import com.zenbedor.logic.LogicHandler;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.DocumentItem;
import com.zenbedor.logic.params.SearchDocumentParam;
import com.zenbedor.logic.results.SearchDocumentResult;

import java.util.ArrayList;
import java.util.List;

public class CRecommendActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener {

	/**
	 * Banner drawables in page order; the array's length fixes the number of pages and dots and
	 * the valid indices for setCurView and setCurDot.
	 */
	private static final int[] pics = { R.drawable.ad_1,
			R.drawable.ad_2, R.drawable.ad_3, R.drawable.ad_4,
			R.drawable.ad_5 };
	private ViewPagerAdapter vpAdapter;
	private ViewPager vp;
	private List<View> views;
	// 记录当前选中位置
	private int currentIndex;
	// 底部小点图片
	private ImageView[] dots;
	private RelativeLayout rlRecommand;
	private Context context;
	private ScrollView1 scrollView;
	private SharedPreferences sharedPreferences;
	private int ucode;
	/**
	 * Message codes for handler: DATA_CHANGE refreshes the adapter, and the others toggle the
	 * banner area, close the progress dialog or show errorStr.
	 */
	private static final int DATA_CHANGE = 0x001;
	/**
	 * Page size; a response with fewer items than this counts as a short page.
	 */
	private static final int PAGE_CONENT = 20;
	private static final int AD_VISIABLE = 0x002;
	private static final int AD_GONE = 0x003;
	private static final int showDialogDismiss = 0x004;
	private static final int getDataFail = 0x005;
	private String errorStr;
	/**
	 * Counts short pages received; at two, more turns false and doRequest stops sending requests.
	 */
	private int moreNum = 0;
	private boolean more = true;
	/**
	 * Time of the last back press that showed the exit hint, 0 until the first press.
	 */
	private long exitTime = 0;
	private ProgressDialog progressDialog;
	/**
	 * True while a search is in flight, so scroll events cannot start a second request.
	 */
	private boolean loading = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses more than 2000 ms apart only show the hint; a second press inside that
		// window finishes and exits the process. For example, presses at 10000 and 11500 ms exit,
		// while a second press at 12500 ms shows the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true keeps the default back handling from also running.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_market_recommend);
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		ucode = sharedPreferences.getInt("ucode", 0);
		context = this;
		views = new ArrayList<View>();
		mAdapter = new MyBaseAdapter(this);
		listView = (ListView) findViewById(R.id.lv_main_market);
		listView.setAdapter(mAdapter);
		listView.setDivider(null);
		listView.setFocusable(false);
		// getParent() supplies the dialog's window, so this screen needs a parent activity; the
		// dialog stays up until a showDialogDismiss message.
		progressDialog = new ProgressDialog(getParent());
		CommanUtil.progressDialogShow(progressDialog, "正在获取数据");
		rlRecommand = (RelativeLayout) findViewById(R.id.rl_recommend);
		scrollView = (ScrollView1) findViewById(R.id.sv);
		scrollView.setScrollListener(listener);
		// Posted so it runs after the list is laid out, returning the outer scroll view to the
		// top.
		listView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// One full-size, center-cropped ImageView per banner drawable, in pics order, becomes one
		// pager page.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(iv);
		}
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 初始化adapter
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
		initDots();
		// Starts the first page; its result lands in list directly and triggers a prefetch.
		doRequest();
	}
	
	private void doRequest() {
		// Does nothing while a request is in flight or after paging has ended; logicHandler clears
		// loading again.
		if(!loading&&more) {
			loading = true;
			SearchDocumentParam param = new SearchDocumentParam();
			// The offset counts the items shown and the page held in next, so a request repeated
			// after a short page does not fetch that page again. With 20 in list this asks for
			// items 20 to 39.
			param.from = list.size() + next.size();
			param.limit = PAGE_CONENT;
			param.ucode = ucode;
			param.ccode = 0;
			ZenbedorLogicImpl.GetInstance().SearchDocument(param, logicHandler);
		}
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[pics.length];
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			// The first pics.length children of the ll layout are taken as dots, so that layout
			// must hold at least five ImageView children.
			dots[i] = (ImageView) ll.getChildAt(i);
			// 默认都设为未选中状态
			dots[i].setEnabled(true);
			// 给每个小点设置监听
			dots[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			dots[i].setTag(i);
		}
		// 设置当面默认的位置
		currentIndex = 0;
		// 设置为选中状态
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored rather than passed to the pager.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前引导小点的选中
	 */
	private void setCurDot(int positon) {
		// A disabled dot marks the selection: the new dot is disabled and the old one enabled, and
		// nothing changes if the position is already current.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg0 :当前页面，及你点击滑动的页面
		// arg1:当前页面偏移的百分比
		// arg2:当前页面偏移的像素位置

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// Each dot's tag is its index, set in initDots; clicking dot 2 shows page 2 and moves the
		// selection there.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);

	}
	
	public final class ViewHolder {
		public ImageView ivFileType;
		public ImageView ivTextTitle;
		public ImageView ivVoice;
		public ImageView ivMoney;		
	}

	/**
	 * Adapter over list; rows are recycled, so getView resets every field it touches on each call.
	 */
	class MyBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Shared by all rows; the row's tag, reset in getView, is the DocumentItem whose file_id
		 * goes to DocumentDetail.
		 */
		private final View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CRecommendActivity.this,DocumentDetail.class);
				intent.putExtra("fileId", ((DocumentItem)v.getTag()).file_id);
				startActivity(intent);
			}
		};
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
			// Shifts the position left 16 bits, so position 3 gives 196608; ids stay distinct for
			// positions below 65536.
			return position << 16;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The click listener is attached only when a row is first inflated, and recycled rows
			// keep it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.c_market_list_item2, null);
				convertView.setOnClickListener(ocl);
			}
			DocumentItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.iv_file_type)).setImageResource(CommentUtil.getFileTypeIconId(item.file_extension));
			((TextView) convertView.findViewById(R.id.tv_file_name)).setText(Text.noBlank(CommentUtil.StringNoNull(item.file_name)));
			// Non-positive prices show a green FREE badge; other prices show the value divided by
			// 100, so 1500 shows as ￥15.
			if(list.get(position).today_price <= 0) {
				convertView.findViewById(R.id.rl_recommend_background).setBackgroundResource(R.drawable.price_frame_green);
				((TextView) convertView.findViewById(R.id.tv_market_money)).setTextColor(context.getResources().getColor(R.color.green));
				((TextView) convertView.findViewById(R.id.tv_market_money)).setText("FREE");
			} else {
				convertView.findViewById(R.id.rl_recommend_background).setBackgroundResource(R.drawable.recommend_list_price_rounded_rectangle);
				((TextView) convertView.findViewById(R.id.tv_market_money)).setTextColor(context.getResources().getColor(R.color.base_color));
				((TextView) convertView.findViewById(R.id.tv_market_money)).setText("￥" + list.get(position).today_price / 100);
			}
			// Items with no recording show the static voice icon; otherwise the VoiceView shows
			// with the length cut to an int and the recording URL. Both branches set both views
			// because a recycled row may be in the other state.
			if (list.get(position).yaohe_length <= 0.0F) {
				convertView.findViewById(R.id.iv_voice).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.vv_voice).setVisibility(View.GONE);
				convertView.findViewById(R.id.vv_voice).setClickable(false);
			} else {
				convertView.findViewById(R.id.iv_voice).setVisibility(View.GONE);
				VoiceView voiceView = (VoiceView) convertView.findViewById(R.id.vv_voice);
				voiceView.setActivity(CRecommendActivity.this);
				voiceView.setVisibility(View.VISIBLE);
				voiceView.setClickable(true);
				voiceView.setLength((int)list.get(position).yaohe_length);
				voiceView.setVoice(list.get(position).yaohe_url);
			}
			// The tag holds the current item for ocl, replacing the item of a recycled row.
			convertView.setTag(item);
			return convertView;
		}
	}

	private ListView listView;

	private ScrollView1.ScrollListener listener = new ScrollView1.ScrollListener() {

		@Override
		public void scrollToBottom() {
			// After two short pages, the user is told loading is complete on every further bottom
			// scroll.
			if(moreNum >= 2) {
				ToastUtil.showToast(context, "数据加载完毕", Toast.LENGTH_SHORT);
			}
			// Moves the prefetched page into the visible list under the same lock logicHandler
			// uses when filling next, then clears next so the items are not added twice.
			if(next.size() > 0) {
				synchronized (next) {
					list.addAll(next);
					handler.sendEmptyMessage(DATA_CHANGE);
					next.clear();
				}
			}
			// Asks for the page after everything held; skipped if a request is already in flight.
			doRequest();
		}
	};

	LogicHandler<SearchDocumentResult> logicHandler = new LogicHandler<SearchDocumentResult>(){

		@Override
		public void onResult(SearchDocumentResult result) {
			// With 20 per page, a first result of 20 goes into list and prefetches from 20. A
			// result of 7 then goes into next, counts one short page and requests from 27. An
			// empty result counts the second short page, sets more to false and ends paging.
			if(result.isOk)	{	
				// Only the first page is shown at once and followed by an immediate prefetch;
				// later pages wait in next until the user reaches the bottom.
				if(list.size() <= 0) {
					list.addAll(result.documentItemList);
					handler.sendEmptyMessage(DATA_CHANGE);
					loading = false;
					doRequest();
				} else {
					synchronized (next) {
						next.addAll(result.documentItemList);
						loading = false;
					}					
				}
				// A short page counts toward the two that end paging; the extra doRequest asks for
				// the next offset while more is still true.
				if(result.documentItemList.size() < PAGE_CONENT) {
					moreNum++;
					if(moreNum>= 2) {
						more = false;
					}
					doRequest();
				}
				if(result.documentItemList.size() >= PAGE_CONENT) {
					handler.sendEmptyMessage(DATA_CHANGE);
				}
				// The progress dialog closes after every result, success or failure.
				handler.sendEmptyMessage(showDialogDismiss);
			} else {
				// A failed request may be asked again when the user next reaches the bottom.
				loading = false;
				errorStr = result.error;
				handler.sendEmptyMessage(getDataFail);
				handler.sendEmptyMessage(showDialogDismiss);
			}
		}
		
	};	

	private MyBaseAdapter mAdapter;

	/**
	 * Built while the activity is constructed, so its messages run on that thread's looper;
	 * results from logicHandler reach the adapter and views only through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case DATA_CHANGE:
					mAdapter.notifyDataSetChanged();
					break;
				case AD_VISIABLE:
					rlRecommand.setVisibility(View.VISIBLE);
					break;
				case AD_GONE:
					rlRecommand.setVisibility(View.GONE);
					break;
				case showDialogDismiss:
					if(progressDialog != null)
						progressDialog.cancel();
					break;
				case getDataFail:
					ToastUtil.showToast(context, errorStr, Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
			return true;
		}
	});

	/**
	 * list backs the adapter; next holds a fetched page until scrollToBottom moves it into list,
	 * and is also the lock for that hand-off.
	 */
	private ArrayList<DocumentItem> list = new ArrayList<DocumentItem>();
	private ArrayList<DocumentItem> next = new ArrayList<DocumentItem>();

}
