/*
 * Shows one merchant ad (image, title, date and content) taken from the static adBean, which the
 * caller must set before starting this screen. Back closes it and home opens HomeActivity.
 */
package com.zenralix.lic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.AdBean;
import com.zenralix.util.ImageLoaderUtil;

public class AdDetailActivity extends BaseActivity {
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title = null;
	
	@AbIocView(id = R.id.iv_back,click = "onClick")
	private ImageView iv_back = null;
	
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention = null;
	
	@AbIocView(id = R.id.iv_home,click = "onClick")
	private ImageView iv_home = null;
	
	@AbIocView(id = R.id.iv_ad_img)
	private ImageView iv_ad_img = null;
	@AbIocView(id = R.id.tv_ad_title)
	private TextView tv_ad_title = null;
	@AbIocView(id = R.id.tv_ad_date)
	private TextView tv_ad_date = null;
	@AbIocView(id = R.id.tv_ad_content)
	private TextView tv_ad_content = null;
	
	/**
	 * This static field is the only input; init() reads it without a null check, so starting the
	 * screen with it unset throws.
	 */
	public static AdBean adBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_ad_detail);
		init();
	}
	
	private void init() {
		
		tv_title.setText("商户广告详情");
		iv_attention.setVisibility(View.GONE);
		
		ImageLoaderUtil.display(this, adBean.getImgPath(), iv_ad_img);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// The image height is set to three quarters of the screen width. A 1080 px wide screen,
		// for example, gives an 810 px tall 4:3 box. The cast requires the image's parent to be a
		// LinearLayout.
		int width = wm.getDefaultDisplay().getWidth();  
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_ad_img.getLayoutParams();
		linearParams.height = width*3/4;
		iv_ad_img.setLayoutParams(linearParams);
		
		tv_ad_title.setText(adBean.getTitle());
		tv_ad_date.setText(adBean.getCreateDate());
		tv_ad_content.setText(adBean.getContent());
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		default:
			break;
		}
	}
}
