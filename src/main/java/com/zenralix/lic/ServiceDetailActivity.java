/*
 * Shows one service record fetched by its serial number from the "SN" extra and lets the user call
 * the contact, navigate to the address, or open an edit page. The fetch runs in onStart, so the
 * record is reloaded each time the activity becomes visible. The detail reply, the geocoding reply
 * and the call confirmation all arrive on one handler, split by msg.what. initDate fills the
 * views, stores the number in tel and adds thumbnails to toolbar_items, which onStart clears
 * first. The "FLAG" and "TYPE" extras decide whether the edit button shows and which publish page
 * it opens.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.bean.NearServerBySnBean;
import com.zenralix.entity.LocationEntity;
import com.zenralix.entity.NearServerBySnEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.SimUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

/**
 * 服务详情页
 *
 */
public class ServiceDetailActivity extends BaseActivity {

    @AbIocView(id = R.id.tv_title)
    private TextView tv_title;

    @AbIocView(id = R.id.tv_service_title)
    private TextView tv_service_title;

    @AbIocView(id = R.id.tv_date)
    private TextView tv_date;

    @AbIocView(id = R.id.tv_name)
    private TextView tv_name;

    @AbIocView(id = R.id.tv_addr_detail)
    private TextView tv_addr_detail;

    @AbIocView(id = R.id.tv_tel)
    private TextView tv_tel;

    @AbIocView(id = R.id.tv_describe)
    private TextView tv_describe;

    @AbIocView(id = R.id.toolbar_items)
    private LinearLayout toolbar_items;

    @AbIocView(click = "onClick", id = R.id.iv_back)
    private ImageView iv_back;

    @AbIocView(click = "onClick", id = R.id.iv_home)
    private ImageView iv_home;

    @AbIocView(click = "onClick", id = R.id.iv_tel)
    private ImageView iv_tel;

    @AbIocView(click = "onClick", id = R.id.iv_place)
    private ImageView iv_place;

    @AbIocView(click = "onClick", id = R.id.iv_attention)
    private ImageView iv_attention;

    // 页面来源标识
    private String flag = "";

    // 服务序列号
    private String sn = "";

    // 服务类别
    private String type = "";

    // 电话
    private String tel = "";

    // 地址
    private String address = "";

    // json-实体
    private NearServerBySnEntity nearServerBySnEntity = null;

    // 服务详情
    private NearServerBySnBean nearServerBySnBean = null;

    /**
     * Holds the most recent geocoding reply; it is read only inside the URL_GET_LATLNG case.
     */
    private LocationEntity locationEntity = null;

    /**
     * 接口及控件交互的handler
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Receives the HTTP replies and the call dialog's confirmation; HttpResult and DialogUtil
        // are both given this handler.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 根据服务序列号获取服务详情
                case HttpConstant.URL_GET_SERVICE_DETAIL:
                    // A null reply is ignored without a message; a reply marked unsuccessful shows
                    // the server's own message instead.
                    nearServerBySnEntity = (NearServerBySnEntity) msg.obj;
                    if (nearServerBySnEntity != null) {
                        if (nearServerBySnEntity.isSuccess()) {
                            nearServerBySnBean = nearServerBySnEntity.getAppNearServer();
                            if (nearServerBySnBean != null) {
                                initDate(nearServerBySnBean);
                            }
                        } else {
                            showToast(nearServerBySnEntity.getMsg());
                        }
                    }

                    break;

                // 地理编码
                case HttpConstant.URL_GET_LATLNG:
                    locationEntity = (LocationEntity) msg.obj;
                    if (locationEntity != null) {
                        // Status 0 is the only value taken as success; any other status, or a
                        // missing result or location, shows the same failure toast.
                        if (locationEntity.getStatus() == 0) {
                            LocationBean locationBean = locationEntity.getResult();
                            if (locationBean != null) {
                                LatLngBean latLngBean = locationBean.getLocation();
                                if (latLngBean != null) {
                                    // The navigation target pairs the address text the user saw
                                    // with the returned coordinates; the second field is left
                                    // empty.
                                    CityBean cityBean = new CityBean(address, "", latLngBean.getLng(), latLngBean.getLat());
                                    ViewUtil.launchNavigator(ServiceDetailActivity.this, cityBean);
                                } else {
                                    showToast("定位失败");
                                }
                            } else {
                                showToast("定位失败");
                            }
                        } else {
                            showToast("定位失败");
                        }
                    } else {
                        showToast("定位失败");
                    }

                    break;

                // 拨打电话
                case HttpConstant.DILOG_SURE:
                    // Dials whatever tel holds at confirmation time, which stays empty until a
                    // detail reply has been shown.
                    SimUtil.skipTel(ServiceDetailActivity.this, tel);
                    break;


                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().add(this);
        setContentView(R.layout.activity_service_detail);

        flag = getIntent().getStringExtra("FLAG");
        type = getIntent().getStringExtra("TYPE");
        sn = getIntent().getStringExtra("SN");

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the thumbnails from any earlier load so the refetch in onStart does not add them
        // twice.
        toolbar_items.removeAllViews();
        getNearServerBySn(sn);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_home:
                startActivity(HomeActivity.class);
                break;

            case R.id.iv_tel:
                // The dialog gets this activity's handler, and its confirm path reaches the
                // DILOG_SURE case, which places the call.
                DialogUtil.showDilogBytwoBtn(ServiceDetailActivity.this, "", handler, tel, "取消", "呼叫", false);
                break;
            case R.id.iv_place:
                // The address is read back from the displayed text and trimmed, so the geocode
                // query uses exactly what initDate showed.
                address = tv_addr_detail.getText().toString().trim();
                getLatLng(address);
                break;

            case R.id.iv_attention:

                // "RIM" opens RimInfoActivity. Otherwise TYPE "0" opens ServicePublishActivity and
                // any other TYPE opens OtherPublishActivity, each with TYPE "UPDATE" and the
                // loaded bean passed through a static field.
                if (flag.equals("RIM")) {
                    startActivity(RimInfoActivity.class);
                } else {
                    if (type.equals("0")) {
                        ServicePublishActivity.nearServerBySnBean = nearServerBySnBean;
                        startActivity(ServicePublishActivity.class, new String[]{"TYPE"}, new String[]{"UPDATE"});
                    } else {
                        OtherPublishActivity.nearServerBySnBean = nearServerBySnBean;
                        startActivity(OtherPublishActivity.class, new String[]{"TYPE"}, new String[]{"UPDATE"});
                    }
                }
                break;
        }
    }

    private void init() {
        // For "RIM" the edit button is hidden; for any other source it shows the update image.
        if (flag.equals("RIM")) {
            iv_attention.setVisibility(View.GONE);
        } else {
            iv_attention.setImageResource(R.drawable.update_btn);
        }
        tv_title.setText(getResources().getString(R.string.title_service_detail));
    }

    private void initDate(NearServerBySnBean nearServerBySnBean) {
        tv_service_title.setText(nearServerBySnBean.getTitle());
        tv_date.setText(nearServerBySnBean.getModifyDate());
        tv_name.setText(nearServerBySnBean.getLinkMan());
        tv_addr_detail.setText(nearServerBySnBean.getAddress());
        tv_tel.setText(nearServerBySnBean.getLinkNum());
        tv_describe.setText(nearServerBySnBean.getIntroduction());
        // Store the number separately for the call dialog and the DILOG_SURE message.
        tel = nearServerBySnBean.getLinkNum();

        // A null or empty image array adds no views, leaving the strip empty after the clear in
        // onStart.
        ImageEmbeddableBean[] images = nearServerBySnBean.getImages();

        if (images != null && images.length > 0) {
            for (ImageEmbeddableBean bean : images) {
                // Each thumbnail view is built with this activity's handler and appended in the
                // array's order.
                ImgDelView img = new ImgDelView(this, handler, bean.getThumbnail(), -1, false, true);
                View viewImg = img.getView();
                toolbar_items.addView(viewImg);
            }
        }

    }

    /**
     * 根据服务序列号获取服务详情
     *
     * @param sn 序列号
     */
    private void getNearServerBySn(String sn) {
        // The handler passed here is the one whose URL_GET_SERVICE_DETAIL case reads the result
        // and fills the page.
        HttpResult httpResult = new HttpResult(this, handler, "获取服务详情！");
        httpResult.getNearServerBySn(sn);
    }

    /**
     * 地址转换经纬度
     *
     * @param addr 地址
     */
    private void getLatLng(String addr) {
        // The geocoding result arrives on the same handler under URL_GET_LATLNG, which starts
        // navigation or shows a failure toast.
        HttpResult httpResult = new HttpResult(this, handler, "地址定位");
        httpResult.getLatLng(addr);
    }
}
