/*
 * Hosts a bottom tab bar with four tabs and shows the chosen tab's screen inside one container.
 * Each tab click clears the container, starts that tab's activity as a child of this group, and
 * adds the child's window view into the container. It then repaints the bar: the chosen tab gets
 * the grey background, its "_on" icon and the highlight text colour, and the other three go back
 * to white, "_off" icons and black text. One click listener, built in onCreate, serves every tab.
 * initUI attaches that listener and opens the search tab first.
 */
package cn.zenbedor.chen;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedor.R;

import com.fendabex.helloxz.DocPublish;
import com.fendabex.helloxz.Explore;

/**
 * ActivityGroup supplies getLocalActivityManager, which lets child activities run embedded in this
 * screen's layout instead of as separate screens.
 */
public class CMainBottomActivity extends ActivityGroup{

	private static final String TAG = "CMainBottomActivity";
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Context context;
	//底部
	/*底部图标*/
	private ImageView ivMarket, ivExplore,ivSearch, ivMysetting;
	/*底部文字*/
	private TextView tvMarket, tvExplore,tvSearch, tvMysetting;
	/**
	 * Clickable tab cells; their background colour shows which tab is currently selected.
	 */
	private RelativeLayout flMarket, flExplore, flSearch, flMysetting;
	/*动态添加的View*/
	private LinearLayout bodyView;
	//动态加载view的变量声明
	private View v;
	/**
	 * Single listener shared by the four tab cells and the camera button.
	 */
	private View.OnClickListener ocl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_main_bottom);
		context = CMainBottomActivity.this;
		Toast.makeText(context, "欢迎来到学长帮帮忙！", Toast.LENGTH_SHORT).show();
		sharedPreferences = getSharedPreferences("xzbbm", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		//底部的点击事件
		ocl = new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Dispatches on the clicked view's id; any id without a case falls to default and
				// changes nothing.
				switch (view.getId()) {
				// The camera button opens DocPublish as a separate full activity, so the container
				// and the tab highlights stay as they were.
				case R.id.iv_camera:
					startActivity(new Intent(context, DocPublish.class));
					break;
				case R.id.fl_market:  //市场
					// Clearing first keeps exactly one child view in the container; without it the
					// new tab's view would be appended after the old one in the LinearLayout.
					bodyView.removeAllViews();
					// Every tab starts its child under the same id "one", so the group tracks a
					// single child slot and each switch hands that slot a new intent; getDecorView
					// gives the child's root window view to embed.
					v = getLocalActivityManager().startActivity("one",
							new Intent(context, CMarketTabActivity.class)).getDecorView();
					bodyView.addView(v);
					// All four cells, icons and labels are set explicitly on every click, because
					// nothing records which tab was selected before. For example, going from
					// search to market greys fl_market, whitens fl_search and swaps search_on back
					// to search_off.
					flMarket.setBackgroundColor(view.getContext().getResources().getColor(R.color.bottom_grey));
					flExplore.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flSearch.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flMysetting.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					ivMarket.setBackgroundResource(R.drawable.market_on);
					ivExplore.setBackgroundResource(R.drawable.discover_off);
					ivSearch.setBackgroundResource(R.drawable.search_off);
					ivMysetting.setBackgroundResource(R.drawable.me_off);
					tvMarket.setTextColor(view.getContext().getResources().getColor(R.color.market_bottom_text));
					tvExplore.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvSearch.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvMysetting.setTextColor(view.getContext().getResources().getColor(R.color.black));
					break;
				// Same steps as the market case, with Explore embedded and the discover cell, icon
				// and label highlighted.
				case R.id.fl_discover:  //发现
					bodyView.removeAllViews();
					v = getLocalActivityManager().startActivity("one",
							new Intent(context, Explore.class)).getDecorView();
					bodyView.addView(v);
					flMarket.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flExplore.setBackgroundColor(view.getContext().getResources().getColor(R.color.bottom_grey));
					flSearch.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flMysetting.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					ivMarket.setBackgroundResource(R.drawable.market_off);
					ivExplore.setBackgroundResource(R.drawable.discover_on);
					ivSearch.setBackgroundResource(R.drawable.search_off);
					ivMysetting.setBackgroundResource(R.drawable.me_off);
					tvMarket.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvExplore.setTextColor(view.getContext().getResources().getColor(R.color.market_bottom_text));
					tvSearch.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvMysetting.setTextColor(view.getContext().getResources().getColor(R.color.black));
					break;
				case R.id.fl_search:  //搜索
					bodyView.removeAllViews();
					v = getLocalActivityManager().startActivity("one",
							new Intent(context, CNewSearchActivity.class)).getDecorView();
					bodyView.addView(v);
					flMarket.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flExplore.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flSearch.setBackgroundColor(view.getContext().getResources().getColor(R.color.bottom_grey));
					flMysetting.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					ivMarket.setBackgroundResource(R.drawable.market_off);
					ivExplore.setBackgroundResource(R.drawable.discover_off);
					ivSearch.setBackgroundResource(R.drawable.search_on);
					ivMysetting.setBackgroundResource(R.drawable.me_off);
					tvMarket.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvExplore.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvSearch.setTextColor(view.getContext().getResources().getColor(R.color.market_bottom_text));
					tvMysetting.setTextColor(view.getContext().getResources().getColor(R.color.black));
					break;
				case R.id.fl_mysetting:  //我的设置
					bodyView.removeAllViews();
					v = getLocalActivityManager().startActivity("one",
							new Intent(context, CMySettingActivity.class)).getDecorView();
					bodyView.addView(v);
					flMarket.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flExplore.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flSearch.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
					flMysetting.setBackgroundColor(view.getContext().getResources().getColor(R.color.bottom_grey));
					ivMarket.setBackgroundResource(R.drawable.market_off);
					ivExplore.setBackgroundResource(R.drawable.discover_off);
					ivSearch.setBackgroundResource(R.drawable.search_off);
					ivMysetting.setBackgroundResource(R.drawable.me_on);
					tvMarket.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvExplore.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvSearch.setTextColor(view.getContext().getResources().getColor(R.color.black));
					tvMysetting.setTextColor(view.getContext().getResources().getColor(R.color.market_bottom_text));
					break;
				default:
					break;
				}
				
			}
		};
		// Must come after ocl is assigned: initUI passes ocl to each setOnClickListener, and
		// without it no listener would be attached to the tabs.
		initUI();
	}

	private void initUI() {
		//底部 
		bodyView = (LinearLayout) findViewById(R.id.ll_container);
		// These lookups fill the fields the listener uses; the listeners are attached further
		// down, so no click can reach them before they are set.
		flMarket = (RelativeLayout) findViewById(R.id.fl_market);
		flExplore = (RelativeLayout) findViewById(R.id.fl_discover);
		flSearch = (RelativeLayout) findViewById(R.id.fl_search);
		flMysetting = (RelativeLayout) findViewById(R.id.fl_mysetting);
		
		ivMarket = (ImageView) findViewById(R.id.iv_market_bottom);
		ivSearch = (ImageView) findViewById(R.id.iv_search_bottom);
		ivExplore = (ImageView) findViewById(R.id.iv_explore_bottom);
		ivMysetting = (ImageView) findViewById(R.id.iv_mysetting_bottom);
		
		tvMarket = (TextView) findViewById(R.id.tv_market_bottom);
		tvExplore = (TextView) findViewById(R.id.tv_explore_bottom);
		tvSearch = (TextView) findViewById(R.id.tv_search_bottom);
		tvMysetting = (TextView) findViewById(R.id.tv_mysetting_bottom);
		// The camera button is only given the listener; it takes no part in the tab highlighting.
		findViewById(R.id.iv_camera).setOnClickListener(ocl);
		
		tvMarket.setTextColor(context.getResources().getColor(R.color.market_bottom_text));
		flMarket.setOnClickListener(ocl);
		flExplore.setOnClickListener(ocl);
		flSearch.setOnClickListener(ocl);
		flMysetting.setOnClickListener(ocl);
		//默认显示搜索页
		
		bodyView.removeAllViews();
		// The first screen is the search tab, embedded exactly as a click on fl_search would embed
		// it, and the bar is then painted to match.
		v = getLocalActivityManager().startActivity("one",
				new Intent(context, CNewSearchActivity.class)).getDecorView();
		bodyView.addView(v);
		flMarket.setBackgroundColor(flSearch.getContext().getResources().getColor(R.color.white));
		flExplore.setBackgroundColor(flSearch.getContext().getResources().getColor(R.color.white));
		flSearch.setBackgroundColor(flSearch.getContext().getResources().getColor(R.color.bottom_grey));
		flMysetting.setBackgroundColor(flSearch.getContext().getResources().getColor(R.color.white));
		ivMarket.setBackgroundResource(R.drawable.market_off);
		ivExplore.setBackgroundResource(R.drawable.discover_off);
		ivSearch.setBackgroundResource(R.drawable.search_on);
		ivMysetting.setBackgroundResource(R.drawable.me_off);
		// These calls repeat the fl_search branch of the listener, so a change to tab colours or
		// icons must be made in both places.
		tvMarket.setTextColor(flSearch.getContext().getResources().getColor(R.color.black));
		tvExplore.setTextColor(flSearch.getContext().getResources().getColor(R.color.black));
		tvSearch.setTextColor(flSearch.getContext().getResources().getColor(R.color.market_bottom_text));
		tvMysetting.setTextColor(flSearch.getContext().getResources().getColor(R.color.black));
	}

}
