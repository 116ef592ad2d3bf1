package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenralix.bean.MyAdBean;
import com.zenralix.lic.R;
import com.zenralix.util.ImageLoaderUtil;

/**
 * 我的商家广告: FlowAdAdapter's rows (title, date, content, delete sending WHAT_DEL_MSG with the ad id) in
 * item_merchant_ad, with the ad's picture.
 */
public class MerchantAdAdapter extends FlowAdAdapter {

	public MerchantAdAdapter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected int layout() {
		return R.layout.item_merchant_ad;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ImageLoaderUtil.display(row.getContext(), ((MyAdBean) alObjects.get(position)).getImgPath(), (ImageView) row.findViewById(R.id.iv_ad_img));
		return row;
	}
}
