/*
 * Adds a new delivery address or edits an existing one, chosen by the TYPE extra: "ADD" adds, and
 * any other value edits the static receiverListBean, which the caller must set first. Province and
 * city spinners are filled by area-list requests whose replies share one handler case. parentId
 * tells them apart: it stays "0" for the first province request and becomes the chosen province's
 * id afterwards. Selecting a city sets areaId. The save button validates the form and sends either
 * an add or an update request, closing the page when the server reports success.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.AreaListByIdBean;
import com.zenralix.bean.ReceiverListBean;
import com.zenralix.entity.AreaListByIdEntity;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;

/**
 * 地址编辑页面
 *
 */
public class AddressEditActvity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;

	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;

	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;

	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;

	@AbIocView(click = "onClick", id = R.id.add_address_layout_is_default)
	private LinearLayout add_address_layout_is_default;

	@AbIocView(id = R.id.checkbox_default)
	private ImageView checkbox_default;

	@AbIocView(id = R.id.et_name)
	private EditText et_name;

	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;

	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;

	@AbIocView(id = R.id.sp_province)
	private Spinner sp_province;

	@AbIocView(id = R.id.sp_city)
	private Spinner sp_city;

	private String type = "";

	/**
	 * The address being edited. It is read only in edit mode, where init and the save button
	 * assume it is set.
	 */
	public static ReceiverListBean receiverListBean = null;

	private BaseEntity baseEntity = null;

	private String apiKey = "";

	private String consignee = "";

	private String phone = "";

	private String areaId = "";

	private String address = "";

	/**
	 * Sent to the server as "0" or "1"; isdefault holds the same state as a boolean for the
	 * checkbox image.
	 */
	private String isDefault = "0";

	/**
	 * Parent id of the next area request. "0" asks for provinces; once a province is picked it
	 * holds that province's id, so every later URL_GET_AREA reply is read as a city list.
	 */
	private String parentId = "0";

	private AreaListByIdEntity provinceEntity;

	private AreaListByIdEntity cityEntity;

	/**
	 * In edit mode this holds a name taken from the saved address path. It is matched against the
	 * reply lists to preselect the spinner.
	 */
	private String province = "";

	private String city = "";

	/**
	 * Holds whichever area list arrived last, province or city.
	 */
	private AreaListByIdBean[] areaListByIdBeans = null;

	private boolean isdefault = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_ADD_ADDR: // 添加收货地址
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess())
						finish();
				}
				break;
			// Update replies are handled like add replies: toast the message and close only on
			// success.
			case HttpConstant.URL_UPDATE_ADDR: // 修改收货地址
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess())
						finish();
				}
				break;

			case HttpConstant.URL_GET_AREA: // 获取地区列表
				if ("0".equals(parentId)) { // 省列表
					provinceEntity = (AreaListByIdEntity) msg.obj;
					if (provinceEntity != null && provinceEntity.isSuccess()) {
						// Defaults to the first row; if a name appears twice, the later index
						// wins. Example: with saved province "B" and a list A, B, C, the loop
						// leaves 1.
						int selectProvinceNum = 0;
						areaListByIdBeans = provinceEntity.getList();
						String[] area = null;
						if (areaListByIdBeans != null
								&& areaListByIdBeans.length > 0) {
							area = new String[provinceEntity.getList().length];
							for (int i = 0; i < provinceEntity.getList().length; i++) {
								String pv = provinceEntity.getList()[i]
										.getName();
								if (pv.equals(province)) {
									selectProvinceNum = i;
								}
								area[i] = pv;
							}
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								AddressEditActvity.this,
								R.layout.item_spinner_left, area);
						sp_province.setAdapter(adapter);
						// The spinner reports its selection to this listener, which then requests
						// the cities of the chosen province. It is set before the UPDATE
						// preselection, which reports its selection at once.
						sp_province
								.setOnItemSelectedListener(onProvinceItemSelected);
						// In add mode no selection is forced, but the spinner's initial item 0
						// still reaches the listener, so the first province's cities are loaded.
						if (type.equals("UPDATE")) {
							sp_province.setSelection(selectProvinceNum, true);
						}
					}
				} else { // 市列表
					// City replies reach this branch whenever parentId is not "0", including after
					// the user switches province.
					int selectCityNum = 0;

					cityEntity = (AreaListByIdEntity) msg.obj;
					if (cityEntity != null && cityEntity.isSuccess()) {
						areaListByIdBeans = cityEntity.getList();
						String[] area = null;
						if (areaListByIdBeans != null
								&& areaListByIdBeans.length > 0) {
							area = new String[cityEntity.getList().length];
							for (int i = 0; i < cityEntity.getList().length; i++) {
								String pv = cityEntity.getList()[i].getName();
								if (pv.equals(city)) {
									selectCityNum = i;
								}
								area[i] = pv;
							}
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								AddressEditActvity.this,
								R.layout.item_spinner_left, area);
						sp_city.setAdapter(adapter);
						if (type.equals("UPDATE")) {
							sp_city.setSelection(selectCityNum, true);
						}
						// This listener only updates areaId and starts no further request.
						sp_city.setOnItemSelectedListener(onCityItemSelected);
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener onProvinceItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ViewUtil.colseKeyboard(AddressEditActvity.this);

			// Moving parentId away from "0" is what routes the coming reply into the city branch.
			// Example: choosing row 3 requests the children of that row's areaId.
			parentId = provinceEntity.getList()[position].getAreaId()
					.toString();

			getAreaListById(parentId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			ViewUtil.colseKeyboard(AddressEditActvity.this);
		}
	};

	private AdapterView.OnItemSelectedListener onCityItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ViewUtil.colseKeyboard(AddressEditActvity.this);

			// areaId is the value sent on save. In edit mode it starts as the saved area and is
			// replaced whenever a city is selected.
			areaId = cityEntity.getList()[position].getAreaId().toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			ViewUtil.colseKeyboard(AddressEditActvity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_edit_addr);
		type = getIntent().getStringExtra("TYPE");

		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");

		getAreaListById(parentId);

		init();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_layout_is_default:
			// Each tap flips both the boolean and the "0"/"1" string, and swaps the checkbox image
			// to match.
			if (isdefault == true) {
				isDefault = "0";
				checkbox_default.setImageResource(R.drawable.checkbox_selector);
				isdefault = false;
			} else {
				isDefault = "1";
				checkbox_default.setImageResource(R.drawable.cb_pressed);
				isdefault = true;
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			// Fields are trimmed before checking. The checks run in order and stop at the first
			// failure: name, phone present, phone format, then address.
			consignee = et_name.getText().toString().trim();
			phone = et_tel.getText().toString().trim();
			address = et_addr.getText().toString().trim();
			if (StringUtil.isEmpty(consignee)) {
				showToast("收货人不能为空！");
				return;
			}
			if (StringUtil.isEmpty(phone)) {
				showToast("电话不能为空！");
				return;
			}
			// A number passes if it matches either the mobile check or the landline check.
			if (!StringUtil.isMobileNum(phone) && !StringUtil.isPhone(phone)) {
				showToast("电话格式错误！");
				return;
			}

			if (StringUtil.isEmpty(address)) {
				showToast("地址不能为空！");
				return;
			}

			if (type.equals("ADD")) { // 添加
				addReceiver(apiKey, consignee, phone, areaId, address, isDefault);
			} else { // 修改
				// The receiver id is sent as its decimal string; the same areaId and isDefault
				// values are sent in both modes.
				updateReceiver(apiKey, receiverListBean.getReceiverId() + "",
						consignee, phone, areaId, address, isDefault);
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		tv_title.setText(getResources().getString(R.string.addr_title));
		if (type.equals("ADD")) {
			iv_attention.setImageResource(R.drawable.finish_btn);
		} else {
			iv_attention.setImageResource(R.drawable.update_btn);

			et_name.setText(receiverListBean.getConsignee());
			et_tel.setText(receiverListBean.getPhone());
			// The area comes from the spinners, so the address field holds the street only.
			et_addr.setText(receiverListBean.getAddress());
			// The string and the checkbox image are derived from the saved flag, so saving without
			// touching the checkbox keeps the flag.
			isdefault = receiverListBean.getIsDefault();
			isDefault = isdefault ? "1" : "0";
			if (isdefault == true) {
				checkbox_default.setImageResource(R.drawable.cb_pressed);
			} else {
				checkbox_default.setImageResource(R.drawable.checkbox_selector);
			}
			areaId = receiverListBean.getAreaId() + "";

			// 地区路径格式为“省,市”
			String[] cityName = receiverListBean.getTreePathName().split(",");

			// Example: a path "A,B" gives province "A" and city "B". The path must have at least
			// two comma-separated parts.
			province = cityName[0];
			city = cityName[1];
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the soft keyboard is hidden when ViewUtil judges that the touch should
		// dismiss it; the press is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other events go to the window first and fall back to onTouchEvent when nothing consumed
		// them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 获取地区列表
	 * 
	 * @param parentId
	 *            上级地区ID
	 */
	private void getAreaListById(String parentId) {
		// No label is passed, unlike the add and update calls. The URL_GET_AREA case reads
		// parentId when the reply arrives to decide between province and city.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.getAreaListById(parentId);
	}

	/**
	 * 添加收货地址
	 * 
	 * @param apiKey
	 *            用户Key
	 * @param phone
	 *            电话
	 * @param consignee
	 *            收货人
	 * @param areaId
	 *            地区ID
	 * @param address
	 *            详细地址
	 * @param isDefault
	 *            是否默认地址，0：否，1：是
	 */
	private void addReceiver(String apiKey, String consignee, String phone,
			String areaId, String address, String isDefault) {
		// The reply is handled by the URL_ADD_ADDR case.
		HttpResult httpResult = new HttpResult(this, handler, "添加地址");
		httpResult.addReceiver(apiKey, consignee, phone, areaId, address,
				isDefault);
	}

	/**
	 * 编辑收货地址
	 * 
	 * @param apiKey
	 *            用户Key
	 * @param receiverId
	 *            收货地址ID
	 * @param phone
	 *            电话
	 * @param consignee
	 *            收货人
	 * @param areaId
	 *            地区ID
	 * @param address
	 *            详细地址
	 * @param isDefault
	 *            是否默认地址，0：否，1：是
	 */
	private void updateReceiver(String apiKey, String receiverId,
			String consignee, String phone, String areaId, String address,
			String isDefault) {
		// The reply is handled by the URL_UPDATE_ADDR case.
		HttpResult httpResult = new HttpResult(this, handler, "修改地址");
		httpResult.updateReceiver(apiKey, receiverId, consignee, phone, areaId,
				address, isDefault);
	}
}
