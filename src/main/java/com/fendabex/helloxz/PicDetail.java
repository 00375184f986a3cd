/*
 * Previews images passed in the intent under "imagelist", one per pager page, and lets the user
 * toggle each image's selection with a checkbox in the top bar. Selected images are tracked in a
 * map keyed by path and built from that list. The page listener keeps the current image in img and
 * syncs the checkbox to it. The checkbox listener updates that image and the map, then refreshes
 * the bottom bar. The finish button there works only while the map is non-empty, and it returns
 * the whole list with its select flags as result code 200.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.zenbedor.R;

import com.fendabex.helloxz.objs.LocalImage;
import com.fendabex.helloxz.utils.ImageAsynTask;
import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TailBar;
import com.fendabex.helloxz.view.TopBar;
import com.polites.android.GestureImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片预览界面
 */
public class PicDetail extends Activity {
	private TopBar topBar;
	// 中间的主要内容
	private ViewPager vpPics;
	// 下部的，可能需要
	private TailBar tailBar;
	// 屏幕参数
	private CommentUtil.ScreenParams params;

	// 图片的列表
	private ArrayList<LocalImage> imageList;
	// 已经选择的图片列表
	private HashMap<String, LocalImage> imageMap;
	// check变化的监听器
	private CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {

		// Acts on img, the image of the current page, which setBar and the page listener set. Each
		// toggle changes both the map and the object's select flag, so the list returned on finish
		// carries the choice.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				imageMap.put(img.path, img);
				img.select = true;
			} else {
				imageMap.remove(img.path);
				img.select = false;
			}
			refreshUI();
		}
	};
	// 当前选中的图片
	private LocalImage img = null;
	// 滑动的监听器
	private ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			img = imageList.get(position);
			topBar.setChecked(img.select);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	};
	// 页面滑动提供器
	private PagerAdapter pa = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public int getCount() {

			return imageList.size();
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container,
				int position) {

			// Images load asynchronously, bounded by the screen width and by the screen height
			// less 40 dp; for example, a 1280 px height at density 2 gives 1200 px.
			GestureImageView iv = new GestureImageView(PicDetail.this);
			LocalImage img = imageList.get(position);
			iv.setTag(img.path);
			// 异步加载图片
			new ImageAsynTask(iv, params.width,
					(int) (params.heigth - params.density * 40)).execute(img.path);
			// 填充的方式
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(iv, params);

			return iv;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.l_pic_detail);

		// 参数获取
		params = CommentUtil.getScreenParams(this);

		// A missing extra gives an empty list, so the pager has no pages and setBar hides the
		// checkbox.
		imageList = (ArrayList<LocalImage>) getIntent().getSerializableExtra(
				"imagelist");
		if (imageList == null) {
			imageList = new ArrayList<LocalImage>();
		}
		// The map holds the same LocalImage objects as the list, so a change to the select flag
		// shows in both.
		imageMap = PicSelect.listToMap(imageList);

		tailBar = (TailBar) findViewById(R.id.tb_tailbar);
		topBar = (TopBar) findViewById(R.id.tb_topbar);
		vpPics = (ViewPager) findViewById(R.id.vp_content);
		vpPics.setOnPageChangeListener(opcl);
		vpPics.setAdapter(pa);
		setBar();
	}

	// 设置顶部栏和底部栏
	private void setBar() {
		tailBar.setRightButtonTextColor(getResources()
				.getColor(R.color.l_white));
		tailBar.setLeftButtonVisible(false);
		topBar.setTitle(true, R.string.l_camera_film, null);
		topBar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));
		topBar.setChecked(true);
		// With no image there is nothing to check, so the checkbox is not shown.
		topBar.setCheckBox(imageList.size() > 0, R.drawable.l_cb_green, occl);
		if (imageList.size() > 0) {
			// onPageSelected is not called for the first page, so the current image is set here;
			// with an empty list img stays null.
			img = imageList.get(0);
		}

		refreshUI();
	}

	// 刷新底部栏
	private void refreshUI() {
		// An empty selection gets the dimmed drawable, no click listener and a button that can't
		// be clicked.
		if (imageMap.size() <= 0) {// 没有选择的图片，按钮不可用
			tailBar.setRightButton(true, R.drawable.l_bt_pic_selected_dw, null);
			tailBar.setRightButtonClickable(false);
			tailBar.setRightButtonText("完成");
		} else {
			tailBar.setRightButton(true, R.drawable.l_bt_pic_selected,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("imagelist", imageList);
							// Returns the full list, including images deselected here with select
							// set to false, so the caller can drop them by their flag.
							setResult(200, intent);
							finish();
						}
					});
			// For example, two selected images give the label 完成(2).
			tailBar.setRightButtonText("完成(" + imageMap.size() + ")");
		}
	}
}
