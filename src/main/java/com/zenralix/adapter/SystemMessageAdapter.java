/*
 * Accumulates system messages page by page in the inherited alObjects list. getView inflates
 * item_system_message once per recycled row, caches its views in a MyView tag, and binds title,
 * date and content from the MessageBean at the position. Deleting is left to the screen: the
 * button only posts a Message to the Handler passed to the constructor.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.MessageBean;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;

import java.util.List;

/**
 * 系统消息适配器: one row per MessageBean with title, date and content. The row's delete button
 * sends WHAT_DEL_MSG with the message id as a String to the screen's handler.
 */
public class SystemMessageAdapter extends MyBaseAdapter {

	private Context context;
	private Handler handler;

	public SystemMessageAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces: the screen's item clicks index the accumulated list.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		// With 20 messages shown, a second page of 20 makes 40, and position 25 then means the
		// sixth message of page two.
		this.alObjects.addAll(alObjects);
		if (notify)
			notifyDataSetChanged();
	}

	public void clear() {
		// Notifies at once, so positions restart from 0 with the next page.
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class MyView {
		TextView tv_head;//标题
		TextView tv_date;//日期
		TextView tv_content;//内容
		ImageView iv_delete;//删除
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, null);
			myView = new MyView();
			myView.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			myView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			myView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		// Every element must be a MessageBean; final so the listener captures it.
		final MessageBean bean = (MessageBean) alObjects.get(position);
		myView.tv_head.setText(bean.getTitle());
		myView.tv_date.setText(bean.getCreateDate());
		myView.tv_content.setText(bean.getContent());
		// Replaced on every bind, so a recycled row deletes the message it now shows.
		myView.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = Constant.WHAT_DEL_MSG;
				// The id is concatenated with an empty string to make a String: id 42 becomes
				// "42".
				msg.obj = bean.getId() + "";
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}
}
