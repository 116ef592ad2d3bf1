/*
 * Shows a swipeable run of full-screen pages whose set depends on the TYPE extra: "GAIN" gives
 * four pages and any other value gives three. onCreate inflates every page once into data, sets
 * its image, and on the final page sets the button image and lifts it by a share of the screen
 * height. The adapter then hands those same views to the ViewPager. goMain ends the run: for GAIN
 * it opens GainNoticeActivity, otherwise it stores isFirst and opens HomeActivity, and in both
 * cases it finishes this activity.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigatorActivity extends Activity {
	
	// 滑动导航
	private ViewPager vp;
	private List<View> data=new ArrayList<View>();
	private ViewPagerAdapter adapter;
	/**
	 * Layouts and images are read in pairs by the same index, so each layout array must be as long
	 * as its image array.
	 */
	private int[] vpView_navigator = new int[] {R.layout.navigator_view1, R.layout.navigator_view2, R.layout.navigator_view3};
	private int[] vpView_gain = new int[] {R.layout.navigator_view1, R.layout.navigator_view2, R.layout.navigator_view4, R.layout.navigator_view3};
	private int[] navigator_img = new int[] {R.drawable.navigator_img1, R.drawable.navigator_img2, R.drawable.navigator_img3};
	private int[] gain_img = new int[] {R.drawable.gain_img1, R.drawable.gain_img2, R.drawable.gain_img4, R.drawable.gain_img3};
	
	private String type = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_navigator);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		// Bottom margins for the final button, as a share of the display height. For example, 1920
		// px gives 268 and 403 after truncation.
		int height_min = (int)(height * 0.14);
		int height_max = (int)(height * 0.21);
		
		type = getIntent().getStringExtra("TYPE");

		// 处理滑动导航
		vp=(ViewPager)findViewById(R.id.vp_nav_navigator);
		// A null TYPE is not handled here; only "GAIN" picks the four-page set.
		if (type.equals("GAIN")) {
			for (int i = 0; i < vpView_gain.length; i++) {
				View v = LayoutInflater.from(NavigatorActivity.this).inflate(vpView_gain[i], null);
				
				ImageView iv = (ImageView)v.findViewById(R.id.iv_img);
				iv.setImageResource(gain_img[i]);
				// Index 3 is the last of the four gain pages; it gets the smaller margin.
				if (i == 3) {
					ImageView btn = (ImageView)v.findViewById(R.id.btn);
					btn.setImageResource(R.drawable.btn_experience2);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
					params.setMargins(0, 0, 0, height_min);
					btn.setLayoutParams(params);
				}
				data.add(v);
			}
		} else {
			for (int i = 0; i < vpView_navigator.length; i++) {
				View v = LayoutInflater.from(NavigatorActivity.this).inflate(vpView_navigator[i], null);
				
				ImageView iv = (ImageView)v.findViewById(R.id.iv_img);
				iv.setImageResource(navigator_img[i]);
				// Index 2 is the last of the three default pages.
				if (i == 2) {
					ImageView btn = (ImageView)v.findViewById(R.id.btn);
					btn.setImageResource(R.drawable.btn_experience1);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
					params.setMargins(0, 0, 0, height_max);
					btn.setLayoutParams(params);
				}
				data.add(v);
			}
		}

		adapter=new ViewPagerAdapter();
		vp.setAdapter(adapter);
	}
	
	/**
	 * 进入主界面
	 * 
	 * @param v
	 */
	public void goMain(View v){
		if (type.equals("GAIN")) {
			startActivity(new Intent(this, GainNoticeActivity.class).putExtra("TYPE", "GAIN"));
		} else {
			// isFirst is stored only on the default path, not on the GAIN path.
			PreferencesUtil.addPreferences(this, "isFirst", true);
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}
	
	public final class ViewPagerAdapter extends PagerAdapter{
			
			//获取要滑动的页面数量
			@Override
			public int getCount() {
				// Equals the number of views inflated in onCreate, so it never changes after
				// setup.
				return data.size();
			}

			//判断显示的是否是同一个页面，这里将两个参数相比较返回即可
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			//页面被销毁时，将其从ViewPager中移除
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(data.get(position));
			}
			//初始化页面时，将要显示的View加入到ViewGroup中，然后作为返回值返回
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(data.get(position), 0);
				// Returns the page view itself as the key, which is what isViewFromObject compares
				// by identity.
				return data.get(position);
			}
		}
}
