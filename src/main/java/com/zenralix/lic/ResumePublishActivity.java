/*
 * Lets a user create a new resume or edit an existing one. The TYPE intent extra picks the path:
 * "ADD" creates, and any other value edits. On start it requests the attribute lists from the
 * server and fills the form from the static resumeBySnBean when that is set. It also registers a
 * receiver for picked images and chosen map addresses. Server replies, date and list-dialog picks,
 * and image deletions all come back as messages on one Handler, which stores the chosen values in
 * fields that the finish button then validates, URL-encodes and sends. Image paths live in paths
 * and hashMap, and their views sit in toolbar_items after a fixed add-picture tile.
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
import android.util.Log;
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
import com.zenralix.bean.ImageEmbeddableBean;
import com.zenralix.bean.ResumeAttrBean;
import com.zenralix.bean.ResumeBySnBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.ResumeAttrEntity;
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
 * 功能描述: 个人简历发布或者编辑. 包括个人简历新增 编辑
 */
public class ResumePublishActivity extends BaseActivity {
	/**
	 * initDate reads this once and then sets it back to null, so it only prefills the first form
	 * created after it was set; when null the form starts empty apart from the saved name and
	 * phone.
	 */
	public static ResumeBySnBean resumeBySnBean = null;// 编辑时的简历数据
	/**
	 * Holds the TYPE extra; in onClick only "ADD" takes the create path and every other value
	 * takes the edit path, which also sends sn.
	 */
	private String type = "";
	private MyReceiver mMyReceiver;
	/**
	 * Paths or URLs of the images to send, in the order added; paths.size() is the count checked
	 * against the five-image limit when the add tile is tapped.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Maps each entry of paths to its view in toolbar_items, so DataUtil.removePath can find the
	 * view to drop when a WHAT_IMG_DEL message arrives.
	 */
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	/**
	 * Scratch image count, recomputed right before each limit check rather than kept in step with
	 * paths.
	 */
	private int img_num = 0;
	/**
	 * Read from preferences in onCreate with "0" as the default, and passed unchanged to both the
	 * create and update requests.
	 */
	private String apiKey = "";
	private String name = "";// 姓名
	/**
	 * "0" for male and "1" for female, matching the checkmarks set in onClick and initDate.
	 */
	private String genderEnum = "0";// 性别
	private String birth = "";// 出生年月
	private String resumeEducationId = "";// 最高学历id
	private String resumeWorkExperienceId = "";// 工作经验id
	private String linkNum = "";// 联系方式
	private String address = "";// 居住地址
	/**
	 * Kept as strings and sent as they stand; they stay "0.0" unless a map address arrives or an
	 * edited resume supplies coordinates.
	 */
	private String lat = "0.0";// 纬度
	private String lng = "0.0";// 经度

	private String workFormEnum = "0";// 工作形式 0表示全职，1表示兼职

	private String resumeExpectedSalaryId = "";// 期望工资id
	private String resumeJobId = "";// 期望职位id
	private String jobAreaName = "";// 求职区域
	private String evaluation = "";// 自我评价

	private String isPublish = "1";// 是否公开;1:简历公开; 0:简历不公开

	/**
	 * Holds the last attribute reply; the four arrays below are copied out of it in the
	 * URL_RESUME_ATTEIBUTE case.
	 */
	private ResumeAttrEntity resumeAttrEntity = null;
	private ResumeAttrBean[] appResumeAttrs = null;// 最高教育
	private ResumeAttrBean[] appResumeWorks = null;// 工作经验
	private ResumeAttrBean[] appSalaries = null;// 工资
	private ResumeAttrBean[] appResumeJobs = null;// 职位

	/**
	 * Display names for the four list dialogs, built from the matching arrays; each stays null
	 * until the attribute reply arrives, and also when the server sends that array empty.
	 */
	private String[] str_educations = null;
	private String[] str_suffers = null;
	private String[] str_pays = null;
	private String[] str_positions = null;

	/**
	 * Reverse lookups from a display name to its id as a string, used when a dialog pick comes
	 * back; if two entries share a name, only the later id is kept.
	 */
	private Map<String, String> map_educations = new HashMap<String, String>();
	private Map<String, String> map_suffers = new HashMap<String, String>();
	private Map<String, String> map_pays = new HashMap<String, String>();
	private Map<String, String> map_positions = new HashMap<String, String>();

	private BaseEntity baseEntity = null;
	/**
	 * Empty for a new resume; initDate sets it from resumeBySnBean, and only updateResume sends
	 * it.
	 */
	private String sn = "";// 编辑简历时需要

	/**
	 * Set by MyReceiver when an address arrives, and handed to MapActivity through its static city
	 * field before that screen opens.
	 */
	private CityBean cityBean = null;// 封装的选择地址信息
	/**
	 * Views are bound by the AbIocView annotations; those declared with click = "onClick" send
	 * taps to onClick below.
	 */
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;// toolbar_items

	@AbIocView(id = R.id.et_name)
	private EditText et_name;// 姓名
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;// 手机号码
	@AbIocView(id = R.id.et_addr)
	private EditText et_addr;// 现居住地址
	@AbIocView(id = R.id.et_area)
	private EditText et_area;// 求职区域
	@AbIocView(id = R.id.et_evaluate)
	private EditText et_evaluate;// 自我评价

	@AbIocView(id = R.id.iv_woman)
	private ImageView iv_woman;// 女
	@AbIocView(id = R.id.iv_man)
	private ImageView iv_man;// 男

	@AbIocView(id = R.id.iv_work_form1)
	private ImageView iv_work_form1;// 全职

	@AbIocView(id = R.id.iv_work_form2)
	private ImageView iv_work_form2;// 兼职

	@AbIocView(id = R.id.iv_ensure)
	private ImageView iv_ensure;// 公开
	@AbIocView(id = R.id.iv_cancel)
	private ImageView iv_cancel;// 不公开

	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;// 主页
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;// 返回
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;/* actionbar上的完成按钮 */

	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;// 地址图标

	@AbIocView(click = "onClick", id = R.id.ll_woman)
	private LinearLayout ll_woman;// 性别女
	@AbIocView(click = "onClick", id = R.id.ll_man)
	private LinearLayout ll_man;// 性别男

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;// 标题

	@AbIocView(click = "onClick", id = R.id.rl_birthday)
	private RelativeLayout rl_birthday;// 生日选择
	@AbIocView(id = R.id.tv_birthday)
	private TextView tv_birthday;// 生日

	@AbIocView(click = "onClick", id = R.id.ll_work_form1)
	private LinearLayout ll_work_form1;// 全职

	@AbIocView(click = "onClick", id = R.id.ll_work_form2)
	private LinearLayout ll_work_form2;// 兼职

	@AbIocView(click = "onClick", id = R.id.ll_cancel)
	private LinearLayout ll_cancel;// 不公开
	@AbIocView(click = "onClick", id = R.id.ll_ensure)
	private LinearLayout ll_ensure;// 公开

	@AbIocView(click = "onClick", id = R.id.rl_education)
	private RelativeLayout rl_education;// 最高学历
	@AbIocView(id = R.id.tv_education)
	private TextView tv_education;// 最高学历

	@AbIocView(click = "onClick", id = R.id.rl_suffer)
	private RelativeLayout rl_suffer;// 工作经验
	@AbIocView(id = R.id.tv_suffer)
	private TextView tv_suffer;// 工作经验

	@AbIocView(click = "onClick", id = R.id.rl_pay)
	private RelativeLayout rl_pay;// 期望工资
	@AbIocView(id = R.id.tv_pay)
	private TextView tv_pay;// 期望工资

	@AbIocView(click = "onClick", id = R.id.rl_position)
	private RelativeLayout rl_position;// 期望职位
	@AbIocView(id = R.id.tv_position)
	private TextView tv_position;// 期望职位

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConstant.URL_UPDATR_RESUME:
				// On a successful update the screen closes; on failure it stays open with the
				// server message shown, so the user can tap finish again.
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						finish();
					}
				}
				break;
			case Constant.WHAT_IMG_DEL:// 图片删除
				String path = (String) msg.obj;
				// Removes the path from paths, its entry from hashMap and its view from
				// toolbar_items, keeping the three in step.
				DataUtil.removePath(toolbar_items, hashMap, paths, path);
				break;
			case Constant.WHAT_BIRTHDAY:// 选择的生日日期
				birth = (String) msg.obj;
				tv_birthday.setText(birth);
				break;
			case HttpConstant.URL_RESUME_ATTEIBUTE:/* 获取简历属性的参数 */
				resumeAttrEntity = (ResumeAttrEntity) msg.obj;
				// Each array becomes a name array for its dialog plus a name-to-id map. A null or
				// empty array leaves that name array as it was, which is null on the first load.
				if (resumeAttrEntity != null && resumeAttrEntity.isSuccess()) {
					appResumeAttrs = resumeAttrEntity.getAppResumeAttrs();// 最高教育数组
					if (appResumeAttrs != null && appResumeAttrs.length > 0) {
						str_educations = new String[appResumeAttrs.length];
						for (int i = 0; i < appResumeAttrs.length; i++) {
							str_educations[i] = appResumeAttrs[i].getName();
							// The id is turned into a string with + "", so an id of 3 becomes "3",
							// ready to send as a form value.
							map_educations.put(appResumeAttrs[i].getName(),
									appResumeAttrs[i].getId() + "");
						}
					}

					appResumeWorks = resumeAttrEntity.getAppResumeWorks();// 工作经验数组
					if (appResumeWorks != null && appResumeWorks.length > 0) {
						str_suffers = new String[appResumeWorks.length];
						for (int i = 0; i < appResumeWorks.length; i++) {
							str_suffers[i] = appResumeWorks[i].getName();
							map_suffers.put(appResumeWorks[i].getName(),
									appResumeWorks[i].getId() + "");
						}
					}

					appSalaries = resumeAttrEntity.getAppSalaries();// 工资数组
					if (appSalaries != null && appSalaries.length > 0) {
						str_pays = new String[appSalaries.length];
						for (int i = 0; i < appSalaries.length; i++) {
							str_pays[i] = appSalaries[i].getName();
							map_pays.put(appSalaries[i].getName(),
									appSalaries[i].getId() + "");
						}
					}

					appResumeJobs = resumeAttrEntity.getAppResumeJobs();// 期望职位数组
					if (appResumeJobs != null && appResumeJobs.length > 0) {
						str_positions = new String[appResumeJobs.length];
						for (int i = 0; i < appResumeJobs.length; i++) {
							str_positions[i] = appResumeJobs[i].getName();
							map_positions.put(appResumeJobs[i].getName(),
									appResumeJobs[i].getId() + "");
						}
					}
				}
				break;
			case HttpConstant.DILOG_SURE:// 列表对话框选中的项
				String choice = (String) msg.obj;
				// arg1 carries the key passed to showListViewDialog in onClick (2 education, 3
				// experience, 4 salary, 5 position), so each pick updates only its own id and
				// label.
				int key = msg.arg1;
				switch (key) {
				case 2:/* 最高学历 */
					resumeEducationId = map_educations.get(choice);
					Log.i("TAG", resumeEducationId + "*************" + choice);
					tv_education.setText(choice);
					break;
				case 3:
					resumeWorkExperienceId = map_suffers.get(choice);
					tv_suffer.setText(choice);
					break;
				case 4:
					resumeExpectedSalaryId = map_pays.get(choice);
					tv_pay.setText(choice);
					break;
				case 5:
					resumeJobId = map_positions.get(choice);
					tv_position.setText(choice);
					break;
				default:
					break;
				}
				break;
			// Besides closing, a successful publish stores isPublishResume = true in preferences;
			// the update case above does not.
			case HttpConstant.URL_PUBLISH_RESUME:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						PreferencesUtil.addPreferences(ResumePublishActivity.this,
								"isPublishResume", true);
						finish();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object before the layout is set.
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_resume);
		type = getIntent().getStringExtra("TYPE");// 简历的操作类型（新增或者编辑）
		apiKey = PreferencesUtil
				.getPreferences(ResumePublishActivity.this, "apiKey", "0");
		// The attribute request only starts here, and its reply comes later through handler, so
		// the four dialogs have no names until it lands. init must run before initDate so that the
		// add tile is the first child of toolbar_items, which the counts in initImg and MyReceiver
		// assume.
		getResumeAttribute();
		init();
		initDate();
		// Registered last, after the views it writes to are bound and filled.
		registerMyReceiver();
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_place:/* 地址编辑 */
			// 选中一个地址作为简历的地址
			MapActivity.city = cityBean;
			startActivity(MapActivity.class, new String[] { "TYPE" },
					new String[] { "RESUME_PUBLISH" });
			break;
		case R.id.iv_back:/* 返回 */
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		// Each paired option sets its field and swaps the two check images, so exactly one of the
		// pair shows as checked.
		case R.id.ll_ensure:/* 公开 */
			isPublish = "1";
			iv_ensure.setImageResource(R.drawable.check);
			iv_cancel.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_cancel:/* 不公开 */
			isPublish = "0";
			iv_ensure.setImageResource(R.drawable.checknull);
			iv_cancel.setImageResource(R.drawable.check);
			break;
		case R.id.ll_man:/* 男 */
			genderEnum = "0";
			iv_man.setImageResource(R.drawable.check);
			iv_woman.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_woman:/* 女 */
			genderEnum = "1";
			iv_man.setImageResource(R.drawable.checknull);
			iv_woman.setImageResource(R.drawable.check);
			break;
		case R.id.rl_birthday:/* 选择出生日期 */
			// The picked date comes back as a WHAT_BIRTHDAY message, which sets birth and the
			// label.
			DialogUtil.getDate(ResumePublishActivity.this, handler,
					Constant.WHAT_BIRTHDAY);
			break;
		case R.id.ll_work_form1:/* 求职 全职 */
			workFormEnum = "0";
			iv_work_form1.setImageResource(R.drawable.check);
			iv_work_form2.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_work_form2:/* 求职 兼职 */
			workFormEnum = "1";
			iv_work_form1.setImageResource(R.drawable.checknull);
			iv_work_form2.setImageResource(R.drawable.check);
			break;
		case R.id.rl_education:/* 最高学历 */
			// The number passed last returns as msg.arg1 in the DILOG_SURE case and selects which
			// id and label to update.
			DialogUtil.showListViewDialog(ResumePublishActivity.this, handler,
					str_educations, 2);
			break;
		case R.id.rl_suffer:/* 工作经验 */
			DialogUtil.showListViewDialog(ResumePublishActivity.this, handler,
					str_suffers, 3);
			break;
		case R.id.rl_pay:/* 期望工资 */
			DialogUtil.showListViewDialog(ResumePublishActivity.this, handler,
					str_pays, 4);
			break;
		case R.id.rl_position:/* 期望职位 */
			DialogUtil.showListViewDialog(ResumePublishActivity.this, handler,
					str_positions, 5);
			break;
		// Finish button: it hides the keyboard, then validates and sends either a new resume or an
		// update.
		case R.id.iv_attention:
			// 收取键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			/********************
			 * 添加个人简历
			 * ********************/
			if (type.equals("ADD")) {
				// Text inputs are read fresh on every tap. birth and the four ids come only from
				// handler messages or from initDate.
				name = et_name.getText().toString();
				linkNum = et_tel.getText().toString();
				address = et_addr.getText().toString();
				jobAreaName = et_area.getText().toString();
				evaluation = et_evaluate.getText().toString();
				// Checks run in form order and stop at the first empty value, so each tap shows a
				// single toast; with a name typed but no birthday chosen, only the birth message
				// appears.
				if (StringUtil.isEmpty(name)) {
					showToast("姓名不能为空！请输入");
				} else if (StringUtil.isEmpty(birth)) {
					showToast("出生年份不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeEducationId)) {
					showToast("最高学历不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeWorkExperienceId)) {
					showToast("工作经验不能为空！请选择");
				} else if (StringUtil.isEmpty(address)) {
					showToast("居住地址不能为空！请输入");
				} else if (StringUtil.isEmpty(linkNum)) {
					showToast("联系电话不能为空！请输入");
				} else if (StringUtil.isEmpty(resumeExpectedSalaryId)) {
					showToast("期望薪资不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeJobId)) {
					showToast("期望职位不能为空！请选择");
				} else if (StringUtil.isEmpty(jobAreaName)) {
					showToast("求职区域不能为空！请输入");
				} else if (StringUtil.isEmpty(evaluation)) {
					showToast("自我评价不能为空！请输入");
				} else {
					try {
						// Free text and birth are URL-encoded as UTF-8 before sending, and ids,
						// enums, lat and lng are not; for example "a b" becomes "a+b". The encoded
						// text replaces the field value.
						name = URLEncoder.encode(name, "UTF-8");
						address = URLEncoder.encode(address, "UTF-8");
						birth = URLEncoder.encode(birth, "UTF-8");
						jobAreaName = URLEncoder.encode(jobAreaName, "UTF-8");
						evaluation = URLEncoder.encode(evaluation, "UTF-8");
						linkNum = URLEncoder.encode(linkNum, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Only the create path copies coordinates from cityBean here. The edit path
					// sends lat and lng as they stand, which MyReceiver and initDate set.
					if (cityBean != null) {
						lat = cityBean.getLattitude() + "";
						lng = cityBean.getLongitude() + "";
					}
					// Arguments are the encoded field values; the reply arrives on handler.
					addResume(paths, apiKey, name, genderEnum, birth,
							resumeEducationId, resumeWorkExperienceId, linkNum,
							address, lat, lng, workFormEnum,
							resumeExpectedSalaryId, resumeJobId, jobAreaName,
							evaluation, isPublish);
				}
			} else {
				/********************
				 * 编辑个人简历
				 * ********************/
				name = et_name.getText().toString();
				linkNum = et_tel.getText().toString();
				address = et_addr.getText().toString();
				jobAreaName = et_area.getText().toString();
				evaluation = et_evaluate.getText().toString();
				if (StringUtil.isEmpty(name)) {
					showToast("姓名不能为空！请输入");
				} else if (StringUtil.isEmpty(birth)) {
					showToast("出生年份不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeEducationId)) {
					showToast("最高学历不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeWorkExperienceId)) {
					showToast("工作经验不能为空！请选择");
				} else if (StringUtil.isEmpty(address)) {
					showToast("居住地址不能为空！请输入");
				} else if (StringUtil.isEmpty(linkNum)) {
					showToast("联系电话不能为空！请输入");
				} else if (StringUtil.isEmpty(resumeExpectedSalaryId)) {
					showToast("期望薪资不能为空！请选择");
				} else if (StringUtil.isEmpty(resumeJobId)) {
					showToast("期望职位不能为空！请选择");
				} else if (StringUtil.isEmpty(jobAreaName)) {
					showToast("求职区域不能为空！请输入");
				} else if (StringUtil.isEmpty(evaluation)) {
					showToast("自我评价不能为空！请输入");
				} else {
					try {
						name = URLEncoder.encode(name, "UTF-8");
						address = URLEncoder.encode(address, "UTF-8");
						birth = URLEncoder.encode(birth, "UTF-8");
						jobAreaName = URLEncoder.encode(jobAreaName, "UTF-8");
						evaluation = URLEncoder.encode(evaluation, "UTF-8");
						linkNum = URLEncoder.encode(linkNum, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Same values as the create path plus sn, which names the resume being
					// changed.
					updateResume(paths, apiKey, name, genderEnum, birth,
							resumeEducationId, resumeWorkExperienceId, linkNum,
							address, lat, lng, workFormEnum,
							resumeExpectedSalaryId, resumeJobId, jobAreaName,
							evaluation, isPublish, sn);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 功能描述:初始化页面控件
	 * 
	 */
	private void init() {
		// Sets the title and shows the finish image on the action-bar button.
		tv_title.setText(getResources()
				.getString(R.string.title_publish_resume));
		iv_attention.setImageResource(R.drawable.finish_btn);

		// Prefills name and phone from preferences; when editing, initDate runs next and
		// overwrites both with the resume's values.
		et_name.setText(PreferencesUtil.getPreferences(
				ResumePublishActivity.this, "name", ""));
		et_tel.setText(PreferencesUtil.getPreferences(
				ResumePublishActivity.this, "phone", ""));

		// The add tile is an ImgDelView built with no path and the photo_logo drawable; it is
		// never put into paths or hashMap.
		ImgDelView img = new ImgDelView(ResumePublishActivity.this, handler,
				null, R.drawable.photo_logo, false, false);
		View view = img.getView();
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The count comes from paths. With five images present the picker does not open;
				// otherwise UploadImgActivity gets the current count as IMG_NUM and TYPE "2".
				img_num = paths.size();
				if (img_num >= 5) {
					showToast("只能上传5张图片");
				} else {
					startActivity(UploadImgActivity.class, new String[] {
							"IMG_NUM", "TYPE" },
							new String[] { img_num + "", "2" });
				}
			}
		});
		// Added first, so it stays child 0 and later images follow it.
		toolbar_items.addView(view);
	}

	/**
	 * 功能描述:初始化页面数据
	 * 
	 */
	private void initDate() {// 初始化页面数据
		// Runs only when resumeBySnBean was set before launch; it copies each value into the
		// fields that onClick sends and shows it in the matching view.
		if (resumeBySnBean != null) {
			sn = resumeBySnBean.getResumeSn();
			name = resumeBySnBean.getName();
			// Any gender other than "male" is shown and sent as female ("1").
			if (resumeBySnBean.getGender().equals("male")) {
				genderEnum = "0";
				iv_man.setImageResource(R.drawable.check);
				iv_woman.setImageResource(R.drawable.checknull);
			} else {
				genderEnum = "1";
				iv_man.setImageResource(R.drawable.checknull);
				iv_woman.setImageResource(R.drawable.check);
			}
			birth = resumeBySnBean.getBirth();
			resumeEducationId = resumeBySnBean.getResumeEducationId();
			resumeWorkExperienceId = resumeBySnBean
					.getResumeWorkExperienceId();
			linkNum = resumeBySnBean.getLinkNum();
			address = resumeBySnBean.getAddress();
			// Coordinates are turned into strings so they go out in the same form as the "0.0"
			// defaults.
			lat = resumeBySnBean.getLat() + "";
			lng = resumeBySnBean.getLng() + "";
			// Any work form other than "fullTime" is treated as part-time ("1").
			if (resumeBySnBean.getWorkForm().equals("fullTime")) {
				workFormEnum = "0";
				iv_work_form1.setImageResource(R.drawable.check);
				iv_work_form2.setImageResource(R.drawable.checknull);
			} else {
				workFormEnum = "1";
				iv_work_form1.setImageResource(R.drawable.checknull);
				iv_work_form2.setImageResource(R.drawable.check);
			}
			resumeExpectedSalaryId = resumeBySnBean
					.getResumeExpectedSalaryId();
			resumeJobId = resumeBySnBean.getResumeJobId();
			jobAreaName = resumeBySnBean.getJobAreaName();
			evaluation = resumeBySnBean.getEvaluation();
			if (resumeBySnBean.getIsPublish()) {
				isPublish = "1";
				iv_ensure.setImageResource(R.drawable.check);
				iv_cancel.setImageResource(R.drawable.checknull);
			} else {
				isPublish = "0";
				iv_ensure.setImageResource(R.drawable.checknull);
				iv_cancel.setImageResource(R.drawable.check);
			}
			et_name.setText(name);
			tv_birthday.setText(birth);
			// The labels use the names from the bean while the ids go into the fields, so the form
			// shows correct text before the attribute reply arrives.
			tv_education.setText(resumeBySnBean.getResumeEducationName());
			tv_suffer.setText(resumeBySnBean.getResumeWorkExperienceName());
			
			et_addr.setText(address);
			et_tel.setText(linkNum);
			tv_pay.setText(resumeBySnBean.getResumeExpectedSalaryName());
			tv_position.setText(resumeBySnBean.getResumeJobName());
			et_area.setText(jobAreaName);

			et_evaluate.setText(evaluation);

			ImageEmbeddableBean[] images = resumeBySnBean.getImages();
			if (images != null && images.length > 0) {
				for (ImageEmbeddableBean imgEnbeddable : images) {
					// Each existing image gets a deletable view, and img.getUrl() serves as both
					// the hashMap key and the paths entry, so deleting it works the same as for a
					// newly picked image.
					ImgDelView img = new ImgDelView(ResumePublishActivity.this,
							handler, imgEnbeddable.getThumbnail(), -1,
							true, true);
					View view = img.getView();
					toolbar_items.addView(view);
					hashMap.put(img.getUrl(), view);
					paths.add(img.getUrl());
				}
			}
			// Cleared so that a later launch without a new bean starts as an empty form.
			resumeBySnBean = null;
		}
	}

	/**
	 * Adds one picked image after the add tile, and ignores an empty pic.
	 */
	private void initImg(String pic) {
		if (!StringUtil.isEmpty(pic)) {
			// 显示图片 限制图片数量
			img_num = toolbar_items.getChildCount() - 1;
			if (img_num >= 5) {
				showToast("只能上传5张图片");
			} else {
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(ResumePublishActivity.this, handler,pic,-1,true,true);
				View view = img.getView();
				toolbar_items.addView(view);
				// hashMap and paths are updated together so that a later delete can find this
				// view.
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}

	}

	/**
	 * 功能描述:点击任意处 软键盘自动隐藏
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {/* 点击任意处 软键盘自动隐藏 */
		// On a finger-down outside the focused input, as ViewUtil.isShouldHideInput decides, the
		// soft keyboard is hidden and normal dispatch then continues.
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Events the window does not consume fall through to the activity's own onTouchEvent.
		return onTouchEvent(ev);
	}

	/**
	 * 功能描述:广播接收器
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One action carries two payloads. An ADDR extra means a map address was chosen and
			// updates cityBean, lat, lng and the address text; otherwise PATH and the dataList
			// extra carry picked images.
			if ("active_resume".equals(intent.getAction())) {
				String result = intent.getStringExtra("PATH");
				CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
				if (addr != null) {
					cityBean = addr;
					lat = cityBean.getLattitude() + "";
					lng = cityBean.getLongitude() + "";
					et_addr.setText(cityBean.getAddrStr());
				} else {
					if (!StringUtil.isEmpty(result)) {
						initImg(result);
					}
					Bundle bundle = intent.getExtras();
					// num is the child count after any PATH image, add tile included, so 6 - num
					// is the room left for five images. With the tile and two images, num is 3 and
					// only the first three entries of dataList are offered; initImg rechecks the
					// limit for each one.
					int num = toolbar_items.getChildCount();
					@SuppressWarnings("unchecked")
					ArrayList<String> tDataList = (ArrayList<String>) bundle
							.getSerializable("dataList");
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

	/**
	 * 功能描述:注册广播接收器
	 * 
	 */
	public void registerMyReceiver() {
		// The receiver is an inner class, so it writes straight to this activity's fields and
		// views.
		mMyReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Priority only changes the delivery order of ordered broadcasts.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction("active_resume");
		//只接收本应用的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED exists only from API 33, hence the version check; older
			// versions use the overload without flags.
			registerReceiver(mMyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, intentFilter);
		}
	}

	/**
	 * 功能描述:销毁的时 候 注销广播接收器
	 * 
	 */
	@Override
	public void onDestroy() {
		// Pairs with registerMyReceiver in onCreate; the receiver holds references to this
		// activity's views.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	/**
	 * 功能描述:发布个人简历具体实现
	 * 
	 * @param paths
	 * @param apiKey
	 * @param name
	 * @param genderEnum
	 * @param birth
	 * @param resumeEducationId
	 * @param resumeWorkExperienceId
	 * @param linkNum
	 * @param address
	 * @param lat
	 * @param lng
	 * @param workFormEnum
	 * @param resumeExpectedSalaryId
	 * @param resumeJobId
	 * @param jobAreaName
	 * @param evaluation
	 * @param isPublish
	 */
	private void addResume(List<String> paths, String apiKey, String name,
			String genderEnum, String birth, String resumeEducationId,
			String resumeWorkExperienceId, String linkNum, String address,
			String lat, String lng, String workFormEnum,
			String resumeExpectedSalaryId, String resumeJobId,
			String jobAreaName, String evaluation, String isPublish) {
		// Builds an HttpResult tied to this activity and handler, so the reply is processed in
		// handleMessage; the last argument is a fixed label passed along with the request.
		HttpResult httpResult = new HttpResult(ResumePublishActivity.this,
				handler, null);
		httpResult.addResume(paths, apiKey, name, genderEnum, birth,
				resumeEducationId, resumeWorkExperienceId, linkNum, address,
				lat, lng, workFormEnum, resumeExpectedSalaryId, resumeJobId,
				jobAreaName, evaluation, isPublish,
				"发布个人简历");
	}

	/**
	 * 功能描述:从服务器获取能用的属性
	 *
	 */
	private void getResumeAttribute() {
		HttpResult httpResult = new HttpResult(ResumePublishActivity.this,
				handler, null);
		// The parsed reply comes back on handler, where the URL_RESUME_ATTEIBUTE case fills the
		// dialog name arrays and the name-to-id maps.
		httpResult.getResumeAttribute();
	}

	/**
	 * 功能描述:简历的编辑
	 * 
	 * @param paths
	 * @param apiKey
	 * @param name
	 * @param genderEnum
	 * @param birth
	 * @param resumeEducationId
	 * @param resumeWorkExperienceId
	 * @param linkNum
	 * @param address
	 * @param lat
	 * @param lng
	 * @param workFormEnum
	 * @param resumeExpectedSalaryId
	 * @param resumeJobId
	 * @param jobAreaName
	 * @param evaluation
	 * @param isPublish
	 * @param sn
	 */
	private void updateResume(List<String> paths, String apiKey, String name,
			String genderEnum, String birth, String resumeEducationId,
			String resumeWorkExperienceId, String linkNum, String address,
			String lat, String lng, String workFormEnum,
			String resumeExpectedSalaryId, String resumeJobId,
			String jobAreaName, String evaluation, String isPublish, String sn) {
		// Same as addResume except for the HttpResult method called and the extra sn argument.
		HttpResult httpResult = new HttpResult(ResumePublishActivity.this,
				handler, null);
		httpResult.updateResume(paths, apiKey, name, genderEnum, birth,
				resumeEducationId, resumeWorkExperienceId, linkNum, address,
				lat, lng, workFormEnum, resumeExpectedSalaryId, resumeJobId,
				jobAreaName, evaluation, isPublish, sn,
				"修改我的简历");
	}
}
