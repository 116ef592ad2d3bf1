/*
 * Shows one cart item with its image, name, unit price and quantity, and a checkbox. It reports
 * changes to the handler it was given, which for cart rows is the seller view's productHandler.
 * Clicking the checkbox toggles it and sends the item id with a trailing comma and the price times
 * the displayed quantity. Tapping the quantity opens a dialog when the user is logged in, and the
 * chosen quantity goes to cartHandler, which sends an update request. When that request succeeds,
 * cartHandler shows the new quantity, sends a price difference if the row is checked and stores
 * the quantity on the bean.
 */
package com.zenralix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.bean.CartItemBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.BaseApplication;
import com.zenralix.lic.CommodityDetailActivity;
import com.zenralix.lic.LoginActivity;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class CartProductItemView extends View {
	private Context context = null;
	private Handler handler = null;
	private RelativeLayout rl_choice;// 多选框
	private TextView tv_checked;//记录是否选中，1--选中，0--未选中
	private ImageView iv_choice;
	private ImageView iv_img;
	private TextView tv_cart_product_name;
	private TextView tv_price;
	private LinearLayout ll_product;
	private LinearLayout ll_num;
	private TextView tv_cart_product_num;
	private CartItemBean cartItemBean = null;
	/**
	 * The quantity picked in the dialog, held between the dialog result and the server reply; it
	 * starts at 1.
	 */
	private int num = 1;//购物车中商品的个数
	/**
	 * The last reply to the update request.
	 */
	private BeanEntity beanEntity = null;
	public CartProductItemView(Context context, Handler handler,CartItemBean cartItemBean) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.cartItemBean = cartItemBean;
	}
	
	
	/**
	 * Must run before setChecked, isChecked or any click, since it binds the widgets.
	 */
	public View getView(){
		View view = LayoutInflater.from(context).inflate(R.layout.item_cart_item, null);
		 rl_choice = (RelativeLayout) view.findViewById(R.id.rl_choice);
		 tv_checked = (TextView) view.findViewById(R.id.tv_checked);
		 iv_choice = (ImageView) view.findViewById(R.id.iv_choice);
		 iv_img = (ImageView) view.findViewById(R.id.iv_img);
		 tv_cart_product_name = (TextView) view.findViewById(R.id.tv_cart_product_name);
		 tv_price = (TextView) view.findViewById(R.id.tv_price);
		 ll_product = (LinearLayout) view.findViewById(R.id.ll_product);
		 ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
		 tv_cart_product_num = (TextView) view.findViewById(R.id.tv_cart_product_num);
		 init();
		return view;
	}
	/**
	 * 填充信息
	 */
	private void init() {
		if (cartItemBean != null){
			ImageLoaderUtil.display(context, cartItemBean.getThumbnail(), iv_img);
			tv_cart_product_name.setText(cartItemBean.getName());
			// Shows the unit price, not the price times the quantity.
			tv_price.setText("￥"+cartItemBean.getTempPrice());
			tv_cart_product_num.setText(""+cartItemBean.getQuantity());
		}
		rl_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String isChecked = tv_checked.getText().toString();
				boolean ischeck = false;
				if (isChecked.equals("0")){
					ischeck = true;
					setChecked(true);
				}else{
					ischeck = false;
					setChecked(false);
				}
				// Reads the quantity from the screen rather than the bean: a unit price of 12.5
				// with a quantity of 2 sends 25.0.
				int num = Integer.parseInt(tv_cart_product_num.getText().toString());
				double prices = cartItemBean.getTempPrice() * num;
				// The trailing comma matches the format of the seller's id_products list.
				sendHandler(cartItemBean.getCartItemId()+",",prices , ischeck, Constant.WHAT_CART_CHECK);
			}
		});
		ll_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = tv_cart_product_num.getText().toString().trim();
				if (BaseApplication.is_login){
					// The dialog's result comes back to cartHandler. The DILOG_SURE case reads the new
					// quantity from arg1.
					DialogUtil.showCartNumDilog(context, num, cartHandler, cartItemBean.getCartItemId());
				}else{
					Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
					context.startActivity(new Intent(context,LoginActivity.class));
				}
			}
		});
		ll_product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, CommodityDetailActivity.class).putExtra("SN", cartItemBean.getProductSn()));
			}
		});
	}
	
	/**
	 * 设置是否被选中
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked){
		// Only redraws the box; no message is sent, so callers report the change themselves.
		if (isChecked){
			tv_checked.setText("1");
			iv_choice.setImageResource(R.drawable.check);
		}else{
			tv_checked.setText("0");
			iv_choice.setImageResource(R.drawable.radio_selector);

		}
	}
	/**
	 * 是否被选中
	 */
	public boolean isChecked(){
		String isChecked = tv_checked.getText().toString();
		// Any text other than "0" counts as checked.
		return isChecked.equals("0")? false: true;
	}
	/**
	 * 获取product的总价
	 */
	public double getAllPrice(){
		double priceCount = 0;
		if (cartItemBean != null){
			// Uses the bean's quantity, which changes only after a successful server reply.
			// Math.abs keeps a negative quantity from giving a negative price.
			priceCount = cartItemBean.getTempPrice() * Math.abs(cartItemBean.getQuantity());
		}
		return priceCount;
	}
	/**
	 * 修改购物车中商品的信息
	 * @param apiKey
	 * @param cartItemId
	 * @param quantity
	 */
	private void updateCart(String apiKey,String cartItemId,String quantity){
		// The request result is delivered to cartHandler as URL_UPDATE_CART.
		HttpResult httpResult = new HttpResult(context, cartHandler, "编辑购物车中商品的数量 ");
		httpResult.updateCart(apiKey, cartItemId, quantity);
	}
	@SuppressLint("HandlerLeak")
	public Handler cartHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpConstant.URL_UPDATE_CART:	//修改数量的请求结果
				beanEntity  = (BeanEntity) msg.obj;
				if (beanEntity != null ){
					Toast.makeText(context, beanEntity.getMsg(), Toast.LENGTH_SHORT).show();
					if(beanEntity.isSuccess()){
						tv_cart_product_num.setText(""+num);
						if (tv_checked.getText().toString().equals("1")){
							// Compares the new num with the bean's old quantity before that
							// quantity is overwritten. At a unit price of 10.0, going from 2 to 5
							// sends 30.0 with true, and going from 5 to 2 sends 30.0 with false.
							// An unchecked row sends nothing.
							int old_num = cartItemBean.getQuantity();
							int count  = num - old_num;
							boolean ischeck = count < 0? false: true ;//如果小于0则表示减少购物车总价，与整个购物车总数相比
							sendHandler(cartItemBean.getCartItemId()+",", cartItemBean.getTempPrice() * Math.abs(count), ischeck, Constant.WHAT_CART_UPDATE);
						}
						// Stored only after the difference is computed; storing it first would
						// make count 0.
						cartItemBean.setQuantity(num);
					}
				}
				
				break;
			case HttpConstant.DILOG_SURE:	//得到编辑后的数量
				// Kept in num so the URL_UPDATE_CART case can show it and compare it with the
				// bean's quantity.
				num = msg.arg1;
				// The apiKey preference is read through an Activity cast, so the context must be
				// an Activity.
				updateCart(PreferencesUtil.getPreferences((Activity) context, "apiKey", ""),
						cartItemBean.getCartItemId()+"" , num+"");
				break;

			default:
				break;
			}
			
		};
	};
	
	/**
	 * Sends no seller id; the seller view adds it when forwarding.
	 */
	private void sendHandler(String cartItemId,double prices,boolean ischeck,int what){
		Message msg = new Message();
		msg.what = what;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ID_PRODUCT", cartItemId);
		map.put("PRICES", prices);
		map.put("CHECKED", ischeck);
		msg.obj = map;
		handler.sendMessage(msg);
	}
		
}
