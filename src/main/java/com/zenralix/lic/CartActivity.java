/*
 * Shows the signed-in user's cart grouped by seller and keeps a selection of cart items with a
 * running price total, so the user can delete the selection, change quantities or go on to order
 * submission. getCart issues a request through HttpResult with the shared handler, and the
 * URL_GET_CART reply resets the selection, records every item id per seller and builds one
 * CartMerchantItemView per seller. The handler is also given to each row view and to the delete
 * dialog, and it processes selection changes, price changes, quantity confirmations and HTTP
 * replies on the main thread. cartItemIds, idsMap, id_merchants and priceCount describe one
 * selection and must change together; successful deletes and quantity updates refetch the cart,
 * which clears that selection.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zenralix.bean.CartBean;
import com.zenralix.bean.CartItemBean;
import com.zenralix.bean.CartSellerBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.CartEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.CartMerchantItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity
{
	// 全选适配
	@AbIocView(id = R.id.rb_all_choice)
	private ImageView rb_all_choice;

	// 返回
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;

	// 标题
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	// 删除
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;

	// 结算
	@AbIocView(id = R.id.iv_pay, click = "onClick")
	private TextView iv_pay;

	// 运费
	@AbIocView(id = R.id.tv_freight)
	private TextView tv_freight;

	// 购物车为空
	@AbIocView(id = R.id.ll_cart_null)
	private LinearLayout ll_cart_null;

	// 首页
	@AbIocView(id = R.id.iv_home)
	private ImageView iv_home;

	// 全选适配
	@AbIocView(id = R.id.rl_all_choice, click = "onClick")
	private RelativeLayout rl_all_choice;

	// 购物车
	@AbIocView(id = R.id.rl_cart)
	private RelativeLayout rl_cart;

	// 合计
	@AbIocView(id = R.id.tv_count)
	private TextView tv_count;

	// 全选标识
	@AbIocView(id = R.id.tv_checked)
	private TextView tv_checked;
	
	// 刷新
	@AbIocView(id = R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Container for the per-seller views; addView empties it and fills it again after each fetch.
	 */
	@AbIocView(id = R.id.ll_cart_list)
	private LinearLayout ll_cart_list;
	// 每个商家的总集合
	private List<CartMerchantItemView> cartItemViews = new ArrayList<CartMerchantItemView>();

	/**
	 * Concatenation of every idsMap value, rebuilt on each check change; an empty string blocks
	 * both delete and checkout in onClick.
	 */
	private String cartItemIds = "";

	/**
	 * Every item id from the last fetch, each followed by a comma; select-all copies it into
	 * cartItemIds.
	 */
	private String ids_all = "";

	// 下面字符串用于，跳转到订单提交页面
	private String id_merchants = "";
	// 用于店铺id——商品id的集合
	private Map<String, String> idsMap = new HashMap<String, String>();

	/**
	 * Seller id to all of that seller's item ids, in the same format as idsMap; select-all copies
	 * it into idsMap.
	 */
	private Map<String, String> idsMap_all = new HashMap<String, String>();

	/**
	 * Running total of the selected items, adjusted one change at a time by WHAT_CART_CHECK and WHAT_CART_UPDATE.
	 */
	private double priceCount = 0.0;

	/**
	 * Read from preferences in onCreate and passed to every cart request.
	 */
	private String apiKey = "";

	private CartEntity cartEntity = null;

	/**
	 * Last fetched sellers; isAll compares the selected seller count against this array's length.
	 */
	private CartSellerBean[] cartSellerBeans = null;

	private BeanEntity beanEntity = null;

	/**
	 * Created as the activity is constructed, so messages are handled on the main thread and may
	 * touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// arg1 carries the new quantity and obj carries the cart item id; the result comes
				// back as URL_UPDATE_CART.
				case HttpConstant.DILOG_SURE:
					int quantity = msg.arg1;
					final String cartItemId = (String) msg.obj;
					// 执行数量的修改
					updateCart(apiKey, cartItemId, quantity + "");
					break;
				case Constant.WHAT_CART_CHECK:
					// The message map carries the item ids, seller id, price change and new
					// checked state.
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					String cartProductId = (String) map.get("ID_PRODUCT");
					Long cartMerchantId = (Long) map.get("ID_MERCHANT");
					double count = (Double) map.get("PRICES");
					boolean isChecked = (Boolean) map.get("CHECKED");
					// 设置店铺id——商品id: the seller's entry (String key) holds its checked ids, e.g. "12,15,"
					String str = "," + (idsMap.containsKey(cartMerchantId + "") ? idsMap.get(cartMerchantId + "") : "");
					// Removing the message's ids before appending them again prevents duplicates.
					// Example: with ",12,15," and id "15," unchecked, replace gives ",12,", and
					// substring(1) gives "12,"; checking "20," instead yields "12,15,20,".
					for (String id : cartProductId.split(","))
					{
						str = str.replace("," + id + ",", ",");
					}
					str = str.substring(1) + (isChecked ? cartProductId : "");
					// A seller with nothing checked loses its entry, so getSellerIds emits no
					// group for it.
					if (str.isEmpty())
					{
						idsMap.remove(cartMerchantId + "");
					}
					else
					{
						idsMap.put(cartMerchantId + "", str);
					}
					// The selected ids are every seller's checked ids.
					cartItemIds = "";
					for (String s : idsMap.values())
					{
						cartItemIds += s;
					}
					if (isChecked)
					{
						// The leading comma stops seller "2," from matching inside "12,".
						if (!("," + id_merchants).contains("," + cartMerchantId + ","))
						{
							id_merchants += cartMerchantId + ",";
						}
						// The total is adjusted by the PRICES value carried by the message, not
						// recomputed from the rows.
						priceCount += count;

					}
					else
					{
						// Unchecking removes the seller and the price together.
						id_merchants = ("," + id_merchants).replace("," + cartMerchantId + ",", ",").substring(1);
						priceCount -= count;
					}
					isAllChoice();
					// The double sum can drift, for example 0.1 + 0.2 is 0.30000000000000004;
					// rounding half-up to two places shows "￥0.30".
					tv_count.setText("￥" + new BigDecimal(priceCount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					break;
				case Constant.WHAT_CART_DEL:
					// Sent back by the confirmation dialog from onClick; deletes whatever is
					// selected at that moment.
					deleteCart(apiKey, cartItemIds);
					break;
				case Constant.WHAT_CART_UPDATE:
					// Changes only the total; the selected ids and the select-all flag stay as
					// they are.
					Map<String, Object> priceMap = (Map<String, Object>) msg.obj;
					double price = (Double) priceMap.get("PRICES");
					boolean isChecked1 = (Boolean) priceMap.get("CHECKED");
					if (isChecked1)
					{
						priceCount += price;
					}
					else
					{
						priceCount -= price;
					}
					tv_count.setText("￥" + new BigDecimal(priceCount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					break;
				case HttpConstant.URL_GET_CART:
					cartEntity = (CartEntity) msg.obj;
					if (cartEntity != null)
					{
						if (cartEntity.isSuccess())
						{
							// 取值，加入布局
							// The rows are rebuilt unchecked, so the selection starts again.
							cartItemIds = "";
							id_merchants = "";
							// A new empty map replaces the old one; the rebuilt rows start
							// unchecked, so there is nothing to carry over.
							idsMap = new HashMap<String, String>();
							idsMap_all.clear();
							priceCount = 0.0;
							setChecked(false);
							tv_count.setText("￥0.00");
							ids_all = "";
							CartBean cartBean = cartEntity.getBean();
							if (cartBean != null)
							{
								cartSellerBeans = cartBean.getAppCartSeller();
							}
							if (cartSellerBeans != null && cartSellerBeans.length > 0)
							{
								for (int i = 0; i < cartSellerBeans.length; i++)
								{
									CartSellerBean cartSellerBean = cartSellerBeans[i];
									CartItemBean[] appCartItems = cartSellerBean.getAppCartItems();
									String ids_product = "";
									if (appCartItems != null && appCartItems.length > 0)
									{
										for (CartItemBean appCartItem : appCartItems)
										{
											// ids_all collects ids across all sellers, while
											// ids_product collects only this seller's ids for
											// idsMap_all.
											ids_all += appCartItem.getCartItemId() + ",";// 获取全部商品的id
											ids_product += appCartItem.getCartItemId() + ",";
										}
									}
									// A seller without items still gets an entry, holding an empty
									// string.
									idsMap_all.put(cartSellerBean.getSellerId() + "", ids_product);
								}
								addView();
							}
							else
							{
								// With no sellers the delete button is hidden and the empty-cart
								// panel replaces the list.
								iv_attention.setVisibility(View.GONE);
								// 购物车为空
								ll_cart_null.setVisibility(View.VISIBLE);
								rl_cart.setVisibility(View.GONE);
							}
						}
						else
						{
							// A failed fetch shows the server message and the same empty-cart
							// layout.
							showToast(cartEntity.getMsg());
							iv_attention.setVisibility(View.GONE);
							// 购物车为空
							ll_cart_null.setVisibility(View.VISIBLE);
							rl_cart.setVisibility(View.GONE);
						}
					}
					break;
				case HttpConstant.URL_DEL_CART:
					// On success the bean string is parsed as the new cart item count, stored in
					// preferences and broadcast under three actions so that other screens can
					// update their counts.
					beanEntity = (BeanEntity) msg.obj;
					if (beanEntity != null)
					{
						showToast(beanEntity.getMsg());
						if (beanEntity.isSuccess())
						{
							// The deleted ids are dropped before getCart rebuilds the view.
							cartItemIds = "";
							// 更新数量
							PreferencesUtil.addPreferences(CartActivity.this, "cartItemQuantity", Integer.parseInt(beanEntity.getBean()));
							// 更新
							sendBroadcast(new Intent("active_commodity_cart").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
							sendBroadcast(new Intent("active_merchant_cart").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
							sendBroadcast(new Intent("active_near_merchant").putExtra("NUM", Integer.parseInt(beanEntity.getBean())));
							// 重新获取数据
							getCart(apiKey, null);
						}
					}
					break;
				case HttpConstant.URL_UPDATE_CART:
					// Only the stored count and the list are refreshed here; the running total is
					// reset by the refetch.
					beanEntity = (BeanEntity) msg.obj;
					if (beanEntity != null)
					{
						showToast(beanEntity.getMsg());
						if (beanEntity.isSuccess())
						{
							// 仅仅只是编辑了数量
							PreferencesUtil
									.addPreferences(CartActivity.this, "cartItemQuantity", beanEntity.getCartItemQuantity());
							// 重新获取数据
							getCart(apiKey, null);
						}
					}
					break;
			}
		}
	};

	private void clear()
	{
		// Views are removed only when rows are tracked, so an empty list leaves the container
		// untouched.
		if (cartItemViews != null && cartItemViews.size() > 0)
		{
			cartItemViews.clear();
			ll_cart_list.removeAllViews();
		}
	}

	// 加载布局
	private void addView()
	{
		// 先清空list
		clear();
		if (cartSellerBeans != null && cartSellerBeans.length > 0)
		{
			for (int i = 0; i < cartSellerBeans.length; i++)
			{
				// Every row gets the shared handler, its index and its seller bean.
				CartMerchantItemView cartItemView = new CartMerchantItemView(this, handler, i, cartSellerBeans[i]);
				ll_cart_list.addView(cartItemView.getView());
				cartItemViews.add(cartItemView);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_cart);
		// Defaults to an empty key when none has been stored.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		init();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_attention:
				// The dialog opens only when at least one item is selected.
				if (StringUtil.isEmpty(cartItemIds))
				{
					showToast("请先选择要删除的商品！");
					return;
				}
				// The dialog posts WHAT_CART_DEL back to the handler when the user confirms.
				DialogUtil.showDilogBytwoBtn(this, "", handler, getResources().getString(R.string.cart_del_warn), "否", "是", false, Constant.WHAT_CART_DEL);
				break;
			case R.id.rl_all_choice:
				boolean ischeck = false;
				// The text of tv_checked, "0" or "1", is the select-all state; setChecked and
				// isAllChoice keep it in step with the icon.
				if (tv_checked.getText().toString().equals("0"))
				{
					// getAllPrice also rebuilds id_merchants from every row before the ids are
					// replaced.
					priceCount = getAllPrice();
					ischeck = true;
				}
				else
				{
					id_merchants = "";
					priceCount = 0.0;
					ischeck = false;
				}
				setChecked(ischeck);
				setCheckAll(ischeck);
				// cartItemIds and idsMap are replaced wholesale from ids_all and idsMap_all, not
				// built up from row messages.
				setIdProducts(ischeck);
				setIdMap(ischeck);
				tv_count.setText("￥" + new BigDecimal(priceCount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				break;
			case R.id.iv_pay:
				if (StringUtil.isEmpty(cartItemIds))
				{
					showToast("请先要结算的商品！");
					return;
				}
				// Checkout sends the selected ids and the same ids grouped per seller by
				// getSellerIds.
				String sellerIds = getSellerIds();
				Log.i("TAG", cartItemIds + "****************" + sellerIds);
				startActivity(OrderSubmitActivity.class, new String[] { "TYPE", "CARTITEMIDS", "CARTSELLERIDS" },
						new String[] { "SUBMIT", cartItemIds, sellerIds });
				onStop();
				break;
		}
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		tv_title.setText(getResources().getString(R.string.cart_title));

		iv_attention.setImageResource(R.drawable.del_btn);
		iv_home.setVisibility(View.GONE);

		// A guest sees the empty layout, is sent to login with TYPE CART, and this screen
		// finishes.
		if (!BaseApplication.is_login)
		{
			// 购物车为空
			ll_cart_null.setVisibility(View.VISIBLE);
			rl_cart.setVisibility(View.GONE);
			showToast("请先登录！");
			startActivity(LoginActivity.class, new String[] { "TYPE" }, new String[] { "CART" });
			finish();
		}
		else
		{
			// 显示购物车
			ll_cart_null.setVisibility(View.GONE);
			rl_cart.setVisibility(View.VISIBLE);
			
			// 设置下拉刷新
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// 下拉时重新获取数据
			mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
				{
					// The refresh indicator is completed right after the request is issued.
					getCart(apiKey, "获取购物车");
					mPullRefreshScrollView.onRefreshComplete();
				}
			});

			// The selection starts empty before the first fetch.
			id_merchants = "";
			priceCount = 0.0;
			cartItemIds = "";
			setChecked(false);
			tv_count.setText("￥" + new BigDecimal(priceCount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());

			// 获取数据
			getCart(apiKey, "获取购物车");
		}
	}

	// 设置全选的标识
	private void setChecked(boolean isChecked)
	{
		// Writes the same "0"/"1" flag that onClick reads, together with the icon.
		if (isChecked)
		{
			tv_checked.setText("1");
			rb_all_choice.setImageResource(R.drawable.check);
		}
		else
		{
			tv_checked.setText("0");
			rb_all_choice.setImageResource(R.drawable.radio_selector);
		}
	}

	// 全选
	private void setCheckAll(boolean isChecked)
	{
		if (cartItemViews != null && cartItemViews.size() > 0)
		{
			for (int i = 0; i < cartItemViews.size(); i++)
			{
				CartMerchantItemView cartItemView = cartItemViews.get(i);
				if (isChecked)
				{
					cartItemView.setChecked(true);
				}
				else
				{
					cartItemView.setChecked(false);
				}
			}
		}
	}

	// 用于该全选，是否的判断
	private boolean isAll()
	{
		// Returns true only when the number of selected sellers equals the number of sellers and
		// the number of selected ids equals the item total. Example: sellers with 3 and 1 items,
		// id_merchants "5,9," and cartItemIds "1,2,3,4," give 2 and 4 after split (which drops the
		// trailing empty part), so the result is true.
		if (StringUtil.isEmpty(id_merchants) || StringUtil.isEmpty(cartItemIds))
		{
			return false;
		}

		String[] str_merchants = id_merchants.split(",");
		if (str_merchants == null || str_merchants.length <= 0)
		{
			return false;
		}
		if (str_merchants.length == cartSellerBeans.length)
		{
			int count = 0;
			for (CartSellerBean cartSellerBean : cartSellerBeans)
			{
				CartItemBean[] cartItemBeans = cartSellerBean.getAppCartItems();
				if (cartItemBeans != null && cartItemBeans.length > 0)
				{
					count += cartItemBeans.length;
				}
			}
			String[] ids = cartItemIds.split(",");
			if (ids.length == count)
			{
				return true;
			}
		}
		return false;
	}

	// 只要每个商家的状态有改变就调这个
	private void isAllChoice()
	{
		boolean isCheckAll = isAll();
		if (isCheckAll)
		{
			// 设置为全选状态
			tv_checked.setText("1");
			rb_all_choice.setImageResource(R.drawable.check);
		}
		else
		{
			tv_checked.setText("0");
			rb_all_choice.setImageResource(R.drawable.radio_selector);
		}
	}

	// 获取全选状态时的总价格
	private double getAllPrice()
	{
		// With no rows, priceCount and id_merchants are left unchanged and the current total is
		// returned.
		if (cartItemViews != null && cartItemViews.size() > 0)
		{
			id_merchants = "";
			priceCount = 0.0;
			for (CartMerchantItemView cartItemView : cartItemViews)
			{
				priceCount += cartItemView.getAllPrice();
				id_merchants += cartItemView.getId_merchant() + ",";
			}
		}
		return priceCount;
	}

	// 获取全选状态时的商品集合
	private void setIdProducts(boolean isChecked)
	{
		// Has no effect when no rows are shown.
		if (cartItemViews != null && cartItemViews.size() > 0)
		{
			if (isChecked)
			{
				cartItemIds = ids_all;
			}
			else
			{
				cartItemIds = "";
			}
		}
	}

	// 每个店铺的id——商品id
	private void setIdMap(boolean isChecked)
	{
		if (isChecked)
		{
			// A copy, so later check changes edit idsMap without touching idsMap_all.
			idsMap = new HashMap<String, String>(idsMap_all);
		}
		else
		{
			idsMap = new HashMap<String, String>();
		}
	}

	// 获取商家的id
	private String getSellerIds()
	{
		// Builds item ids grouped by seller rather than seller ids: each entry loses its trailing
		// comma and is followed by "#@@@#". Example: {"7":"12,15,","9":"20,"} gives
		// "12,15#@@@#20#@@@#", in HashMap key order.
		if (idsMap == null)
		{
			return "";
		}
		String ids = "";
		// 处理一下idsMap中的数据，用#@@@#作为分割符
		Set<String> keys = idsMap.keySet();
		for (String key : keys)
		{
			String str = idsMap.get(key);
			if (str.substring(str.length() - 1).equals(","))
			{
				ids += str.substring(0, str.length() - 1) + "#@@@#";
			}
			else
			{
				ids += str + "#@@@#";
			}
		}

		return ids;

	}

	// 购物车数据
	private void getCart(String apiKey, String msg)
	{
		// The text is passed to HttpResult; refetches after delete or update pass null, while the
		// first load and pull-to-refresh pass a label.
		HttpResult httpResult = new HttpResult(this, handler, msg);
		httpResult.getCart(apiKey);
	}

	// 修改购物车方法
	private void updateCart(String apiKey, String cartItemId, String quantity)
	{
		// The reply arrives in the handler as URL_UPDATE_CART.
		HttpResult httpResult = new HttpResult(this, handler, "编辑购物车中商品的数量 ");
		httpResult.updateCart(apiKey, cartItemId, quantity);
	}

	// 删除购物车项的方法
	private void deleteCart(String apiKey, String cartItemIds)
	{
		// The comma-separated selection is sent as is; the reply arrives as URL_DEL_CART.
		HttpResult httpResult = new HttpResult(this, handler, "删除购物车项");
		httpResult.deleteCart(apiKey, cartItemIds);
	}
}
