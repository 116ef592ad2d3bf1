/*
 * Lists saved search keys from the List given to the constructor. getView inflates item_text once
 * per row and keeps its TextView in a MyView tag for reuse.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.db.model.SearchHistoryModel;
import com.zenralix.lic.R;

import java.util.List;

/**
 * 搜索历史: one row per saved search with its key, in the order of the list given.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor stores this reference without copying it, so changes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<SearchHistoryModel> searchHistoryModels;

	public SearchHistoryAdapter(Context context, List<SearchHistoryModel> searchHistoryModels) {
		this.context = context;
		this.searchHistoryModels = searchHistoryModels;
	}

	@Override
	public int getCount() {
		return searchHistoryModels == null ? 0 : searchHistoryModels.size();
	}

	@Override
	public Object getItem(int position) {
		return searchHistoryModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null);
			myView = new MyView();
			myView.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		// Each row shows only getKey(); other fields of the model are not displayed.
		myView.tv_text.setText(searchHistoryModels.get(position).getKey());
		return convertView;
	}

	class MyView {
		TextView tv_text;
	}
}
