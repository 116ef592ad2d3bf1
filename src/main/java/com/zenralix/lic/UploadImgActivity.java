/*
 * Gathers every image file under DCIM recursively and sorts the paths newest first. The grid shows
 * them in the same order as imgPaths, so a grid position indexes that list directly. A tap toggles
 * the path in dataList, whose size stays at or below maxNum. maxNum comes from the IMG_NUM extra
 * read in onCreate before init. Confirming broadcasts dataList to the action chosen by getAction
 * and closes.
 */
package com.zenralix.lic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.util.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片. Lists the pictures (jpg, png) under the device's DCIM directory, newest first; a tap
 * selects or unselects one, up to 5 minus IMG_NUM (the pictures the caller already has). The
 * confirm button sends the chosen paths as the Serializable ArrayList "dataList" to the broadcast
 * of TYPE: 1 active_recuit, 2 active_resume, 3 active_service, 4 active_pal, 5 active_other,
 * 6 active_merchant, 7 active_ad, 8 active_auction_product, 9 active_product, 10
 * active_merchant_basic. The broadcast carries no ADDR and no FLAG, which the receivers would take
 * for a map or firm pick.
 */
public class UploadImgActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	/** 确定 */
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(id = R.id.gridview)
	private GridView gridview;

	/** 最多一共5张 */
	private static final int MAX_NUM = 5;

	/**
	 * Raw TYPE extra, turned into a broadcast action by getAction.
	 */
	private String type = "";
	/** 本次还能选的张数 */
	private int maxNum = MAX_NUM;

	private List<String> imgPaths = new ArrayList<String>();
	/**
	 * Declared as ArrayList because the List interface is not Serializable; this type matches the
	 * Serializable putExtra overload.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	private ImgAdapter imgAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_upload_img);
		type = getIntent().getStringExtra("TYPE");
		// IMG_NUM must be a decimal string, or parseInt throws; e.g. "2" gives 5 - 2 = 3 more
		// picks.
		maxNum = MAX_NUM - Integer.parseInt(getIntent().getStringExtra("IMG_NUM"));
		init();
	}

	private void init() {
		tv_title.setText("选择图片");
		iv_attention.setImageResource(R.drawable.finish_btn);

		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// The paths must be complete before sorting, so the recursion finishes first.
		findImages(dcim, imgPaths);
		// 最新的在前
		Collections.sort(imgPaths, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				long l = new File(lhs).lastModified();
				long r = new File(rhs).lastModified();
				// Explicit comparison instead of subtracting longs; e.g. l = 2000, r = 1000 gives
				// -1, so lhs comes first. A file with no readable timestamp has lastModified 0 and
				// sorts last.
				return l > r ? -1 : (l < r ? 1 : 0);
			}
		});
		// The adapter is still set, so the grid just shows empty.
		if (imgPaths.size() <= 0) {
			showToast("没有找到图片");
		}

		imgAdapter = new ImgAdapter();
		gridview.setAdapter(imgAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imgPaths.get(position);
				// Unselecting comes before the cap check, so at the limit a chosen picture can
				// still be removed; e.g. maxNum 3 with 3 chosen: a new tap only toasts, a chosen
				// one drops to 2.
				if (dataList.contains(path)) {
					dataList.remove(path);
				} else if (dataList.size() >= maxNum) {
					showToast("最多只能选择" + maxNum + "张图片");
				} else {
					dataList.add(path);
				}
				// Redraws so each cell's check mark matches dataList.
				imgAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Adds every jpg/png file under dir, subdirectories included.
	 */
	private void findImages(File dir, List<String> paths) {
		// listFiles returns null for a path that is not a readable directory, which ends that
		// branch.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findImages(file, paths);
			} else {
				// Lower-casing lets ".JPG" and ".PNG" match as well.
				String name = file.getName().toLowerCase();
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
					paths.add(file.getAbsolutePath());
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			// With nothing chosen the screen stays open and sends nothing.
			if (dataList.size() <= 0) {
				showToast("请选择图片");
				break;
			}
			sendBroadcast(new Intent(getAction(type)).putExtra("dataList", dataList));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据类型取广播
	 */
	private String getAction(String type) {
		if ("1".equals(type)) {
			return "active_recuit";
		} else if ("2".equals(type)) {
			return "active_resume";
		} else if ("3".equals(type)) {
			return "active_service";
		} else if ("4".equals(type)) {
			return "active_pal";
		} else if ("5".equals(type)) {
			return "active_other";
		} else if ("6".equals(type)) {
			return "active_merchant";
		} else if ("7".equals(type)) {
			return "active_ad";
		} else if ("8".equals(type)) {
			return "active_auction_product";
		} else if ("9".equals(type)) {
			return "active_product";
		} else if ("10".equals(type)) {
			return "active_merchant_basic";
		}
		return null;
	}

	/** 图片 */
	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imgPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(UploadImgActivity.this).inflate(R.layout.activity_choose_imageview, null);
			}
			ImageView image_view = (ImageView) convertView.findViewById(R.id.image_view);
			ImageView toggle_button = (ImageView) convertView.findViewById(R.id.toggle_button);
			String path = imgPaths.get(position);
			// The DCIM path contains "dcim", so the loader reads it as a local file.
			ImageLoaderUtil.display(UploadImgActivity.this, path, image_view, 100, 100);
			// Both branches set visibility because recycled cells keep the last state; INVISIBLE
			// keeps the mark's space in the layout.
			toggle_button.setVisibility(dataList.contains(path) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
