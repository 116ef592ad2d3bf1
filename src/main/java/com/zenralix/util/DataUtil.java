/*
 * Removes one image path from the map of image views, from the container that shows it, and from
 * the path list, so that all three stay in step.
 */
package com.zenralix.util;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片列表数据处理
 */
public class DataUtil {

	/**
	 * 删除一张图片：从容器中移除它的控件，并从map和路径列表中去掉该路径
	 */
	public static void removePath(LinearLayout toolbar, HashMap<String, View> map, ArrayList<String> paths, String path) {
		View view = map.remove(path);
		// A path that has no view is still taken out of the list.
		if (view != null) {
			toolbar.removeView(view);
		}
		paths.remove(path);
	}
}
