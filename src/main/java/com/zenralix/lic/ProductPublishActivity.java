/*
 * Collects the details of a new auction, for either a single product or a seller, and submits them
 * with up to five chosen images. The date pickers report back through the handler, which checks
 * the start and end dates against each other and against the current time before showing them.
 * Images, the map-picked address and the chosen firm all arrive as broadcasts on one action. The
 * inner receiver handles them; it is registered in onCreate and unregistered in onDestroy. The
 * next-step button validates and URL-encodes the form and submits it through HttpResult, and the
 * handler turns the server's reply into either the deposit screen or a toast.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.entity.BeanEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DataUtil;
import com.zenralix.util.DateUtil;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ProductPublishActivity extends BaseActivity{
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	@AbIocView(id = R.id.iv_home,click="onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_back,click="onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.tv_product_name)
	private TextView tv_product_name;
	@AbIocView(id = R.id.et_product_name)
	private EditText et_product_name;
	@AbIocView(id = R.id.et_start_price)
	private EditText et_start_price;
	@AbIocView(id = R.id.tv_start_date,click="onClick")
	private TextView tv_start_date;
	@AbIocView(id = R.id.tv_end_date,click="onClick")
	private TextView tv_end_date;
	@AbIocView(id = R.id.iv_place,click="onClick")
	private ImageView iv_place;
	@AbIocView(id = R.id.tv_product_describe)
	private TextView tv_product_describe;
	@AbIocView(id = R.id.et_product_describe)
	private EditText et_product_describe;
	@AbIocView(id = R.id.iv_next_step,click="onClick")
	private ImageView iv_next_step;
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_descrip)
	private TextView tv_descrip;
	@AbIocView(id = R.id.iv_img)
	private ImageView iv_img;
	@AbIocView(id = R.id.ll_firm)
	private LinearLayout ll_firm;
	@AbIocView(id = R.id.rl_add_firms,click="onClick")
	private RelativeLayout rl_add_firm;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * the activity exists.
	 */
	private MyReceiver mMyReceiver;
	
	/**
	 * Paths of the images added so far, in display order. It is kept in step with hashMap, which
	 * maps each path to its thumbnail view so that a delete can remove both.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	
	
	private int img_num = 0;
	private String type = "";
	private boolean isShow = false;
	
	/**
	 * The text fields are overwritten with URL-encoded copies on each submit. lat and lng keep
	 * their 0.0 defaults unless a map location has been received into cityBean.
	 */
	private String apiKey = "", name = "", price = "", startDate = "", endDate = "", sellerId = "", address = "",
			introduction = "",start = "", end = "", lat = "0.0", lng = "0.0";
	private CityBean cityBean = null;
	private BeanEntity beanEntity = null;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A thumbnail's delete sends its path here, and DataUtil.removePath gets the toolbar,
			// the view map and the path list together.
			case Constant.WHAT_IMG_DEL:
				String path = (String) msg.obj;
				DataUtil.removePath(toolbar_items, hashMap, paths, path);
				break;
			// A null entity is ignored. On success the deposit is rounded to two decimals half-up,
			// so 12.345 becomes 12.35, and the message's HTML is reduced to plain text. The
			// deposit screen then replaces this one.
			case HttpConstant.URL_AUCTION_PRODUCT:
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					if (beanEntity.isSuccess()) {
						startActivity(DealCashDepositActivity.class, new String[] { "DEPOSIT", "SN","MSG" },
								new String[] { beanEntity.getDeposit().setScale(2, BigDecimal.ROUND_HALF_UP).toString(), beanEntity.getSn(),
										Html.fromHtml(beanEntity.getMsg()).toString() });
						finish();
					} else {
						showToast(beanEntity.getMsg());
					}
				}
				break;
			// Same handling as the product reply, for a seller auction.
			case HttpConstant.URL_AUCTION_SELLER:
				beanEntity = (BeanEntity) msg.obj;
				if (beanEntity != null) {
					if (beanEntity.isSuccess()) {
						startActivity(DealCashDepositActivity.class, new String[] { "DEPOSIT", "SN","MSG" },
								new String[] { beanEntity.getDeposit().setScale(2, BigDecimal.ROUND_HALF_UP).toString(), beanEntity.getSn(),
										Html.fromHtml(beanEntity.getMsg()).toString()});
						finish();
					} else {
						showToast(beanEntity.getMsg());
					}
				}
				break;
			// The picked start is stored before it is checked, so a refused value still stays in
			// start and is what the end-date checks compare against; only an accepted value
			// reaches the label. It is refused when it equals end, when getDays is zero and end
			// falls before it, when getDays is negative, or when getDays exceeds 90.
			case Constant.WHAT_CLAO_DATE :
				start = (String) msg.obj;
				if(StringUtil.isEquals(start, end)){
					showToast("起拍时间不能等于截止时间！");
				}else if(DateUtil.getDays(end,start) == 0 && DateUtil.isDateBefore(end, start)){
					showToast("起拍时间不能大于截止时间！");
				}else if(DateUtil.getDays(end,start) < 0){
					showToast("起拍时间不能大于截止时间！");
				}else if(DateUtil.getDays(end,start) > 90){
					showToast("起拍时间不能小于截止时间的3个月！");
				}else{
					tv_start_date.setText(start);
				}
				break;
			// End is first compared with the current time formatted by dateToStrMM, then with
			// start under the same day-difference rules as the start picker. Like start, the field
			// keeps a refused value.
			case Constant.WHAT_END_DATE :
				end = (String) msg.obj;
				if(DateUtil.isDateBefore(end, DateUtil.dateToStrMM(new Date()))){
					showToast("截止时间不能小于当前时间！");
				}else if(StringUtil.isEquals(DateUtil.dateToStrMM(new Date()), end)){
					showToast("截止时间不能等于当前时间！");
				}else if(StringUtil.isEquals(start, end)){
					showToast("截止时间不能等于起拍时间！");
				}else if(DateUtil.getDays(end,start) == 0 && DateUtil.isDateBefore(end, start)){
					showToast("截止时间不能小于起拍时间！");
				}else if(DateUtil.getDays(end,start) < 0){
					showToast("截止时间不能小于起拍时间！");
				}else if(DateUtil.getDays(end,start) > 90){
					showToast("截止时间不能大于起拍时间的3个月！");
				}else{
					tv_end_date.setText(end);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_product_publish);
		// The TYPE extra is required because init and the next-step handler call equals on it.
		// PRODUCT selects the product layout and submit call; any other value selects the seller
		// ones.
		type = getIntent().getStringExtra("TYPE");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		init();
		registerMyReceiver();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_date:
			// Both pickers post to the same handler, and the message code decides which validation
			// branch runs.
			DialogUtil.getDates(this, handler, Constant.WHAT_CLAO_DATE);
			break;
		case R.id.tv_end_date:
			DialogUtil.getDates(this, handler, Constant.WHAT_END_DATE);
			break;
		case R.id.iv_place:
			// The map screen reads the current location from a static field. The receiver accepts
			// a chosen location as an ADDR extra.
			MapActivity.city = this.cityBean;
			startActivity(MapActivity.class,new String[]{"TYPE"},new String[]{"AUCTION_PUBLISH"});
			break;
		case R.id.rl_add_firms:
			startActivity(AddFirmActivity.class);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		// Fields are read fresh on each tap and checked in form order, so only the first empty one
		// is reported. Price is sent as typed and is never URL-encoded.
		case R.id.iv_next_step:
			name = et_product_name.getText().toString();
			price = et_start_price.getText().toString();
			startDate = tv_start_date.getText().toString();
			endDate = tv_end_date.getText().toString();
			address = et_addr.getText().toString();
			introduction = et_product_describe.getText().toString();
			
			if (StringUtil.isEmpty(name)) {
				showToast("拍卖名称不能为空！");
			} else if (StringUtil.isEmpty(price)) {
				showToast("起拍价不能为空！");
			} else if (StringUtil.isEmpty(startDate)) {
				showToast("起拍时间不能为空！");
			} else if (StringUtil.isEmpty(endDate)) {
				showToast("结束时间不能为空！");
			} else if (StringUtil.isEmpty(address)) {
				showToast("拍卖地址不能为空！请输入");
			} else if (StringUtil.isEmpty(introduction)) {
				showToast("拍卖描述不能为空！");
			} else {
				// UTF-8 is always supported in Java, so the catch should not run. If it did, the
				// fields already encoded would stay encoded and the rest would stay raw.
				try {
					name = URLEncoder.encode(name,"UTF-8");
					startDate = URLEncoder.encode(startDate,"UTF-8");
					endDate = URLEncoder.encode(endDate,"UTF-8");
					address = URLEncoder.encode(address,"UTF-8");
					introduction = URLEncoder.encode(introduction,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Without a received map location, the default 0.0 coordinates are sent.
				if (cityBean != null) {
					lat = cityBean.getLattitude()+"";
					lng = cityBean.getLongitude()+"";
				}
				if (type.equals("PRODUCT")) {
					addAuctionByProduct(paths, apiKey, name, price, startDate, endDate, address, lat, lng, introduction);
				} else {
					// sellerId stays empty unless an ADD_FIRM broadcast has arrived.
					addAuctionBySeller(paths, apiKey, name, price, startDate, endDate, sellerId, address, lat, lng, introduction);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void init(){
		tv_title.setText(getResources().getString(R.string.auction_publish_title));
		iv_attention.setVisibility(View.GONE);
		// The product variant hides the firm picker and relabels the name and description fields.
		// The seller variant shows the picker, and shows the firm card only when isShow is set.
		if (type.equals("PRODUCT")) {
			rl_add_firm.setVisibility(View.GONE);
			tv_product_name.setText(R.string.auction_product_name);
			tv_product_describe.setText(R.string.auction_product_describe);
		} else {
			rl_add_firm.setVisibility(View.VISIBLE);
			if(isShow){
				ll_firm.setVisibility(View.VISIBLE);
			}else{
				ll_firm.setVisibility(View.GONE);
			}
		}
		// The add-photo tile is added as the first child of toolbar_items, which is why initImg
		// subtracts one from the child count.
		ImgDelView img = new ImgDelView(ProductPublishActivity.this, handler, null, R.drawable.photo_logo, false, false);
		View view = img.getView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts from paths, so with five images the upload screen is refused. IMG_NUM
				// tells that screen how many slots are already used.
				img_num = paths.size();
				if (img_num >= 5) {
					showToast("只能上传5张图片");
				} else {
					startActivity(UploadImgActivity.class, new String[] { "IMG_NUM", "TYPE" }, new String[] { img_num + "", "8" });
				}
			}
		});
		toolbar_items.addView(view);
	}
	
	//初始化图片
	private void initImg(String pic) {
		if (!StringUtil.isEmpty(pic)) {
			// With the tile as first child, four children mean three images and the new one is
			// accepted; six children mean five images and the path is refused.
			img_num = toolbar_items.getChildCount() - 1;
			if (img_num >= 5) {
				showToast("只能上传5张图片");
			} else {
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(ProductPublishActivity.this,handler, pic, -1, true, true);
				View view = img.getView();
				toolbar_items.addView(view);
				// The path is the key for later deletion. Adding the same path twice would replace
				// its map entry but add a second list item.
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean status = false;
		// On a press where ViewUtil.isShouldHideInput reports true, the soft keyboard is hidden,
		// and the event then takes the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtil.isShouldHideInput(v, ev)) {
				// 获取InputMethodManager，隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent, the same order the
		// default dispatch uses.
		if (getWindow().superDispatchTouchEvent(ev)) {
			status = true;
		} else {
			status = onTouchEvent(ev);
		}
		return status;
	}

	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it; older versions use the plain overload.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_auction_product");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One action carries three payloads, told apart in this order: an ADDR location, then
			// a FLAG of ADD_FIRM with the firm's details, and otherwise image paths.
			if ("active_auction_product".equals(intent.getAction())) {
				CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
				if(addr != null){
					cityBean = addr;
					et_addr.setText(cityBean.getAddrStr());
				}else {
					String flag = intent.getStringExtra("FLAG");
					if(!StringUtil.isEmpty(flag) && flag.equals("ADD_FIRM")){
						// The firm id is kept for the seller submit. The image, name and
						// description only fill the firm card.
						sellerId = intent.getStringExtra("ID");
						String image = intent.getStringExtra("IMAGE");
						String name = intent.getStringExtra("NAME");
						String introduction = intent.getStringExtra("DESCRIBE");
						ll_firm.setVisibility(View.VISIBLE);
						ImageLoaderUtil.display(context, image, iv_img);
						tv_name.setText(name);
						tv_descrip.setText(introduction);
					}else{
						String result = intent.getStringExtra("PATH");
						if (!StringUtil.isEmpty(result)) {
							initImg(result);
						}
						Bundle bundle = intent.getExtras();
						// Counted after the PATH image is added. With the tile and one image (num
						// 2), at most the first four list entries are tried, and initImg still
						// refuses any beyond five images.
						int num = toolbar_items.getChildCount();
						ArrayList<String> tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
						if (tDataList != null) {
							for (int i = 0; i < tDataList.size(); i++) {
								if (i < 6 - num) {
									initImg(tDataList.get(i));
								}
							}
						}
					}
				}
			} 
		}
	}
	
	private void addAuctionBySeller(List<String> imagePaths, String apiKey, String name, String price, String startDate, String endDate, String sellerId,String address, String lat, String lng, String introduction){
		HttpResult httpResult = new HttpResult(this, handler, null);
		// The activity's handler is passed along, and its URL_AUCTION_SELLER case expects a
		// BeanEntity reply. sellerId goes after lng in this call, a different position from this
		// method's own parameters.
		httpResult.addAuctionBySeller(imagePaths, apiKey, name, price, startDate, endDate, address, lat, lng, sellerId,introduction,"发布企业拍卖");
	}
	
	private void addAuctionByProduct(List<String> imagePaths, String apiKey, String name, String price, String startDate, String endDate, String address, String lat, String lng, String introduction){
		HttpResult httpResult = new HttpResult(this, handler, null);
		// Same as the seller call but without a seller id. The handler's URL_AUCTION_PRODUCT case
		// expects the reply.
		httpResult.addAuctionByProduct(imagePaths, apiKey, name, price, startDate, endDate, address, lat, lng, introduction,"发布商品拍卖");
	}
}
