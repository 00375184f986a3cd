/*
 * Shows a fixed set of nine drawables in a swipeable pager, with a top bar that has a back button,
 * a delete button and a "current/total" title. onCreate hands the adapter and the page listener to
 * the pager. The adapter builds one full-size image view per page. The listener rewrites the title
 * whenever a page is selected, so the title starts at "1/9" and then follows the page.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TopBar;

/**
 * 删除图片的详细界面
 * 
 */
public class PicDel extends Activity {
	private TopBar topBar;
	// 中间的主要内容
	private ViewPager viewPager;
	/**
	 * The length of this array sets both the page count and the total shown in the title.
	 */
	int[] resids = { R.drawable.l_doc_big1, R.drawable.l_doc_big1,
			R.drawable.l_doc_big1, R.drawable.l_doc_big1,
			R.drawable.l_doc_big1, R.drawable.l_doc_big1,
			R.drawable.l_doc_big1, R.drawable.l_doc_big1,
			R.drawable.l_doc_big1 };
	boolean[] chs = new boolean[9];
	private ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions start at zero, so selecting position 3 shows "4/9".
			topBar.setTitle(true, new StringBuilder(String.valueOf(position + 1))
					.append("/").append(resids.length).toString(), null);
		}
	};
	private PagerAdapter pa = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the page view itself as the key object, so comparing
			// identity is enough here and lets destroyItem remove that object directly.
			return view == object;
		}

		@Override
		public int getCount() {

			return resids.length;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container,
				int position) {
			ImageView iv = new ImageView(PicDel.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(resids[position]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(iv, params);

			return iv;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_pic_del);
		topBar = (TopBar) findViewById(R.id.tb_topbar);
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		viewPager.setAdapter(pa);

		viewPager.setOnPageChangeListener(opcl);
		// 右边的删除按钮初始为可用
		topBar.setRightButton(true, R.drawable.l_bt_del, null);
		topBar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));
		// The page listener only fires on a page change, so the first title is set here by hand.
		topBar.setTitle(true, "1/" + resids.length, null);
	}
}
