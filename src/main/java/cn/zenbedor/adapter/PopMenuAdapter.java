/*
 * Supplies rows for a popup menu list, pairing each text in list with the background image
 * resource at the same index in ivList. getView recycles rows through a ViewHolder2 kept in each
 * row's tag.
 */
package cn.zenbedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbedor.R;

import java.util.ArrayList;
import java.util.List;

public class PopMenuAdapter extends BaseAdapter {

	private List<String> list;
	private ArrayList<Integer> ivList;
	private Context context;

	/**
	 * Both lists are read by position, and getCount uses list alone, so ivList needs at least as
	 * many entries as list.
	 */
	public PopMenuAdapter(Context context, List<String> list, ArrayList<Integer> ivList) {
		this.context = context;
		this.list = list;
		this.ivList = ivList;

	}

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
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder2 holder;
		// A new row is inflated and its child views are cached in a ViewHolder2 tag; a recycled
		// row reuses that holder and skips the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.c_search_pop_window_item, null);
			holder = new ViewHolder2();
			convertView.setTag(holder);
			holder.groupItem = (TextView) convertView
					.findViewById(R.id.tv_pop_window_search);
			holder.ivTitle=(ImageView) convertView.findViewById(R.id.iv_pop_window_search);
		}
		else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// Colour, text and image are set on every bind because a recycled row still shows its
		// previous content.
		holder.groupItem.setTextColor(context.getResources().getColor(R.color.white));
		holder.groupItem.setText(list.get(position));
		holder.ivTitle.setBackgroundResource(ivList.get(position));

		return convertView;

	}

	class ViewHolder2 {
		TextView groupItem;
		ImageView ivTitle;

	}

}
