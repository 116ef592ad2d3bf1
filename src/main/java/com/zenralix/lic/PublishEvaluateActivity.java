/*
 * Shows the items of one order in a list so each can be given a rating, then submits all ratings
 * in one request. The list adapter is given the handler, and each WHAT_EVALUATE message it
 * receives stores one item's sn and rating in map. The submit button works only once map holds as
 * many entries as the order has items. It then joins the keys and values into two comma lists and
 * sends them with the order SN. The server reply comes back to the same handler, which closes the
 * screen on success.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.adapter.PublishEvaluateAdapter;
import com.zenralix.bean.OrderItemBean;
import com.zenralix.bean.OrderSellerItemBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.HashMap;
import java.util.Map;

public class PublishEvaluateActivity extends BaseActivity {
	@AbIocView(click="onClick",id=R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click="onClick",id=R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id=R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id=R.id.scrollview)
	private ScrollView scrollview;
	@AbIocView(id=R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id=R.id.tv_merchant_name)
	private TextView tv_merchant_name;
	@AbIocView(id=R.id.tv_status)
	private TextView tv_status;
	@AbIocView(id=R.id.listview_product)
	private ListViewForScrollView listview_product;
	@AbIocView(click="onClick",id=R.id.iv_evaluate_sure)
	private ImageView iv_evaluate_sure;
	private PublishEvaluateAdapter publishEvaluateAdapter=null;
	private String apiKey="";
	private String orderSn="";
	/**
	 * Static and read only in init(), so the caller must assign it before starting this activity;
	 * if it is null the list stays empty and submit can never pass the size check.
	 */
	public static OrderSellerItemBean orderSellerItemBean=null;
	private OrderItemBean[] orderItemBeans=null;
	//key is sn,value is evaluate type
	private Map<String,Integer>map=new HashMap<String,Integer>();
	/**
	 * Rebuilt from scratch on every submit so that a failed attempt leaves no stale entries
	 * behind.
	 */
	private String productSns="";
	private String evaluateTypes="";
	private BaseEntity baseEntity=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_evaluate);
		apiKey=PreferencesUtil.getPreferences(this, "apiKey", "");
		orderSn=getIntent().getStringExtra("SN");
		init();
	}
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
			
		case R.id.iv_evaluate_sure:
			// Keys are unique per sn, so rating an item again overwrites its entry rather than
			// adding one; the sizes match only when every item has been rated, given that the
			// items have distinct sn values.
			if(map!=null&&map.size()>0&&
			orderItemBeans!=null&&orderItemBeans.length>0&&
			orderItemBeans.length==map.size()){
				productSns="";
				evaluateTypes="";
				// Both strings are built in the same pass over the entries, so the nth sn lines up
				// with the nth type even though HashMap order is unspecified; for example, {A=1,
				// B=3} gives "A,B" and "1,3" or "B,A" and "3,1".
				for(Map.Entry<String,Integer>entry:map.entrySet()){
					productSns=productSns+entry.getKey()+",";
					evaluateTypes=evaluateTypes+entry.getValue()+",";
				}
				// Drops the trailing comma; this is only reached when map is non-empty, so the
				// string always has at least one character.
				productSns=productSns.substring(0,productSns.length()-1);
				evaluateTypes=evaluateTypes.substring(0,evaluateTypes.length()-1);
				evaluateOrder(apiKey,orderSn,productSns,evaluateTypes);
			}else{
				showToast("\u8fd8\u6709\u5546\u54c1\u5c1a\u672a\u8bc4\u4ef7\uff01");
			}
			
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The sn arrives in obj and the rating in arg1; a later message for the same sn
                // replaces the earlier rating.
                case Constant.WHAT_EVALUATE:
                    String sn=(String) msg.obj;
                    int type =msg.arg1;
                    map.put(sn, type);
                    break;
                // The server message is always shown, but the screen closes only when the request
                // succeeded, so the user can retry after a failure.
                case HttpConstant.URL_EVALUATE_ORDER:
                	baseEntity=(BaseEntity)msg.obj;
                	if(baseEntity!=null){
                		showToast(baseEntity.getMsg());
                		if(baseEntity.isSuccess()){
                			finish();
                		}
                	}
                	break;
                
            }
        }
    };
	private void init() {
		scrollview.smoothScrollTo(0, 0);
		iv_attention.setVisibility(View.GONE);
		tv_title.setText(getResources().getString(R.string.evaluate_publish_title));
		if(orderSellerItemBean!=null){
			orderItemBeans=orderSellerItemBean.getAppOrderItems();
			publishEvaluateAdapter=new PublishEvaluateAdapter(this, orderItemBeans, handler);
			listview_product.setAdapter(publishEvaluateAdapter);
		}
		
	}
	
	private void evaluateOrder(String apiKey,String orderSn,String productSns,String evaluateTypes){
		// The reply reaches handler under the URL_EVALUATE_ORDER case.
		HttpResult httpResult=new HttpResult(this,handler,"\u8bc4\u4ef7\u8ba2\u5355");
		httpResult.evaluateOrder(apiKey, orderSn, productSns, evaluateTypes);
	}
}
