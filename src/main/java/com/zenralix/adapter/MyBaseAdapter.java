package com.zenralix.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters. The rows live in alObjects, which is created here so that
 * subclasses can addAll to it at once; each subclass says how a page is added (setList) and
 * supplies getCount, getItem, getItemId and getView itself.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	/** 数据集合 */
	protected List<Object> alObjects = new ArrayList<Object>();

	/** 所在的列表 */
	protected AbsListView absListView;

	public MyBaseAdapter() {
		super();
	}

	/** 设置所在的列表 */
	public abstract void setAbsListView(AbsListView absListView);

	/**
	 * 设置数据
	 * @param alObjects 新的一页数据
	 * @param notify 为true时通知刷新
	 */
	public abstract void setList(List<Object> alObjects, boolean notify);
}
