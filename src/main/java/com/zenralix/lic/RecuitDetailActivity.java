/*
 * Shows the details of one job posting, loaded by the serial number in the "SN" extra, and lets
 * the viewer call the contact, apply for the job, open navigation to the work address, or edit the
 * posting. Each request method builds an HttpResult with the shared handler. The handler's cases
 * then act on the replies by message code: the detail reply fills the views through initDate, the
 * apply reply is shown as a toast, and the geocoding reply starts navigation. Dialog confirmations
 * arrive on the same handler, so tel, address, apiKey and sn must be set before those dialogs or
 * requests run.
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
import com.zenralix.bean.JobBySnBean;
import com.zenralix.bean.LatLngBean;
import com.zenralix.bean.LocationBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.JobBySnEntity;
import com.zenralix.entity.LocationEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.SimUtil;
import com.zenralix.util.ViewUtil;
import com.zenralix.view.ImgDelView;

/** 招聘详情 */
public class RecuitDetailActivity extends BaseActivity {
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.tv_recuit_title)
	private TextView tv_recuit_title;
	@AbIocView(id = R.id.tv_recuit_date)
	private TextView tv_recuit_date;
	@AbIocView(id = R.id.tv_recuit_company)
	private TextView tv_recuit_company;
	@AbIocView(id = R.id.tv_recuit_pay)
	private TextView tv_recuit_pay;
	@AbIocView(id = R.id.tv_recuit_people_num)
	private TextView tv_recuit_people_num;
	@AbIocView(id = R.id.tv_recuit_work)
	private TextView tv_recuit_work;
	@AbIocView(id = R.id.tv_recuit_work_addr)
	private TextView tv_recuit_work_addr;
	@AbIocView(id = R.id.tv_recuit_education)
	private TextView tv_recuit_education;
	@AbIocView(id = R.id.tv_recuit_suffer)
	private TextView tv_recuit_suffer;
	@AbIocView(id = R.id.tv_recuit_describe)
	private TextView tv_recuit_describe;
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	@AbIocView(id = R.id.tv_linkman)
	private TextView tv_linkman;
	@AbIocView(click = "onClick", id = R.id.ll_tel)
	private LinearLayout ll_tel;
	@AbIocView(click = "onClick", id = R.id.ll_apply_for)
	private TextView ll_apply_for;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;
	@AbIocView(id = R.id.ll_foot)
	private LinearLayout ll_foot;
	/**
	 * "RIM" hides the attention button and keeps the footer; any other value turns that button
	 * into an update button and hides the footer.
	 */
	private String flag = "";
	private String sn = "";
	private String apiKey = "";
	/**
	 * Filled from the posting's link number in initDate and dialed only after the call dialog is
	 * confirmed.
	 */
	private String tel = "";
	/**
	 * Captured when the place button is clicked and reused when the geocoding reply arrives, as
	 * the label of the navigation target.
	 */
	private String address = "";
	private JobBySnEntity jobBySnEntity = null;
	private BaseEntity baseEntity = null;
	private JobBySnBean jobBySnBean = null;
	private LocationEntity locationEntity = null;// 定位

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case HttpConstant.URL_GET_JOB_DETAIL:// 获取招聘详情成功
				jobBySnEntity = (JobBySnEntity) message.obj;
				if (jobBySnEntity != null) {
					// Views are filled only when the reply succeeds and carries a job bean; a
					// failed reply shows the server's message instead.
					if (jobBySnEntity.isSuccess()) {
						jobBySnBean = jobBySnEntity.getAppJob();
						if (jobBySnBean != null) {
							initDate();
						}
					} else {
						showToast(jobBySnEntity.getMsg());
					}
				}
				break;
			case HttpConstant.URL_APPLY_JOB:// 申请职位结果
				baseEntity = (BaseEntity) message.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
				}
				break;
			case HttpConstant.URL_GET_LATLNG:// 地址定位结果
				locationEntity = (LocationEntity) message.obj;
				if (locationEntity != null) {
					// Status 0 counts as a successful geocode. A nonzero status, a missing result
					// or a missing location all give the same failure toast.
					if (locationEntity.getStatus() == 0) {
						LocationBean locationBean = locationEntity.getResult();
						if (locationBean != null) {
							LatLngBean latLngBean = locationBean.getLocation();
							if (latLngBean != null) {
								// Navigation uses the text address as the place name, with the
								// longitude and latitude from the geocoding reply.
								ViewUtil.launchNavigator(RecuitDetailActivity.this, new CityBean(address, "",
										latLngBean.getLng(), latLngBean.getLat()));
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
			case Constant.WHAT_CALL_TEL:// 确认呼叫
				SimUtil.skipTel(RecuitDetailActivity.this, tel);
				break;
			// The apply dialog in onClick passes no message code, unlike the call dialog; this
			// branch sends the application with the stored key and serial number.
			case HttpConstant.DILOG_SURE:// 确认申请职位
				applyJob(apiKey, sn);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_recruit_detail);
		flag = getIntent().getStringExtra("FLAG");
		sn = getIntent().getStringExtra("SN");
		// Falls back to "0" when no key has been stored.
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clearing the image strip first keeps thumbnails from piling up, because initDate appends
		// one view per image each time the details arrive.
		toolbar_items.removeAllViews();
		// Details are fetched on every start, so the page shows any changes made in
		// RecuitPublishActivity; the reply arrives in the handler as URL_GET_JOB_DETAIL.
		getJobBySn(apiKey, sn);
	}

	/**
	 * 按钮监听事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tel:
			// The phone number is the dialog text; confirming sends WHAT_CALL_TEL back to the
			// handler.
			DialogUtil.showDilogBytwoBtn(this, "", handler, tel, "取消", "呼叫", false,
					Constant.WHAT_CALL_TEL);// 打开拨号界面
			break;
		case R.id.ll_apply_for:// 申请职位
			DialogUtil.showDilogBytwoBtn(this, "", handler, getResources().getString(R.string.recuit_apply_for), "取消",
					"确定", false);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.iv_attention:
			if (flag.equals("RIM")) {// 编辑
				startActivity(RimInfoActivity.class);
			} else {// 更新自己发布的职位信息
				// Hands the loaded posting to the publish screen through a static field, then
				// opens that screen in UPDATE mode. The field stays null until the first detail
				// reply arrives.
				RecuitPublishActivity.jobBySnBean = jobBySnBean;
				startActivity(RecuitPublishActivity.class, new String[] { "TYPE" }, new String[] { "UPDATE" });
			}
			break;
		case R.id.iv_place:// 定位工作地址并导航
			// Geocodes the address text currently shown, which initDate set from the posting.
			address = tv_recuit_work_addr.getText().toString().trim();
			getLatLng(address);
			break;
		}
	}

	// 初始化页面
	private void init() {
		// Only the exact value "RIM" takes this branch; any other flag gets the update layout.
		if (flag.equals("RIM")) {// 编辑（我的个人中心）
			iv_attention.setVisibility(View.GONE);
		} else {// 更新（更新状态）
			iv_attention.setImageResource(R.drawable.update_btn);
			ll_foot.setVisibility(View.GONE);
		}
		tv_title.setText(getResources().getString(R.string.title_recuit_detail));
	}

	// 初始化数据
	private void initDate() {
		if (jobBySnBean != null) {
			tv_recuit_title.setText(jobBySnBean.getName());
			tv_recuit_date.setText(jobBySnBean.getModifyDate());
			tv_recuit_pay.setText(jobBySnBean.getResumeExpectedSalaryName());
			tv_recuit_company.setText(jobBySnBean.getCompanyName());
			// A workForm of "fullTime" shows 全职; any other value shows 兼职.
			tv_recuit_work.setText((jobBySnBean.getWorkForm().equals("fullTime")) ? "全职" : "兼职");
			tv_recuit_people_num.setText(jobBySnBean.getPeopleNumber());
			tv_recuit_work_addr.setText(jobBySnBean.getAddress());
			tv_recuit_education.setText(jobBySnBean.getResumeEducationName());
			tv_recuit_suffer.setText(jobBySnBean.getResumeWorkExperienceName());
			tv_recuit_describe.setText(jobBySnBean.getDes());
			tv_linkman.setText(jobBySnBean.getLinkMan());
			tel = jobBySnBean.getLinkNum();
			// When the viewer published the posting, the footer, the call button and the apply
			// button are all hidden, so nobody can call or apply to their own job.
			if (jobBySnBean.isPublishMember()) {// 是否是自己发布的职位
				ll_foot.setVisibility(View.GONE);
				ll_tel.setVisibility(View.GONE);
				ll_apply_for.setVisibility(View.GONE);
			}
			ImageEmbeddableBean[] images = jobBySnBean.getImages();
			if (images != null) {
				int length = images.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						ImageEmbeddableBean imageEmbeddableBean = images[i];
						// Each image's thumbnail becomes an ImgDelView sharing this handler, added
						// to the strip in array order.
						ImgDelView imgDelView = new ImgDelView(RecuitDetailActivity.this, handler,
								imageEmbeddableBean.getThumbnail(), -1, false, true);
						View view = imgDelView.getView();
						toolbar_items.addView(view);
					}
				}
			}
		}
	}

	/**
	 * 获取招聘详情
	 * 
	 * @param apiKey
	 * @param jobSn
	 */
	private void getJobBySn(String apiKey, String jobSn) {
		// The label is passed to HttpResult together with the handler that will receive the
		// URL_GET_JOB_DETAIL reply.
		HttpResult httpResult = new HttpResult(RecuitDetailActivity.this, handler, "获取招聘详情");
		httpResult.getJobBySn(apiKey, jobSn);
	}

	/**
	 * 申请职位
	 * 
	 * @param apiKey
	 * @param jobSn
	 */
	private void applyJob(String apiKey, String jobSn) {
		HttpResult httpResult = new HttpResult(RecuitDetailActivity.this, handler, "申请职位");
		httpResult.applyJob(apiKey, jobSn);
	}

	/**
	 * 地址定位
	 * 
	 * @param address
	 */
	private void getLatLng(String address) {
		HttpResult httpResult = new HttpResult(RecuitDetailActivity.this, handler, "地址定位");
		httpResult.getLatLng(address);
	}
}
