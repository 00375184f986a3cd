/*
 * Shows a list of page-visibility choices and returns the picked one to the caller. The intent
 * extras "sel" and "size" give the starting choice and the number of rows. Row 0 means all pages
 * are public, and row N means the first N pages. Tapping a row stores its position in the shared
 * field sel and redraws the list so only that row shows the check mark. The finish button sends
 * sel back under result code 200.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TopBar;

public class SelectVisiblePages extends Activity {
	private TopBar topbar;
	private ListView lv;
	private float density;
	/**
	 * Holds a row position, which is also the value returned; 0 stands for all pages public.
	 */
	private int sel = 0;
	private int size = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_select_visible_pages);
		density = CommentUtil.getScreenParams(this).density;
		sel = getIntent().getIntExtra("sel", 0);
		size = getIntent().getIntExtra("size", 0);
		topbar = (TopBar) findViewById(R.id.tb_topbar);
		lv = (ListView) findViewById(R.id.lv_listview);
		// One density-independent pixel. On a screen with density 0.75 this truncates to 0, so the
		// next line falls back to 1 pixel.
		int dh = (int) (1 * density);
		lv.setDivider(getResources().getDrawable(
				R.drawable.l_divider_gray));
		lv.setDividerHeight(dh > 0 ? dh : 1);
		lv.setAdapter(adapter);
		initTopbar();
	}

	private BaseAdapter adapter = new BaseAdapter() {
		private View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the row position, written in getView on every bind.
				sel = (Integer) v.getTag();
				notifyDataSetChanged();
			}
		};

		@Override
		public long getItemId(int position) {
			// Shifts position+1 left by 16 bits, so position 2 gives 3 << 16 = 196608.
			return (position + 1) << 16;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectVisiblePages.this)
						.inflate(R.layout.l_select_visisble_page_item, parent,
								false);
				// Set only when a view is inflated; recycled views keep the same listener.
				convertView.setOnClickListener(ocl);
			}
			// position 0 means every page is visible, otherwise the first N pages
			if (position == 0) {
				((TextView) convertView.findViewById(R.id.tv_desc))
						.setText("全部公开");
			} else {
				((TextView) convertView.findViewById(R.id.tv_desc))
						.setText("前" + position + "页");
			}
			// A recycled view may still show an old check mark, so unselected rows clear the image
			// explicitly.
			if (sel != position) {
				((ImageView) convertView.findViewById(R.id.iv_sign))
						.setImageBitmap(null);
			} else {
				((ImageView) convertView.findViewById(R.id.iv_sign))
						.setImageResource(R.drawable.l_cb_green_cd);
			}
			// Refreshed on every bind, because a recycled view may have served another position
			// before.
			convertView.setTag(position);
			return convertView;
		}
	};

	private void initTopbar() {
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));
		topbar.setTitle(true, "选择公开页数", null);
		topbar.setRightText(true, R.string.l_finish, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("sel", sel);
				// Callers must check for result code 200, not RESULT_OK.
				setResult(200, data);
				finish();
			}
		});
	}
}
