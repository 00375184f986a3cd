/*
 * Shows a folder-picker screen with a top bar and a list of exactly 20 rows. Every row uses the
 * same inflated layout and has no data or click handling bound to it. The top bar carries a title
 * and a cancel button that closes the screen through the shared finish listener.
 */
package com.fendabex.helloxz;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.zenbedor.R;

import com.fendabex.helloxz.view.CommentUtil;
import com.fendabex.helloxz.view.TopBar;

public class SelecteFolder extends Activity {
	private TopBar topbar;
	private ListView listview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_folder_select);
		topbar = (TopBar) findViewById(R.id.tb_topbar);
		listview = (ListView) findViewById(R.id.lv_folders);
		setTopBar();
		listview.setAdapter(adapter);
	}
	private void setTopBar(){
		topbar.setTitle(true, R.string.l_place_sel, null);
		topbar.setRightText(true, R.string.l_cancel, CommentUtil.getfinishOcl(this));
	}
	private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			// Gives even ids from 2 upward; position 0 gives 2 and position 19 gives 40.
			return (position+1)<<1;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return 20;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no view to reuse. Nothing is set per position, so every
			// row looks the same.
			convertView=convertView==null?LayoutInflater.from(SelecteFolder.this).inflate(R.layout.l_simple_folder,parent,false):convertView;
			return convertView;
		}
	};

}
