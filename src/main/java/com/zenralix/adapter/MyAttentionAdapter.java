/*
 * Shows followed sellers (AttentionBean): a thumbnail, the day, a member label, the seller name
 * and the introduction, plus a button that opens a two-button dialog to cancel the follow. The
 * Handler given at construction goes to that dialog along with the seller id, so the dialog
 * reports its result to the handler's owner and not to this adapter. Rows are appended by setList
 * and emptied by clear. getView reuses row views through a holder kept in each row's tag.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.AttentionBean;
import com.zenralix.lic.R;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;

import java.util.List;

public class MyAttentionAdapter extends MyBaseAdapter {

	private Context context;
	/**
	 * Passed unchanged to DialogUtil, so the cancel-follow dialog can report back to the screen
	 * that owns this adapter.
	 */
	private Handler handler;

	public MyAttentionAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces. Pass notify as false to batch several appends and refresh once.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		this.alObjects.addAll(alObjects);
		if (notify) {// notify 为true的时候 通知刷新
			notifyDataSetChanged();
		}
	}

	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int index) {
		return alObjects.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		MyView vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_attention, null);
			vh = new MyView();

			vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_memeber = (TextView) convertView.findViewById(R.id.tv_memeber);
			vh.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			vh.tv_product_detail = (TextView) convertView
					.findViewById(R.id.tv_product_detail);
			vh.tv_attention = (ImageView) convertView.findViewById(R.id.tv_attention);

			convertView.setTag(vh);
		} else {
			vh = (MyView) convertView.getTag();
		}
		final AttentionBean bean = (AttentionBean) alObjects.get(index);
		ImageLoaderUtil.display(context, bean.getThumbnail(), vh.iv_img);
		vh.tv_date.setText(bean.getDay());
		// Both branches set the label, so a reused row never keeps the previous row's membership
		// text.
		if (bean.isMember()) {
			vh.tv_memeber.setText("会员");
		} else {
			vh.tv_memeber.setText("非会员");
		}
		vh.tv_product_name.setText(bean.getSellerName());
		vh.tv_product_detail.setText(bean.getIntroduction());
		
		// A new listener is attached on every bind and replaces the one from the row's previous
		// use. The dialog therefore always gets the seller id of the row now shown.
		vh.tv_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The seller id becomes a String by joining it with an empty string, so 42 becomes
				// "42". The two button labels are passed in the order cancel, then confirm.
				DialogUtil.showDilogBytwoBtn(context, bean.getSellerId()+"", handler, context.getResources().getString(R.string.attention_cancel_warn), 
						"取消", "确定", false);
			}
		});
		
		return convertView;
	}

	class MyView {
		ImageView iv_img;
		TextView tv_date, tv_memeber, tv_product_name, tv_product_detail;
		/**
		 * Despite the tv_ prefix, this is an ImageView and acts as the cancel-follow button.
		 */
		ImageView tv_attention;
	}
}
