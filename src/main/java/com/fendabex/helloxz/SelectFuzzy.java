/*
 * Lets the user choose one of three blur levels from a list and returns the choice. The initial
 * choice comes from the intent extra "sel", default 0. Tapping a row stores its position in sel
 * and redraws the list so only that row shows the check mark. The top bar's finish button returns
 * sel under the same key with result code 200.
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

/**
 * 设置模糊程度
 * 
 */
public class SelectFuzzy extends Activity {
	private ListView lv;
	private TopBar topbar;
	private float density;
	// 当前选择
	private int sel = 0;
	private BaseAdapter adapter = new BaseAdapter() {
		private View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row's tag holds its position and is set again in getView each time the row
				// is bound, so a recycled row reports its current position.
				sel = (Integer) v.getTag();
				notifyDataSetChanged();
			}
		};

		@Override
		public long getItemId(int position) {
			// Position 1 gives (1 + 1) << 16 = 131072.
			return position + 1 << 16;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {

			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectFuzzy.this).inflate(
						R.layout.l_select_visisble_page_item, parent, false);
				convertView.setOnClickListener(ocl);
			}
			// Positions 0, 1 and 2 give the light, medium and heavy labels; any other position
			// also gets the last label.
			if (position == 0) {
				((TextView) convertView.findViewById(R.id.tv_desc)).setText("轻度模糊");
			} else if (position == 1) {
				((TextView) convertView.findViewById(R.id.tv_desc)).setText("中度模糊");
			} else {
				((TextView) convertView.findViewById(R.id.tv_desc)).setText("高度模糊");
			}
			// The mark is cleared explicitly on unselected rows because a recycled row may still
			// show it from an earlier binding.
			if (sel != position) {
				((ImageView) convertView.findViewById(R.id.iv_sign))
						.setImageBitmap(null);
			} else {
				((ImageView) convertView.findViewById(R.id.iv_sign))
						.setImageResource(R.drawable.l_cb_green_cd);
			}
			convertView.setTag(position);
			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_select_fuzzy_lever);
		topbar = (TopBar) findViewById(R.id.tb_topbar);
		sel = getIntent().getIntExtra("sel", 0);

		density = CommentUtil.getScreenParams(this).density;
		lv = (ListView) findViewById(R.id.lv_listview);

		// 设置dividerheight
		int dividerHeight = (int) (density * 1);
		lv.setDivider(getResources().getDrawable(R.drawable.l_divider_gray));
		// The divider is at least one pixel: density 0.75 gives 0, so 1 is used.
		lv.setDividerHeight(dividerHeight > 0 ? dividerHeight : 1);
		lv.setAdapter(adapter);
		initTopbar();
	}

	// 设置头部
	private void initTopbar() {
		// 设置返回按钮
		topbar.setLeftButton(true, R.drawable.l_bt_topbar_back_button,
				CommentUtil.getfinishOcl(this));

		// Title
		topbar.setTitle(true, "选择模糊程度", null);
		// 完成按钮
		topbar.setRightText(true, R.string.l_finish, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sel", sel);
				setResult(200, intent);
				finish();
			}
		});

	}
}
