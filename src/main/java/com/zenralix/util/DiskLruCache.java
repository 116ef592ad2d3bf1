/*
 * Keeps bitmaps as files under one directory and tracks their total size in cacheByteSize, which
 * the constructor seeds from the files already there. get touches a file's modification time and
 * put rewrites the file, so lastModified serves as the last-use time. trimToSize then deletes the
 * oldest files until the total is within the limit. get and put are synchronized on the instance,
 * which guards the size counter.
 */
package com.zenralix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片的磁盘缓存：每张图片一个文件（文件名为key的MD5），总大小超过上限时删除最久未用的文件
 */
public class DiskLruCache {

	private final File cacheDir;
	private final long maxCacheByteSize;
	private long cacheByteSize = 0;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		this.cacheDir = cacheDir;
		this.maxCacheByteSize = maxByteSize;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				cacheByteSize += file.length();
			}
		}
	}

	/**
	 * 缓存目录：应用缓存目录下的uniqueName
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * 打开（必要时创建）缓存目录
	 * @param maxByteSize 缓存总大小上限
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, int maxByteSize) {
		cacheDir.mkdirs();
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	/**
	 * 取缓存的图片，没有时返回null
	 */
	public synchronized Bitmap get(String key) {
		File file = new File(cacheDir, MD5.Md5(key));
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * 缓存图片：key含".png"时存PNG，否则存JPEG
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		File file = new File(cacheDir, MD5.Md5(key));
		CompressFormat format = key.toLowerCase().contains(".png") ? CompressFormat.PNG : CompressFormat.JPEG;
		// The old file's size is subtracted first so that overwriting a key is not counted twice;
		// for a new key, length() is 0.
		cacheByteSize -= file.length();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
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
		cacheByteSize += file.length();
		trimToSize();
	}

	/**
	 * 超过上限时从最久未用的文件开始删除
	 */
	private void trimToSize() {
		// With a limit of 100 and 90 stored, a 30-byte put makes 120, and the oldest files are
		// removed until at most 100 remain.
		while (cacheByteSize > maxCacheByteSize) {
			File[] files = cacheDir.listFiles();
			if (files == null || files.length == 0) {
				// An empty directory leaves nothing to delete, so the count is reset to end the
				// loop.
				cacheByteSize = 0;
				return;
			}
			File oldest = files[0];
			for (File file : files) {
				if (file.lastModified() < oldest.lastModified()) {
					oldest = file;
				}
			}
			cacheByteSize -= oldest.length();
			oldest.delete();
		}
	}
}
