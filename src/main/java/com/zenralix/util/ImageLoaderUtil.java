/*
 * Loads an image URL into an ImageView through ImageManagerUtil using this app's loading and error
 * drawables, at natural size or at a given width and height.
 */
package com.zenralix.util;

import android.content.Context;
import android.widget.ImageView;

import com.zenralix.lic.R;

/**
 * imageloader 工具类
 */
public class ImageLoaderUtil {
	
	/**默认图片*/
	public static String display(Context context, String url, ImageView iv){
		// A new manager is built on every call; the returned string is whatever displayImage gives
		// back.
		ImageManagerUtil imageManagerUtil= ImageManagerUtil.from (context, R.drawable.image_loading, R.drawable.image_error,R.drawable.recuit_img);
		return imageManagerUtil.displayImage (iv,url); 
	}
	
	
	public static String display(Context context, String url, ImageView iv,int width,int height){
		ImageManagerUtil imageManagerUtil= ImageManagerUtil.from (context, R.drawable.image_loading, R.drawable.image_error,R.drawable.recuit_img);
		return imageManagerUtil.displayImage (iv,url,width,height); 
	}

}
