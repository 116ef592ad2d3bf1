/*
 * Shows one picture: from a drawable resource when resId is not -1, otherwise from path through
 * ImageLoaderUtil at 100 by 100. An optional delete mark sends WHAT_IMG_DEL with the picture's key
 * to the given handler. When isOnclick is set, tapping the picture opens BigImageActivity with
 * path. getView inflates the layout and must run before showDel is called.
 */
package com.zenralix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenralix.lic.BigImageActivity;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.StringUtil;

/**
 * 可选择的图片
 */
@SuppressLint("ViewConstructor")
public class ImgDelView extends View {
	private Context context;
	private String path = "";
	private ImageView imageview;
	private ImageView iv_del;
	private boolean isShowDel = false;
	/**
	 * -1 means no resource, in which case the picture is loaded from path.
	 */
	private int resId = -1;
	private Handler handler = null;
	/**
	 * Holds the value returned by ImageLoaderUtil.display; it stays empty for a resource picture.
	 */
	private String url = "";
	private boolean isOnclick = false;
	
	public ImgDelView(Context context, Handler handler, String path, int resId, boolean isShowDel,boolean isOnclick) {
		super(context);
		this.context = context;
		this.path = path;
		this.isShowDel = isShowDel;
		this.resId = resId;
		this.handler = handler;
		this.isOnclick = isOnclick;
	}
	
	public View getView() {
		View convertView = LayoutInflater.from(context).inflate(R.layout.view_img, null);
		 imageview = (ImageView) convertView.findViewById(R.id.imageview);
		 iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
		 init();
		return convertView;
	}
	/**
	 * 填充内容
	 */
	private void init(){
		showDel(isShowDel);
		// A resource wins when both a resource and a path are given; with neither, the ImageView
		// is left empty.
		if (resId != -1){
			imageview.setImageResource(resId);
		}else if (!StringUtil.isEmpty(path)){
			url = ImageLoaderUtil.display(context, path, imageview, 100, 100);
		}
		if (isOnclick){
			imageview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes path, not url, to the full-size screen.
					context.startActivity(new Intent(context, BigImageActivity.class).putExtra("imageUrl", ImgDelView.this.path));
				}
			});
		}
	}
	/**
	 * 获取图片的路径，用于控制当去掉该图片时list中的url也删除
	 */
	public String getUrl(){
		// Empty until getView has loaded a picture from path.
		return url;
	}
	/**
	 * 是否显示叉号
	 * @param isShowDels 是否显示叉号
	 */
	public void showDel(boolean isShowDels){
		// Can be called again after getView to show or hide the mark; each call with true sets a
		// new listener.
		if (isShowDels) {
			iv_del.setVisibility(View.VISIBLE);
			iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = Constant.WHAT_IMG_DEL;
					// Sends the key the owner keeps the picture under: a picture on the device by its
					// own path, a server picture by url (its cached copy).
					msg.obj = new java.io.File(path).exists() ? path : url ;
					ImgDelView.this.handler.sendMessage(msg);
				}
			});
			
		}else{
			// GONE also frees the mark's space in the layout.
			iv_del.setVisibility(View.GONE);
		}
	}
	
	
}
