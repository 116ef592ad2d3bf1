/*
 * Collects a merchant's name, licence number, phone, category, address, description, map location
 * and up to five photos, then submits them through HttpResult for a logged-in member. onCreate
 * requests the category list and registers a receiver for "active_merchant" broadcasts, which
 * bring either a picked address with coordinates or image paths. Network replies, category
 * choices, image deletions and dialog confirmations all come back through one Handler keyed on
 * msg.what. The finish button validates the fields in order, URL-encodes the text and sends it.
 * The reply appears in a one-button dialog, and confirming it after success opens MyFirmActivity.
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
import com.zenralix.bean.OperateCategoryBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.OperateCategoryEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DataUtil;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类用来提交商户入驻的基本信息
 */
public class MerchantPublishActivity extends BaseActivity {

    @AbIocView(click = "onClick", id = R.id.iv_attention)
    private ImageView iv_attention;
    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;
    @AbIocView(click = "onClick", id = R.id.iv_back)
    private ImageView iv_back;
    @AbIocView(click = "onClick", id = R.id.iv_home)
    private ImageView iv_home;

    @AbIocView(id = R.id.et_merchant_name)
    private EditText et_merchant_name;
    @AbIocView(id = R.id.et_business_license)
    private EditText et_business_license;
    @AbIocView(id = R.id.et_merchant_tel)
    private EditText et_merchant_tel;

    @AbIocView(click = "onClick", id = R.id.rl_merchant_catgory)
    private RelativeLayout rl_merchant_catgory;
    @AbIocView(id = R.id.tv_merchant_catgory)
    private TextView tv_merchant_catgory;

    @AbIocView(id = R.id.et_addr)
    private EditText et_addr;
    @AbIocView(id = R.id.et_describe)
    private EditText et_describe;

    // 底部工具条
    @AbIocView(id = R.id.toolbar_items)
    private LinearLayout toolbar_items;

    @AbIocView(click = "onClick", id = R.id.iv_place)
    private ImageView iv_place;

    // 上传的图片
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Maps each added image path to its view in toolbar_items so a delete message can remove both,
     * while paths keeps the upload order. A repeated path overwrites its map entry but is appended
     * to paths again.
     */
    private HashMap<String, View> hashMap = new HashMap<String, View>();
    /**
     * Recomputed before each use: from paths when the add tile is tapped, and from the toolbar
     * child count in initImg.
     */
    private int img_num = 0;

    private MyReceiver mMyReceiver;

    private OperateCategoryEntity operateCategoryEntity = null;

    /**
     * Maps category names to ids, filled from the category reply. The dialog returns a name, so
     * two categories with the same name resolve to the later id.
     */
    private Map<String, Long> map = new HashMap<String, Long>();
    /**
     * Names shown in the category dialog; stays null until a non-empty category list arrives.
     */
    private String[] operateCategorys = null;

    /**
     * Member key, reread from preferences in every onStart so a login made on another screen is
     * picked up on return.
     */
    private String apiKey = "";

    private String name = "";
    private String businessLicence = "";
    private String mobileNum = "";
    private String operateCategoryId = "";
    private String address = "";
    private String introduction = "";
    /**
     * Coordinates are sent as text and stay "0.0" unless an address broadcast arrived before
     * submitting.
     */
    private String lat = "0.0";
    private String lng = "0.0";

    private BaseEntity baseEntity = null;
    /**
     * Result of the last submission; it is read when the result dialog is confirmed to decide
     * whether to leave the screen.
     */
    private boolean isSuccess = false;
    /**
     * Address picked on the map screen, which is also handed back to MapActivity as its starting
     * city.
     */
    private CityBean cityBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_publish_merchant);
        // The category reply arrives later through the handler, so the category dialog gets a null
        // list if it is opened before then.
        getOperateCategory();
        init();
        // 注册自定义广播
        registerMyReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiKey = PreferencesUtil.getPreferences(
                MerchantPublishActivity.this, "apiKey", "");
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_place:
                // MapActivity.city is a static field set before launch; the picked address comes
                // back as an ADDR broadcast.
                MapActivity.city = cityBean;
                startActivity(MapActivity.class, new String[]{"TYPE"},
                        new String[]{"MERCHANT_PUBLISH"});
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_home:
                startActivity(HomeActivity.class);
                break;
            case R.id.rl_merchant_catgory:
                DialogUtil.showListViewDialog(MerchantPublishActivity.this,
                        handler, operateCategorys, 0); // 选择经营类目
                break;
            case R.id.iv_attention:
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view holds focus, so it is checked before asking
                // for its window token.
                if (this.getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Submitting needs a logged-in member. Without one the user is sent to
                // LoginActivity and no fields are read.
                if (!BaseApplication.is_login) {
                    showToast("请先登录！");
                    startActivity(LoginActivity.class);
                    return;
                }
                name = et_merchant_name.getText().toString().trim();
                businessLicence = et_business_license.getText().toString()
                        .trim();
                mobileNum = et_merchant_tel.getText().toString().trim();
                address = et_addr.getText().toString().trim();
                introduction = et_describe.getText().toString().trim();

                // Coordinates are refreshed only when an address was picked; otherwise the default
                // or earlier values are sent.
                if (cityBean != null) {
                    lat = cityBean.getLattitude() + "";
                    lng = cityBean.getLongitude() + "";
                }

                // Checks stop at the first failure, in the order name, licence, address, phone
                // presence, phone format, introduction. The category is not checked, so
                // operateCategoryId can be sent empty.
                if (StringUtil.isEmpty(name)) {
                    showToast("商家名称不能为空！");
                    return;
                }
                if (StringUtil.isEmpty(businessLicence)) {
                    showToast("营业执照不能为空!");
                    return;
                }
                if (StringUtil.isEmpty(address)) {
                    showToast("所在地址不能为空!");
                    return;
                }
                if (StringUtil.isEmpty(mobileNum)) {
                    showToast("手机号不能为空!");
                    return;
                }
                if (!StringUtil.isMobileNum(mobileNum)) {
                    showToast("手机号格式错误!");
                    return;
                }
                if (StringUtil.isEmpty(introduction)) {
                    showToast("商家介绍不能为空!");
                    return;
                }
                // Four text fields are URL-encoded as UTF-8. The phone, category id and
                // coordinates are sent as they are. Encoding overwrites the fields, so every press
                // first rereads them from the inputs.
                try {
                    name = URLEncoder.encode(name, "UTF-8");
                    businessLicence = URLEncoder.encode(businessLicence,
                            "UTF-8");
                    address = URLEncoder.encode(address, "UTF-8");
                    introduction = URLEncoder.encode(introduction, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                helpRegisterSeller(paths, apiKey, name, businessLicence,
                        mobileNum, operateCategoryId, address, introduction,
                        lat, lng);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted when the result dialog is confirmed. Only a successful submission opens
                // MyFirmActivity and closes this screen; a failure leaves the form in place for
                // correction.
                case Constant.WHAT_ASSIST_MERCHANT:
                    if (isSuccess) {
                        startActivity(MyFirmActivity.class);
                        finish();
                    }
                    break;
                // On success the isRefesh preference is also set. Either way the server message
                // appears in a dialog that posts WHAT_ASSIST_MERCHANT back here, while a null
                // entity shows nothing.
                case HttpConstant.URL_HELP_SELLER:
                    baseEntity = (BaseEntity) msg.obj;
                    if (baseEntity != null) {
                        if (baseEntity.isSuccess()) {
                            isSuccess = true;
                            PreferencesUtil.addPreferences(MerchantPublishActivity.this, "isRefesh", true); // 成功标记
                        } else {
                            isSuccess = false;
                        }
                        DialogUtil.showDilogByOneBtn(
                                MerchantPublishActivity.this, handler,
                                baseEntity.getMsg(), "确定",
                                Constant.WHAT_ASSIST_MERCHANT);
                    }
                    break;
                // A delete message carries the image path; DataUtil.removePath receives the
                // toolbar, the path-to-view map and the path list.
                case Constant.WHAT_IMG_DEL:

                    String path = (String) msg.obj;
                    DataUtil.removePath(toolbar_items, hashMap, paths, path);
                    break;
                case HttpConstant.DILOG_SURE:
                    String operateCategory = (String) msg.obj;
                    tv_merchant_catgory.setText(operateCategory);
                    // Looks up the chosen name's id and turns it into text, so a name missing from
                    // the map yields the string "null".
                    operateCategoryId = map.get(operateCategory) + "";
                    break;
                // Builds the dialog names and the name-to-id map in one pass; a failed or empty
                // reply leaves both unchanged.
                case HttpConstant.URL_OPERATE_CATEGORY:
                    operateCategoryEntity = (OperateCategoryEntity) msg.obj;
                    if (operateCategoryEntity != null) {
                        if (operateCategoryEntity.isSuccess()) {
                            OperateCategoryBean[] operateCategoryBeans = operateCategoryEntity.getOperateCategories();
                            if (operateCategoryBeans != null
                                    && operateCategoryBeans.length > 0) {
                                operateCategorys = new String[operateCategoryBeans.length];
                                for (int i = 0; i < operateCategoryBeans.length; i++) {
                                    operateCategorys[i] = operateCategoryBeans[i]
                                            .getName();
                                    map.put(operateCategoryBeans[i].getName(),
                                            operateCategoryBeans[i].getId());
                                }
                            }
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 初始化方法
     */
    private void init() {
        tv_title.setText(getResources()
                .getString(R.string.gain_merchant_info));
        iv_attention.setImageResource(R.drawable.finish_btn);
        // This add-photo tile, built from photo_logo with no path, is the first child of
        // toolbar_items, and initImg subtracts it when counting images.
        ImgDelView imgDelView = new ImgDelView(MerchantPublishActivity.this,
                handler, null, R.drawable.photo_logo, false, false);
        View view = imgDelView.getView();
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Allows up to five images: with five paths the tap only shows a toast. Otherwise
                // the upload screen gets the current count and TYPE 6.
                img_num = paths.size();
                if (img_num >= 5) {
                    showToast("只能上传5张图片");
                } else {
                    startActivity(UploadImgActivity.class, new String[]{
                            "IMG_NUM", "TYPE"}, new String[]{img_num + "", "6"});
                }
            }
        });
        toolbar_items.addView(view);
    }

    /**
     * 上传图片
     */
    private void initImg(String pic) {
        if (!StringUtil.isEmpty(pic)) {
            // Counts images as children minus the add tile. For example, the tile plus five images
            // gives 6 - 1 = 5, so the new one is refused. An accepted image is added to the
            // toolbar, the map and the list together.
            img_num = toolbar_items.getChildCount() - 1;
            if (img_num >= 5) {
                showToast("只能上传5张图片");
            } else {
                toolbar_items.setGravity(Gravity.LEFT);
                ImgDelView imgDelView = new ImgDelView(
                        MerchantPublishActivity.this, handler, pic, -1, true,
                        true);
                View view = imgDelView.getView();
                toolbar_items.addView(view);
                hashMap.put(pic, view);
                paths.add(pic);
            }
        }
    }

    /**
     * 自动隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when ViewUtil.isShouldHideInput approves the
        // focused view and touch, then normal dispatch runs. Other actions go to the window first
        // and fall back to onTouchEvent if the window does not consume them.
        boolean dispatchTouchEvent = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
        return dispatchTouchEvent;
    }

    /**
     * 注册自定义广播
     */
    public void registerMyReceiver() {
        mMyReceiver = new MyReceiver();
        IntentFilter mFilter = new IntentFilter();
        // Uses a custom action at high priority. On API 33 and later, RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        mFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mFilter.addAction("active_merchant");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMyReceiver, mFilter);
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast carries either an address or images. An ADDR extra sets cityBean and
            // fills the address field; otherwise the single PATH and then the dataList paths are
            // added.
            if ("active_merchant".equals(intent.getAction())) {

                String result = intent.getStringExtra("PATH");
                CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
                if (addr != null) {
                    cityBean = addr;
                    et_addr.setText(cityBean.getAddrStr());
                } else {
                    if (!StringUtil.isEmpty(result)) {
                        initImg(result);
                    }
                    Bundle bundle = intent.getExtras();
                    // num is read after the single PATH is added, and i < 6 - num bounds how many
                    // list items are tried. For example, the tile plus two images gives num 3, so
                    // at most three more are tried, and initImg still applies the five-image cap
                    // to each.
                    int num = toolbar_items.getChildCount();
                    @SuppressWarnings("unchecked")
                    ArrayList<String> tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
                    if (tDataList != null) {
                        for (int i = 0; i < tDataList.size(); i++) {
                            if (i < 6 - num)
                                initImg(tDataList.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, because it updates this activity's views
     * and must not outlive it.
     */
    @Override
    public void onDestroy() {
        // unregisterReceiver注销
        unregisterReceiver(mMyReceiver);
        super.onDestroy();
    }

    /**
     * 协助商家入驻
     *
     * @param imagePaths         图片格式文件
     * @param apiKey             会员标识
     * @param name               商家名称
     * @param businessLicence    营业执照
     * @param mobileNum          手机号
     * @param operateCategoryId  运营类目
     * @param address            地址
     * @param introduction       介绍
     * @param lat                纬度
     * @param lng                经度
     */
    private void helpRegisterSeller(List<String> imagePaths, String apiKey,
                                    String name, String businessLicence, String mobileNum,
                                    String operateCategoryId, String address, String introduction,
                                    String lat, String lng) {
        // The reply returns to the handler as URL_HELP_SELLER; the image path list is passed along
        // with the encoded fields.
        HttpResult httpResult = new HttpResult(this, handler, null);
        httpResult.helpRegisterSeller(imagePaths, apiKey, name, businessLicence, mobileNum, operateCategoryId, address, introduction, lat, lng, "协助商家入驻！");
    }

    private void getOperateCategory() {
        // The reply returns as URL_OPERATE_CATEGORY and fills the category names and ids.
        HttpResult httpResult = new HttpResult(this, handler, null);
        httpResult.getOperateCategory();
    }
}
