/*
 * Shows an array of label strings as tappable tags through a CustomAdapter and reports each tap
 * through a Handler. getView keeps one row per position in lmap instead of using convertView, so
 * checkedView can reach every label built so far. A tap first highlights that label and resets the
 * others, then sends the label text to the handler.
 */
package com.zenralix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;

import java.util.HashMap;

@SuppressWarnings("unused")
public class LabelAdapter extends CustomAdapter {
	private Context context;
	private Handler handler;
	private String[] data;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();// 存放View

	public LabelAdapter(Context context,String[] data, Handler handler) {
		this.context=context;
		this.data = data;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		if(data==null) return 0;
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View item;
		MyView myView;
		if (lmap.get(position) == null) {
			item = LayoutInflater.from(context).inflate(R.layout.item_label, null);
			myView = new MyView();
			myView.tv_label = (TextView) item.findViewById(R.id.tv_label);

			lmap.put(position, item);
			item.setTag(myView);
		} else {
			item = lmap.get(position);
			myView = (MyView) item.getTag();
		}
		TextView tv_label = myView.tv_label;
		tv_label.setText(data[position]);
		// A new listener replaces the old one on every getView call, so the listener always
		// captures the current position.
		tv_label.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkedView(position);
				Message msg =  new Message();
				// The handler must recognise what WHAT_RIM_LABEL; obj carries the clicked label text.
				msg.what= Constant.WHAT_RIM_LABEL;
				msg.obj=data[position];
				handler.sendMessage(msg);
			}
		});


		return item;
	}
	
	public void checkedView(int position) {
		if (lmap != null) {
			// Keys are taken as 0 up to size-1, so this relies on rows having been built for an
			// unbroken run of positions starting at 0.
			for (int i = 0; i < lmap.size(); i++) {
				MyView temp = (MyView) lmap.get(i).getTag();
				if (i == position) {
					temp.tv_label.setBackgroundResource(R.drawable.bg_label_pressed);
				} else {
					temp.tv_label.setBackgroundResource(R.drawable.bg_label_norma);
				}
			}
		}
	}

	class MyView {
		TextView tv_label;
	}
}
