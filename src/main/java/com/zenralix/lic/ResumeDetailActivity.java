/*
 * Shows the details of one resume, with its photos, and lets the user call, navigate or open
 * related screens. onCreate reads FLAG, SN and the stored apiKey. onStart then clears the photo
 * strip and asks for the resume again each time the screen becomes visible. Replies reach a single
 * Handler, which calls initDate to fill the views, keep the contact number and add the thumbnails.
 * The address button geocodes the address on screen and starts navigation. The phone button opens
 * a confirm dialog whose confirm message, sent back to the same handler, dials the number.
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
import com.zenralix.bean.ResumeBySnBean;
import com.zenralix.entity.LocationEntity;
import com.zenralix.entity.ResumeBySnEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.SimUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

/**
 * Shows one resume, loaded by number when FLAG is "RIM" or "MYRECEIVE" and otherwise as the user's
 * own resume through apiKey.
 */
public class ResumeDetailActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick") // 首页
	private ImageView iv_home;

	@AbIocView(id = R.id.iv_attention, click = "onClick") // 关注
	private ImageView iv_attention;

	/*------------个人基本信息----------*/
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items; // 图片
	@AbIocView(id = R.id.tv_name) // 姓名
	private TextView tv_name;
	@AbIocView(id = R.id.iv_sex_logo) // 性别logo
	private ImageView iv_sex_logo;
	@AbIocView(id = R.id.tv_sex) // 性别
	private TextView tv_sex;
	@AbIocView(id = R.id.tv_date) // 更新日期
	private TextView tv_date;
	@AbIocView(id = R.id.tv_birthday) // 生日
	private TextView tv_birthday;
	@AbIocView(id = R.id.tv_education) // 学历
	private TextView tv_education;
	@AbIocView(id = R.id.tv_suffer) // 工作年限
	private TextView tv_suffer;
	@AbIocView(id = R.id.tv_addr_detail) // 地址
	private TextView tv_addr_detail;
	@AbIocView(id = R.id.iv_tel, click = "onClick") // 拨打电话
	private ImageView iv_tel;
	@AbIocView(id = R.id.iv_place, click = "onClick") // 导航
	private ImageView iv_place;
	@AbIocView(id = R.id.tv_tel) // 电话
	private TextView tv_tel;
	@AbIocView(id = R.id.tv_work) // 工作形式
	private TextView tv_work;
	@AbIocView(id = R.id.tv_pay) // 期望薪资
	private TextView tv_pay;
	@AbIocView(id = R.id.tv_positions) // 工作职位
	private TextView tv_positions;
	@AbIocView(id = R.id.tv_area) // 工作区域
	private TextView tv_area;
	@AbIocView(id = R.id.tv_evaluate) // 自我评价
	private TextView tv_evaluate;

	/**
	 * Read from the FLAG extra. It chooses the request in onStart and how the attention button
	 * looks in init and acts in onClick. "MY" is the only value that keeps that button visible.
	 */
	private String flag = "";
	private String sn = "";
	private String tel = ""; // 手机号;
	/**
	 * Falls back to "0" when nothing is stored, and is used only when flag is neither RIM nor
	 * MYRECEIVE.
	 */
	private String apiKey = "";
	private String address = "";

	/**
	 * Both keep the latest reply. The bean is also used by the call dialog and handed to the edit
	 * screen, and stays null until a successful load.
	 */
	private ResumeBySnEntity resumeBySnEntity = null;
	private ResumeBySnBean resumeBySnBean = null;

	private LocationEntity locationEntity = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cases URL_GET_RESUME_DETAIL (lookup by number) and URL_GET_MY_RESUME (own resume) are handled the same way. Only a
			// successful reply with a non-null resume fills the views.
			switch (msg.what) {
			case HttpConstant.URL_GET_RESUME_DETAIL: {// 编号查询简历
				resumeBySnEntity = (ResumeBySnEntity) msg.obj;
				if (resumeBySnEntity != null) {
					if (resumeBySnEntity.isSuccess()) {
						resumeBySnBean = resumeBySnEntity.getAppResume();
						if (resumeBySnBean != null) {
							initDate();
						}
					} else {
						showToast(resumeBySnEntity.getMsg());
					}
				}
			}
				break;
			case HttpConstant.URL_GET_MY_RESUME: {// 个人中获取简历
				resumeBySnEntity = (ResumeBySnEntity) msg.obj;
				if (resumeBySnEntity != null) {
					if (resumeBySnEntity.isSuccess()) {
						resumeBySnBean = resumeBySnEntity.getAppResume();
						if (resumeBySnBean != null) {
							initDate();
						}
					} else {
						showToast(resumeBySnEntity.getMsg());
					}
				}
			}
				break;
			case HttpConstant.URL_GET_LATLNG: {// 地址定位

				locationEntity = (LocationEntity) msg.obj;
				if (locationEntity != null) {
					// Status 0 is the only success. Any other status, a missing result or a
					// missing location all give the same 定位失败 toast.
					if (locationEntity.getStatus() == 0) {
						LocationBean bean = locationEntity.getResult();
						if (bean != null) {
							LatLngBean latlng = bean.getLocation();
							if (latlng != null) {
								// Longitude is passed before latitude, together with the address
								// kept from the tap.
								CityBean item = new CityBean(address, "",
										latlng.getLng(), latlng.getLat());
								ViewUtil.launchNavigator(ResumeDetailActivity.this, item);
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

			}
				break;
			// The call dialog is given this handler. Case DILOG_SURE dials tel, which stays empty until
			// initDate has copied the link number from a loaded resume.
			case HttpConstant.DILOG_SURE:// 拔打电话
				SimUtil.skipTel(ResumeDetailActivity.this, tel);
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
		setContentView(R.layout.activity_resume_detail);
		flag = getIntent().getStringExtra("FLAG");
		sn = getIntent().getStringExtra("SN");
		apiKey = PreferencesUtil.getPreferences(this,
				"apiKey", "0");
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initDate appends thumbnails, so the strip is emptied first. Without this, each return to
		// the screen would add the photos again.
		toolbar_items.removeAllViews();
		if (flag.equals("RIM") || flag.equals("MYRECEIVE")) {
			getResumeBySn(sn);
		} else {
			getResume(apiKey);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_place: //导航
			// The address is taken from the text on screen and kept in a field so that handler
			// case URL_GET_LATLNG can label the navigation target with it.
			address = tv_addr_detail.getText().toString().trim();
			getLatLng(address);
			break;
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_home: // 首页
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_tel: // 拨打电话
			// Does nothing until a resume has loaded. The dialog shows the contact number with 取消
			// and 呼叫, and confirming sends DILOG_SURE to the handler.
			if (resumeBySnBean != null) {
				DialogUtil.showDilogBytwoBtn(this, "", handler,
						resumeBySnBean.getLinkNum(), "取消", "呼叫", false);
			}
			break;
		case R.id.iv_attention: // 关注
			if (flag.equals("RIM")) {
				startActivity(RimInfoActivity.class);
			} else {
				// The bean goes to the edit screen through a static field before it starts in
				// UPDATE mode. It is null if no resume has loaded yet.
				ResumePublishActivity.resumeBySnBean = resumeBySnBean;
				startActivity(ResumePublishActivity.class, new String[] {"TYPE"}, 
						new String[] { "UPDATE" });
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		// RIM and any unknown flag hide the button. "MY" shows it with the update image.
		if (flag.equals("RIM")) {
			iv_attention.setVisibility(View.GONE);
		} else if (flag.equals("MY")) {
			iv_attention.setImageResource(R.drawable.update_btn);
		} else {
			iv_attention.setVisibility(View.GONE);
		}
		tv_title.setText(getResources().getString(R.string.title_resume_detail));
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (resumeBySnBean != null) {
			tv_name.setText(resumeBySnBean.getName());

			// Any gender value other than "male" is shown as female.
			if (resumeBySnBean.getGender().equals("male")) {
				iv_sex_logo.setImageResource(R.drawable.pal_man_logo);
				tv_sex.setText("男");
			} else {
				iv_sex_logo.setImageResource(R.drawable.pal_woman_logo);
				tv_sex.setText("女");
			}

			tv_date.setText(resumeBySnBean.getModifyDate());
			tv_birthday.setText(resumeBySnBean.getBirth());
			tv_education.setText(resumeBySnBean.getResumeEducationName());
			tv_suffer.setText(resumeBySnBean.getResumeWorkExperienceName());
			tv_addr_detail.setText(resumeBySnBean.getAddress());
			tv_tel.setText(resumeBySnBean.getLinkNum());
			// Only "fullTime" is shown as 全职. Every other value reads 兼职.
			tv_work.setText(resumeBySnBean.getWorkForm().equals("fullTime") ? "全职"
					: "兼职");
			tv_pay.setText(resumeBySnBean.getResumeExpectedSalaryName());
			tv_positions.setText(resumeBySnBean.getResumeJobName());
			tv_area.setText(resumeBySnBean.getJobAreaName());
			tv_evaluate.setText(resumeBySnBean.getEvaluation());
			// Kept so the DILOG_SURE case can dial without reading it from the view.
			tel = resumeBySnBean.getLinkNum();

			ImageEmbeddableBean[] images = resumeBySnBean.getImages();
			if (null != images && images.length > 0) {
				for (ImageEmbeddableBean bean : images) {
					// Each thumbnail becomes an ImgDelView with the arguments -1, false and true
					// passed as given, and is added in array order.
					ImgDelView imgView = new ImgDelView(ResumeDetailActivity.this,
								handler, bean.getThumbnail(), -1, false, true);
					View view = imgView.getView();
					toolbar_items.addView(view);
				}
			}
		}
	}

	/*
	 * 通过简历编号查询简历
	 */
	private void getResumeBySn(String sn) {
		HttpResult httpResult = new HttpResult(this, handler, "获取简历详情！");
		// null is passed as the second argument, and the reply comes back as
		// URL_GET_RESUME_DETAIL.
		httpResult.getResumeBySn(sn, null);
	}

	/*
	 * 获取我的简历
	 */
	private void getResume(String apiKey) {
		HttpResult httpResult = new HttpResult(this, handler, "获取我的简历！");
		// The reply comes back as URL_GET_MY_RESUME, which the handler treats the same as a lookup
		// by number.
		httpResult.getResume(apiKey);
	}

	/**
	 * 根据地址信息获取定位标注信息
	 * 
	 * @param addr
	 */
	private void getLatLng (String addr) {
		HttpResult result = new HttpResult(this, handler, "地址定位");
		// The result arrives as URL_GET_LATLNG, where the kept address is paired with the returned
		// coordinates.
		result.getLatLng(addr);
	}
}
