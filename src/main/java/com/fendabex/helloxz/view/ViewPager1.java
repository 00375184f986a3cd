/*
 * Wraps a ViewPager and a row of indicator bars, both inflated from one layout, and redraws the
 * bars whenever the page changes. setPagerAdapter stores the adapter, caches its page count and
 * draws the bars for the current page. nodifyDataChange recounts, jumps back to page 0 and
 * redraws. Bars are drawn only once setScreenParams has supplied a density, so that call must come
 * before setPagerAdapter for the bars to appear at once. Page selections reach the optional
 * listener after the bars update.
 */
package com.fendabex.helloxz.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenbedor.R;

public class ViewPager1 extends LinearLayout {
	private Context mContext;
	private PagerAdapter adapter;

	public ViewPager1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In layout editor previews nothing is inflated, so vpPics and llSign stay null.
		if (!isInEditMode()) {
			mContext = context;
			initUI();
		}
	}

	private ViewPager vpPics;
	private LinearLayout llSign;
	private View mView;

	/**
	 * Number of indicator bars drawn; refreshed from the adapter in setPagerAdapter and
	 * nodifyDataChange.
	 */
	private int count = 1;

	private onPageSelectListener opsl;
	private CommentUtil.ScreenParams screenParams;

	private void initUI() {
		try {
			// Not attached during inflation; it is added explicitly below at full width and
			// wrapped height.
			mView = LayoutInflater.from(mContext).inflate(R.layout.l_viewpager1, this, false);
			if (mView != null) {
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				addView(mView, params);

				vpPics = (ViewPager) mView.findViewById(R.id.vp_content);
				llSign = (LinearLayout) mView.findViewById(R.id.ll_sign);

				vpPics.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The bars update before the external listener sees the new position.
						nodifySign(position);
						if (opsl != null) {
							opsl.onPageSelected(position);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets only the pager's height, in pixels, and keeps the rest of its layout params.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams params = vpPics.getLayoutParams();
		params.height = height;
		vpPics.setLayoutParams(params);
	}

	public void setPageSelecteListener(onPageSelectListener opsl) {
		this.opsl = opsl;
	}

	/**
	 * Rebuilds every bar from scratch: with count 3 and position 1 it adds unsigned, signed,
	 * unsigned. It does nothing while screenParams is null, and a position outside 0..count-1
	 * leaves every bar unsigned.
	 */
	public void nodifySign(int position) {
		if (screenParams != null) {
			llSign.removeAllViews();
			for (int i = 0; i < count; i++) {
				if (position == i) {
					llSign.addView(getSignView());
				} else {
					llSign.addView(getUnsignView());
				}
			}
		}
	}

	private View getSignView() {
		View v = new View(mContext);
		v.setBackgroundResource(R.drawable.l_dot_signed);
		// The selected bar is 16x2 dp, twice as wide as an unselected one. At density 2.0 that is
		// 32x4 px with 2 px margins on each side. Casting truncates, so density 1.5 gives 24x3 px
		// and 1 px margins.
		LinearLayout.LayoutParams param = new LayoutParams((int) (16 * screenParams.density), (int) (2 * screenParams.density));
		param.setMargins((int) screenParams.density, 0, (int) screenParams.density, 0);
		v.setLayoutParams(param);
		return v;
	}

	private View getUnsignView() {
		View v = new View(mContext);
		v.setBackgroundResource(R.drawable.l_dot_unsigned);
		LinearLayout.LayoutParams param = new LayoutParams((int) (8 * screenParams.density), (int) (2 * screenParams.density));
		param.setMargins((int) screenParams.density, 0, (int) screenParams.density, 0);
		v.setLayoutParams(param);
		return v;
	}

	public CommentUtil.ScreenParams getScreenParams() {
		return screenParams;
	}

	public void setScreenParams(CommentUtil.ScreenParams screenParams) {
		this.screenParams = screenParams;
	}

	public void setPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		this.count = adapter.getCount();
		vpPics.setAdapter(this.adapter);
		// Draws bars for whatever item the pager shows after the adapter is set.
		nodifySign(vpPics.getCurrentItem());
	}

	public void nodifyDataChange() {
		this.count = adapter.getCount();
		adapter.notifyDataSetChanged();
		// With an empty adapter the pager is not moved and the old bars stay on screen.
		if (count > 0) {
			vpPics.setCurrentItem(0);
			nodifySign(vpPics.getCurrentItem());
		}
	}

	public interface onPageSelectListener {
		void onPageSelected(int postion);
	}

	/**
	 * INVISIBLE rather than GONE keeps the row's space, so hiding the bars does not shift the
	 * pager. Returns the argument unchanged.
	 */
	public boolean setSignVisible(boolean visible) {
		if (visible) {
			llSign.setVisibility(View.VISIBLE);
		} else {
			llSign.setVisibility(View.INVISIBLE);
		}
		return visible;
	}

}
