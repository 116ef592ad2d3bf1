/*
 * Builds one seller's block in the cart: it inflates the seller row, creates a CartProductItemView
 * for each cart item of the CartSellerBean and stacks their views under it. Product rows report
 * checkbox and quantity changes to productHandler. That handler updates id_products, the
 * comma-terminated list of checked cart item ids, redraws the seller checkbox and forwards the
 * event to the owner's handler with the seller id added. Clicking the seller checkbox checks or
 * unchecks every product row at once and reports the price change upward. getView must run before
 * setChecked or any click, because it binds the widgets and builds the product rows.
 */
package com.zenralix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralix.bean.CartItemBean;
import com.zenralix.bean.CartSellerBean;
import com.zenralix.lic.MerchantDetailActivity;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车的商家
 */
public class CartMerchantItemView extends View {

	private Context context = null;
	private Handler handler = null;
	private RelativeLayout rl_choice;// 多选框
	private TextView tv_checked;//记录是否选中，1--选中，0--未选中
	private ImageView iv_choice;
	private TextView tv_merchant_name;
	private LinearLayout ll_products;
	private LinearLayout ll_merchant;
	/**
	 * Filled by init in the order of getAppCartItems and empty until getView has run, so both
	 * price sums return 0 before then.
	 */
	private List<CartProductItemView> cartProductItemViews = new ArrayList<CartProductItemView>();
	private CartSellerBean cartSellerBean = null;
	/**
	 * Ids of the checked products, each followed by a comma, e.g. "12,15,"; the empty string means
	 * none is checked. productHandler and setChecked keep it in step with the product checkboxes.
	 */
	private String id_products= "";

	/**
	 * The int parameter is neither stored nor read.
	 */
	public CartMerchantItemView(Context context, Handler handler,int i,CartSellerBean cartSellerBean) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.cartSellerBean = cartSellerBean;
	}
	
	/**
	 * Binds the widget fields before init runs, because init and every later method reads them.
	 */
	public View getView(){
		View view = LayoutInflater.from(context).inflate(R.layout.item_cart, null);
		 rl_choice = (RelativeLayout) view.findViewById(R.id.rl_choice);
		 tv_checked = (TextView) view.findViewById(R.id.tv_checked);
		 iv_choice = (ImageView) view.findViewById(R.id.iv_choice);
		 tv_merchant_name = (TextView) view.findViewById(R.id.tv_merchant_name);
		 ll_products = (LinearLayout) view.findViewById(R.id.ll_products);
		 ll_merchant = (LinearLayout) view.findViewById(R.id.ll_merchant);
		 init();
		return view;
	}
	private void init() {
		if (cartSellerBean != null){
			
			tv_merchant_name.setText(cartSellerBean.getSellerName());
			
			CartItemBean[] cartItemBeans = cartSellerBean.getAppCartItems();
			if (cartItemBeans != null && cartItemBeans.length>0){
				for (CartItemBean cartItemBean : cartItemBeans) {
					// Each row gets productHandler rather than the owner's handler, so its events
					// pass through this view first.
					CartProductItemView cartProductItemView  = new CartProductItemView(context, productHandler,cartItemBean);
					cartProductItemViews.add(cartProductItemView);
					ll_products.addView(cartProductItemView.getView());
				}
			}
		}
		rl_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String isChecked = tv_checked.getText().toString();
				// Before toggling, price is the sum of the unchecked rows. With rows worth 30 and
				// 20 and only the 20 one checked, this gives 50 - 20 = 30, which is what checking
				// the seller adds.
				double price = getAllPrice() - getCheckedPrice();
				boolean ischeck = false;
				if (isChecked.equals("0")){
					id_products = getIdProducts();
					ischeck = true;
					setChecked(true);
				}else{
					// Unchecking the seller removes every row from the checked total, so the full
					// sum is reported: 50 in the example above.
					price = getAllPrice();
					id_products = "";
					ischeck = false;
					setChecked(false);
				}
				setCheckProduct(ischeck);
				// The ids of all rows are sent in both directions; the CHECKED flag marks whether
				// the price was checked or unchecked.
				sendHandler(getIdProducts(),price, ischeck, Constant.WHAT_CART_CHECK);
			}
		});
		ll_merchant.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seller id travels as the "SN" string extra.
				context.startActivity(new Intent(context, MerchantDetailActivity.class).putExtra("SN", ""+cartSellerBean.getSellerId()));
			}
		});
	}

	/*
	 * product的选择
	 */
	@SuppressLint("HandlerLeak")
	private Handler productHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.WHAT_CART_CHECK:
				@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String, Object>) msg.obj;
				// The map comes from CartProductItemView.sendHandler, where the id already ends in
				// a comma, e.g. "15,", so appending it keeps the list comma-terminated.
				String cartProductId = (String) map.get("ID_PRODUCT");
				double count = (Double)map.get("PRICES");
				boolean is_checked = (Boolean)map.get("CHECKED");
				if (is_checked){
					id_products += cartProductId;
				}else{
					// Anchored on the comma before, so removing "5," leaves "15," whole.
					id_products = ("," + id_products).replace("," + cartProductId, ",").substring(1);
				}
				Log.i("TAG", id_products+"++++++++++++++++");
				// Re-evaluated after every change, so the seller box turns on once all rows are
				// checked and off when any row is unchecked.
				isAllChoice();
				// Forwards the row's own id and price, not id_products.
				sendHandler(cartProductId, count, is_checked, Constant.WHAT_CART_CHECK);
				break;
			//总价
			case Constant.WHAT_CART_UPDATE:
				// Sent by a checked row after a quantity change: PRICES is the absolute price
				// difference and CHECKED is true for an increase. It is forwarded with the whole
				// id_products list.
				@SuppressWarnings("unchecked")
				Map<String,Object> map1 = (Map<String, Object>) msg.obj;
				double count1 = (Double)map1.get("PRICES");
				boolean is_checked1 = (Boolean)map1.get("CHECKED");
				sendHandler(id_products, count1, is_checked1, Constant.WHAT_CART_UPDATE);
				break;

			default:
				break;
			}
			
		};
	};
	/**
	 * 设置是否被选中
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked){
		// Resets id_products to all ids or to empty, pushes the same state to every product row,
		// then redraws the seller box.
		id_products = isChecked ? getIdProducts() : "";
		setCheckProduct(isChecked);
		if (isChecked){
			tv_checked.setText("1");
			iv_choice.setImageResource(R.drawable.check);
		}else{
			tv_checked.setText("0");
			iv_choice.setImageResource(R.drawable.radio_selector);
		}
	}
	
	/**
	 * 设置商品的被选信息，与商家相同
	 */
	private void setCheckProduct(boolean isChecked){
		// Only redraws the rows, because CartProductItemView.setChecked sends no message and
		// productHandler is not triggered.
		if (cartProductItemViews != null && cartProductItemViews.size() >0 ){
			for (int i = 0; i < cartProductItemViews.size(); i++) {
				//设置商家中是否已经被选中或者不被选中
				CartProductItemView cartProductItemView = cartProductItemViews.get(i);
				cartProductItemView.setChecked(isChecked);
			}
		}
	}
	/**
	 * 判断是否全被被选中
	 * @param cartItemBeans
	 */
	private boolean isAll(CartItemBean[] cartItemBeans ) {
		// Counts the entries of id_products instead of matching ids. "3,5," splits into two
		// entries because split drops the trailing empty string, so two items means all are
		// checked. An empty list gives false.
		boolean isAll = false;
		if (cartItemBeans != null && cartItemBeans.length>0 && !StringUtil.isEmpty(id_products)){
			String[] str_products = id_products.split(",");
			if (str_products != null && str_products.length >0 && str_products.length == cartItemBeans.length){
				isAll = true;
			}
		}
		return isAll;
	}
	/**
	 * 
	 * 判断是否全被被选中, 修改是否全选框
	 */
	private void isAllChoice(){
		// Only the seller box is redrawn; the product rows and id_products stay as they are.
		boolean isCheckAll = isAll(cartSellerBean.getAppCartItems());
			//设置商家中是否已经被选中或者不被选中
			if (isCheckAll){
				tv_checked.setText("1");
				iv_choice.setImageResource(R.drawable.check);
			}else{
				tv_checked.setText("0");
				iv_choice.setImageResource(R.drawable.radio_selector);
			}
	}
	
	/**
	 * 获取所有被商家所选的价格
	 */
	private double getCheckedPrice(){
		double priceCount = 0;
		if(cartProductItemViews!= null && cartProductItemViews.size()>0){
			for (CartProductItemView cartProductItemView : cartProductItemViews) {
				// Sums price times quantity of the rows whose box reads checked.
				if (cartProductItemView.isChecked()){
					priceCount += cartProductItemView.getAllPrice();
				}
			}
			return priceCount;
		}
		return priceCount;
	}
	/**
	 * 获取所有价格
	 */
	public double getAllPrice(){
		double priceCount = 0;
		if(cartProductItemViews!= null && cartProductItemViews.size()>0){
			for (CartProductItemView cartProductItemView : cartProductItemViews) {
				// Adds every row regardless of its check state.
				priceCount += cartProductItemView.getAllPrice();
			}
			return priceCount;
		}
		return priceCount;
	}
	/**
	 * 获取商家购物车中的所有商品的购物车总ID, 以“，”隔开
	 */
	public String getIdProducts(){
		String ids = "";
		if (cartSellerBean != null ){
			CartItemBean[] cartItemBeans = cartSellerBean.getAppCartItems();
			if(cartItemBeans != null && cartItemBeans.length > 0){
				for (CartItemBean cartItemBean: cartItemBeans) {
					// Every id is followed by a comma, the last one too: items 3 and 5 give
					// "3,5,". No bean or no items gives "".
					ids += cartItemBean.getCartItemId()+",";
				}
				return ids;
			}
		}
		return ids;
	}
	
	public String getId_merchant(){
		// The seller id as text, or the empty string when there is no bean.
		return cartSellerBean != null ? ""+cartSellerBean.getSellerId(): "";
	}
	
	
	/**
	 * 发送点击事件
	 * @param cartProductId
	 * @param count
	 * @param isChecked
	 * @param what
	 */
	private void sendHandler(String cartProductId,double count,boolean isChecked,int what){
		Map<String, Object> map = new HashMap<String, Object>();
		Message msg = new Message();
		msg.what = what;
		map.put("ID_PRODUCT", cartProductId);
		// Adds ID_MERCHANT to the keys the product rows send; cartSellerBean must be non-null
		// here.
		map.put("ID_MERCHANT", cartSellerBean.getSellerId());
		map.put("PRICES", count);
		map.put("CHECKED", isChecked);
		msg.obj = map;
		handler.sendMessage(msg);
		
	}
}
