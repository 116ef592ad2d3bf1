/*
 * Hosts a two-page ad screen whose pages, set up in init(), are AdFlowFragment at index 0 and
 * AdMerchantDetailFragment at index 1, switched by the radio buttons or by swiping. The field type
 * follows the selected page. When publishing, it decides which login flag is checked and which
 * type string is sent to AdPublishActivity. A distance pop-up lists Constant.str_distances.
 * Picking an entry saves the mapped distance under "DISTANCE" in preferences and calls refrect()
 * on both fragments. onCreate sets the layout before init() so that the views init() uses belong
 * to the shown layout.
 */
package com.zenralix.lic;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.MerchantDetailPagerAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.fragment.AdFlowFragment;
import com.zenralix.fragment.AdMerchantDetailFragment;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;
import com.zenralix.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdActivity extends BaseActivity {
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title = null;
	
	@AbIocView(id = R.id.rl_distance,click = "onClick")
	private RelativeLayout rl_distance = null;
	
	
	@AbIocView(id = R.id.iv_arrow)
	private ImageView iv_arrow = null;
	
	@AbIocView(id = R.id.radio_ad_flow,click = "onClick")
	private RadioButton radio_ad_flow = null;
	
	@AbIocView(id = R.id.radio_ad_merchant,click = "onClick")
	private RadioButton  radio_ad_merchant = null;
	
	@AbIocView(id = R.id.iv_ad_flow)
	private ImageView iv_ad_flow = null;
	
	@AbIocView(id = R.id.iv_ad_merchant)
	private ImageView iv_ad_merchant = null;
	
	@AbIocView(id = R.id.iv_back,click = "onClick")
	private ImageView iv_back  = null;
	
	@AbIocView(id = R.id.iv_publish,click = "onClick")
	private ImageView iv_publish = null;
	
	@AbIocView(id = R.id.ll_date_screen)
	private LinearLayout ll_date_screen = null;
	
	@AbIocView(id = R.id.viewpager)
	private MyViewPager viewpager = null;
	
	@AbIocView(id = R.id.rg_ad)
	private RadioGroup rg_ad = null;
	
	private MerchantDetailPagerAdapter adapter = null;
	
	
	private PopupWindow popupWindow = null;
	
	/**
	 * distance is the value saved in preferences and distance_key is the matching list label; each
	 * is derived from the other through Constant.getStr_distance and Constant.getDistance. init()
	 * always replaces the "100km" default.
	 */
	private String distance = "";
	private String distance_key = "100km";
	private String type = "";
	
	/**
	 * AdPublishActivity compares against the literal "type_ad_flow", so this value must stay
	 * identical to that string.
	 */
	private final static String TYPE_FLOW = "type_ad_flow";//流量广告
	private final static String TYPE_MERCHANT = "type_ad_merchant";//商户广告
	
	/**
	 * Both fragments are kept as fields so that the distance pop-up can call refrect() on each of
	 * them after a new distance is chosen.
	 */
	private AdFlowFragment adFlowFragment = null;
	private AdMerchantDetailFragment adMerchantDetailFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_ad);
		init();
	}
	
	/**
	 * This handler serves the views whose AbIocView annotation declares click = "onClick"; any
	 * other id falls through to default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_ad_flow:
			// Changing the page also fires onPageSelected, which recolours the tabs and sets type
			// again, so both paths leave type matching the page.
			viewpager.setCurrentItem(0);
			type = TYPE_FLOW;
			break;
			
		case R.id.radio_ad_merchant:
			viewpager.setCurrentItem(1);
			type = TYPE_MERCHANT;
			break;
			
		case R.id.rl_distance:
			showPopUp(rl_distance);
			break;
			
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_publish:
			
			// Any type other than TYPE_FLOW is treated as merchant. Flow ads need
			// BaseApplication.is_login and merchant ads need is_seller_login. If the flag is not
			// set, the user is sent to the matching login screen and nothing is published.
			if(type.equals(TYPE_FLOW)){
				if(!BaseApplication.is_login){
					showToast("请先登录！");
					startActivity(LoginActivity.class);
					return;
				}
			}else{
				if(!BaseApplication.is_seller_login){
					showToast("请先登录！");
					startActivity(MerchantLoginActivity.class);
					return;
				}
			}
			
			// The current type goes into the "TYPE" extra, which AdPublishActivity requires to
			// choose its API key and form layout.
			startActivity(AdPublishActivity.class,new String[]{"TYPE"},new String[]{type});
			break;

		default:
			break;
		}
		
	}
	
	private void init(){
		// The pager starts on page 0, so type starts as TYPE_FLOW to match it.
		type = TYPE_FLOW;
		// If the user has never chosen a distance, an empty string is read, and getStr_distance
		// turns whatever is stored into the label handed to the pop-up.
		distance = PreferencesUtil.getPreferences(this, "DISTANCE", "");
		distance_key = Constant.getStr_distance(distance);
		
		tv_title.setText(getResources().getString(R.string.ad_title));
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 1 highlights the merchant tab and hides the soft keyboard, but only when
				// some view holds focus, because the window token is taken from that view.
				if(position == 1){
					iv_ad_flow.setBackgroundColor(getResources().getColor(R.color.transparent));
					radio_ad_flow.setTextColor(getResources().getColor(R.color.system_black));
					
					radio_ad_merchant.setTextColor(getResources().getColor(R.color.line_viewgroup));
					iv_ad_merchant.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					if(inputMethodManager.isActive() && AdActivity.this.getWindow().getCurrentFocus() != null){
					    inputMethodManager.hideSoftInputFromWindow(AdActivity.this.getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					type = TYPE_MERCHANT;
				}else if(position == 0){
					radio_ad_flow.setTextColor(getResources().getColor(R.color.line_viewgroup));
					radio_ad_merchant.setTextColor(getResources().getColor(R.color.system_black));
					
					iv_ad_flow.setBackgroundColor(getResources().getColor(R.color.line_viewgroup));
					iv_ad_merchant.setBackgroundColor(getResources().getColor(R.color.transparent));
					
					type = TYPE_FLOW;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		//添加两个Fragment
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The order in which fragments are added fixes the page indexes 0 and 1 that onClick and
		// onPageSelected rely on.
		adFlowFragment = new AdFlowFragment();
		adMerchantDetailFragment = new AdMerchantDetailFragment();
		
		fragments.add(adFlowFragment);
		fragments.add(adMerchantDetailFragment);

		adapter = new MerchantDetailPagerAdapter(getSupportFragmentManager(),fragments);
		
		viewpager.setAdapter(adapter);
		
	}
	
	/**
	 * A new list and PopupWindow are built on every call. The field popupWindow is reassigned
	 * before the window is shown, so the item listener dismisses this same window.
	 */
	private void showPopUp(View view) {
		View chidView = LayoutInflater.from(this).inflate(R.layout.popup_all,null);
		ListViewForScrollView lv_context_category = (ListViewForScrollView) chidView.findViewById(R.id.lv_context);
		
		
		
		// The adapter receives the same str_distances array used in the click listener, along with
		// the current distance_key.
		final PopAllAdapter popAllAdapter = new PopAllAdapter(AdActivity.this, Constant.str_distances, distance_key);
		iv_arrow.setImageResource(R.drawable.check_pressed);
		
		lv_context_category.setAdapter(popAllAdapter);
		
		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions index Constant.str_distances directly, so the list rows and the array
				// stay in step.
				distance_key = Constant.str_distances[position];
				distance = Constant.getDistance(distance_key);
				
				// The choice is saved before both fragments are refreshed, so anything they read
				// from preferences during refrect() sees the new value.
				PreferencesUtil.addPreferences(AdActivity.this, "DISTANCE", distance);
				
				adMerchantDetailFragment.refrect();
				adFlowFragment.refrect();
				
				iv_arrow.setImageResource(R.drawable.check_selector);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(chidView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] pos = new int[2];
		view.getLocationInWindow(pos);
		// getLocationOnScreen overwrites the window coordinates just written, so screen
		// coordinates are used. For example, a view at y=200 with height 120 puts the pop-up at
		// 200 + 100 = 300, covering the view's bottom sixth.
		view.getLocationOnScreen(pos);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, pos[0],
		pos[1] + view.getHeight() * 5 / 6);
	}
}
