/*
 * Reads and writes images as files in the application cache directory. Each file is named by the
 * MD5 of the URL plus the URL's own extension. URLs without a '.' are not cached: getImage returns
 * null and saveBitmap does nothing.
 */
package com.zenralix.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.zenralix.lic.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 网络图片的文件缓存：存为 缓存目录/MD5(url)+扩展名，与ImageManagerUtil.urlToFilePath的路径相同
 */
public class ImageFileCache {

	/**
	 * 取已保存的图片，没有时返回null
	 */
	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 保存图片：扩展名为.png时存PNG，否则存JPEG
	 */
	public void saveBitmap(Bitmap bitmap, String url) {
		File file = getFile(url);
		if (file == null) {
			return;
		}
		file.getParentFile().mkdirs();
		// The extension test ignores case, so ".PNG" also stores PNG, while ".jpg", ".gif" and
		// every other extension become JPEG at quality 100.
		CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? CompressFormat.PNG : CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * url对应的缓存文件；url中没有'.'时为null
	 */
	private File getFile(String url) {
		// The suffix starts at the last '.', so ".../a/photo.jpg" gives ".jpg".
		int index = url.lastIndexOf('.');
		if (index == -1) {
			return null;
		}
		return new File(BaseApplication.getInstance().getCacheDir().toString() + '/' + MD5.Md5(url) + url.substring(index));
	}
}
