/*
 * PagerAdapter that serves four pages, each being one of the list views supplied by the caller.
 * The list views are added to the pager container and removed from it again rather than created
 * per page. The object that instantiateItem returns is the view itself, which is exactly what
 * isViewFromObject compares.
 */
package com.fendabex.helloxz.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.helloxz.TimeMachine;
import com.zenbedor.logic.ZenbedorLogic;
import com.zenbedor.logic.ZenbedorLogicImpl;
import com.zenbedor.logic.model.TimeMachineItem;

import java.util.ArrayList;

public class TimeMachineAdapter extends PagerAdapter {

	private ListView1[] listViews = new ListView1[4];
	private TimeMachine.TMA[] tmas = new TimeMachine.TMA[4];
	private String errorString;
	private ZenbedorLogic logic;

	private ArrayList<ArrayList<TimeMachineItem>> timeMachinesArrayLists;
	private CommentUtil.ScreenParams screenParams;
	private static final int PAGE_NUM = 10;
	private Activity activity;

	/**
	 * The same list views are reused for the whole life of the adapter. tmas and listViews need at least
	 * four entries each, to match getCount.
	 */
	public TimeMachineAdapter(Activity activity, TimeMachine.TMA[] tmas, ListView1[] listViews) {
		logic = ZenbedorLogicImpl.GetInstance();
		timeMachinesArrayLists = new ArrayList<ArrayList<TimeMachineItem>>();
		this.activity = activity;
		this.tmas = tmas;
		this.listViews = listViews;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// Fixed at four pages, so positions 0 to 3 index listViews directly.
		return 4;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the same list view object is added again when instantiateItem
		// runs for that position.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(listViews[position]);

		// 恢复该页之前的滚动位置
		listViews[position].setSelection(listViews[position].firstVisiblePosition > 0 ? listViews[position].firstVisiblePosition : 0);

		return listViews[position];
	}

}
