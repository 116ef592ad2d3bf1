/*
 * Stand-in for the CustomListView library's CustomAdapter, not the real library: the adapter a
 * CustomListView builds its children from. notifyDataSetChanged rebuilds the list's children.
 */
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class CustomAdapter {

	/** The list this adapter was last set on. */
	CustomListView mListView;

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void notifyDataSetChanged() {
		if (mListView != null) {
			mListView.rebuildChildren();
		}
	}
}
