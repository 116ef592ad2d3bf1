/*
 * Lists nearby information that matches a keyword. onCreate reads the KEY extra. init sets up an
 * empty list and at once sends a search with the saved distance and the current city's
 * coordinates. handleMessage fills the list and the count when the URL_SEARCH_PUBLIC_INFO reply
 * arrives. publishInfoBeans is shared between that reply handler and the row click listener, which
 * opens the list screen for the tapped entry with the same keyword.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.RimInfoSearchAdapter;
import com.zenralix.bean.PublishInfoBean;
import com.zenralix.bean.PublishServiceInfoBean;
import com.zenralix.entity.PublishInfoEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

/**
 * 周边信息搜索列表
 * */
public class RimInfoSearchActivity extends BaseActivity {
	
	@AbIocView(id = R.id.lv_search)
	private ListView lv_search;
	@AbIocView(id = R.id.iv_back, click = "onClick")
    private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
    @AbIocView(id = R.id.iv_attention)
    private ImageView iv_attention;
    
    @AbIocView(id = R.id.tv_title)
  	private TextView tv_title;
	@AbIocView(id = R.id.tv_count)
	private TextView tv_count;
	
	private RimInfoSearchAdapter rimInfoSearchAdapter = null;
	/**
	 * Keyword from the KEY extra, an empty string when the hub's search button opened this screen;
	 * it is sent both in the search and on to the list screen.
	 */
	private String nameKey = "";
	private PublishInfoEntity publishInfoEntity = null;
	private PublishServiceInfoBean publishServiceInfoBean = null;
	/**
	 * Entries from the last reply; null until then, and replaced only by a non-empty array.
	 */
	private PublishInfoBean[] publishInfoBeans = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_search_rim);
		nameKey = getIntent().getStringExtra("KEY");
		init();
	}
	
	private void init(){
		tv_title.setText("周边信息");
		 iv_attention.setVisibility(View.GONE); 
		// The list starts from a null array and the count from 0 until the reply replaces both.
		rimInfoSearchAdapter = new RimInfoSearchAdapter(this, publishInfoBeans);
		tv_count.setText("0");
		lv_search.setAdapter(rimInfoSearchAdapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Positions index publishInfoBeans directly, which works because the adapter on
				// screen was built from that same array.
				PublishInfoBean publishInfoBean = publishInfoBeans[arg2];
				// TYPE 3 with the entry's id as TAG_ID opens the same kind of tag list the hub
				// opens for a label, with the search keyword added.
				startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG", "TAG_ID", "KEY"},
						new String[]{"3", publishInfoBean.getName(),"RIM", publishInfoBean.getId(), nameKey});
			}
			});
		// Distance falls back to "-1" when none is saved; coordinates go out as decimal strings,
		// e.g. 30.5 becomes "30.5".
		String distance = PreferencesUtil.getPreferences(this, "DISTANCE", "-1");
		double lat = BaseApplication.cityBean.getLattitude();
		double lng = BaseApplication.cityBean.getLongitude();
		searchPublishInfo(nameKey,distance,lat+"",lng+"");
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
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_SEARCH_PUBLIC_INFO://搜索周边信息
				publishInfoEntity = (PublishInfoEntity) msg.obj;
				if(publishInfoEntity != null){
					if(publishInfoEntity.isSuccess()){
						publishServiceInfoBean = publishInfoEntity.getAppNearServerInfo();
						if(publishServiceInfoBean != null){
							publishInfoBeans = publishServiceInfoBean.getAppNearInfos();
							if(publishInfoBeans != null && publishInfoBeans.length>0){
								rimInfoSearchAdapter = new RimInfoSearchAdapter(RimInfoSearchActivity.this, publishInfoBeans);
								lv_search.setAdapter(rimInfoSearchAdapter);
								rimInfoSearchAdapter.notifyDataSetChanged();
							}
							// The count is set whenever the reply has a body, even with no
							// entries, so an empty result shows the server's count while the
							// previous list stays.
							tv_count.setText(publishServiceInfoBean.getCount()+"");
						}
					}else{
						showToast(publishInfoEntity.getMsg());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 搜索周边信息
	 * */
	private void searchPublishInfo(String name, String distance, String latitude, String longitude){
		// The reply reaches handler under the URL_SEARCH_PUBLIC_INFO code.
		HttpResult httpResult = new HttpResult(this, handler, "搜索周边信息");
		httpResult.searchPublishInfo(name, distance, latitude, longitude);
	}
}
