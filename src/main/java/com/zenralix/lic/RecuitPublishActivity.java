/*
 * Runs the screen for publishing a new job post or editing an existing one. onCreate reads the
 * TYPE extra, loads apiKey, asks HttpResult for the education, experience and salary lists, builds
 * the photo tile and prefills the form from the static jobBySnBean when set. The single Handler is
 * the hub: it receives the attribute lists, the picker choices from DialogUtil, image deletions
 * and the publish or update replies. MyReceiver brings back a picked map address or uploaded image
 * paths. The finish button validates and encodes the form, then calls addJob or updateJob.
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
import com.zenralix.bean.JobBySnBean;
import com.zenralix.bean.ResumeAttrBean;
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

public class RecuitPublishActivity extends BaseActivity
{
	@AbIocView(id = R.id.et_position)
	private EditText et_position;
	@AbIocView(id = R.id.et_company)
	private EditText et_company;
	@AbIocView(click = "onClick", id = R.id.ll_work_form1)
	private LinearLayout ll_work_form1;
	@AbIocView(click = "onClick", id = R.id.ll_work_form2)
	private LinearLayout ll_work_form2;
	@AbIocView(click = "onClick", id = R.id.rl_people_num)
	private RelativeLayout rl_people_num;
	
	@AbIocView(id = R.id.et_work_addr)
	private EditText et_work_addr;
	@AbIocView(click = "onClick", id = R.id.iv_place)
	private ImageView iv_place;
	
	@AbIocView(click = "onClick", id = R.id.rl_education)
	private RelativeLayout rl_education;
	@AbIocView(click = "onClick", id = R.id.rl_suffer)
	private RelativeLayout rl_suffer;
	@AbIocView(click = "onClick", id = R.id.rl_pay)
	private RelativeLayout rl_pay;
	
	@AbIocView(id = R.id.et_describe)
	private EditText et_describe;
	@AbIocView(id = R.id.et_linkman)
	private EditText et_linkman;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;
	
	private MyReceiver mMyReceiver;
	
	/**
	 * Image paths or URLs to send with the post, kept in step with hashMap (path to its view in
	 * toolbar_items) so a deletion can remove both; the add buttons cap the count at 5.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	
	/**
	 * From the TYPE extra: "ADD" creates a post, and any other value sends an update.
	 */
	private String type = "";
	/**
	 * Image count taken at the last check, passed to UploadImgActivity as IMG_NUM.
	 */
	private int img_num = 0;
	/**
	 * Falls back to "0" when no apiKey preference is stored.
	 */
	private String apiKey = "";
	
	private String name = "";
	private String companyName = "";
	/**
	 * "0" marks the first work-form option and "1" the second; initDate maps a loaded "fullTime"
	 * to "0" and everything else to "1".
	 */
	private String workFormEnum = "0";
	private String peopleNumber = "";
	private String address = "";
	/**
	 * Kept as strings for the request; they stay "0.0" until a map pick or a loaded job sets them.
	 */
	private String lat = "0.0";
	private String lng = "0.0";
	/**
	 * These three ids are set only by picker choices (looked up in the maps below) or by a loaded
	 * job, so an empty one blocks submission.
	 */
	private String resumeEducationId = "";
	private String resumeWorkExperienceId = "";
	private String resumeExpectedSalaryId = "";
	private String description = "";
	private String linkMan = "";
	private String linkNum = "";
	
	private ResumeAttrEntity resumeAttrEntity = null;
	private ResumeAttrBean[] appResumeAttrs = null;
	private ResumeAttrBean[] appResumeWorks = null;
	private ResumeAttrBean[] appSalaries = null;
	
	/**
	 * Picker labels in the order the server returned them; they stay null until the attribute
	 * response arrives.
	 */
	private String [] str_educations = null;
	private String [] str_suffers = null;
	private String [] str_pays = null;
	
	/**
	 * Label to id string for each picker; if two entries share a name, the last id wins.
	 */
	private Map<String, String> map_educations = new HashMap<>();
	private Map<String, String> map_suffers = new HashMap<>();
	private Map<String, String> map_pays = new HashMap<>();
	
	@AbIocView(id = R.id.toolbar_items)
	private LinearLayout toolbar_items;
	
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;//发布和修改
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	
	@AbIocView(id = R.id.iv_work_form1)
	private ImageView iv_work_form1;
	@AbIocView(id = R.id.iv_work_form2)
	private ImageView iv_work_form2;
	
	@AbIocView(id = R.id.tv_people_num)
	private TextView tv_people_num;
	@AbIocView(id = R.id.tv_education)
	private TextView tv_education;
	@AbIocView(id = R.id.tv_suffer)
	private TextView tv_suffer;
	@AbIocView(id = R.id.tv_pay)
	private TextView tv_pay;
	
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	
	/**
	 * A non-null value makes this screen prefill the form for editing. It is static, so the caller
	 * sets it before starting the activity; initDate clears it once the form is filled.
	 */
	public static JobBySnBean  jobBySnBean = null;//修改招聘
	private BaseEntity baseEntity = null;
	/**
	 * Identifier of the job being edited, sent only by updateJob; it stays empty when adding.
	 */
	private String sn = "";
	
	/**
	 * Set when MyReceiver gets an ADDR extra; onClick hands it to MapActivity as the starting city
	 * and reads lat/lng from it on submit.
	 */
	private CityBean cityBean = null;
	
	/**
	 * init runs before initDate so that the add-photo tile is the first child of toolbar_items;
	 * initImg's count of child count minus one depends on that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_publish_recruitment);
		
		type = this.getIntent().getStringExtra("TYPE");
		
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		
		getResumeAttribute();
		
		init();
		
		initDate();
		
		registerMyReceiver();
	}
	
	public void onClick(View view)
	{
		switch (view.getId())
		{
		// MapActivity.city is a static handoff that must be set before the start; the chosen place
		// returns through the active_recuit broadcast.
		case R.id.iv_place:
			MapActivity.city = cityBean;
			startActivity(MapActivity.class, new String[] {"TYPE"}, new String[] {"RECUIT_PUBLISH"});
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;	
		// The two work-form rows act as a radio pair: each sets workFormEnum and swaps both check
		// icons.
		case R.id.ll_work_form1:
			workFormEnum = "0";
			iv_work_form1.setImageResource(R.drawable.check);
			iv_work_form2.setImageResource(R.drawable.checknull);
			break;
		case R.id.ll_work_form2:
			workFormEnum = "1";
			iv_work_form1.setImageResource(R.drawable.checknull);
			iv_work_form2.setImageResource(R.drawable.check);
			break;
		case R.id.rl_people_num:
			// The last argument is the request code that comes back in msg.arg1 under DILOG_SURE
			// (1 people, 2 education, 3 experience, 4 salary).
			DialogUtil.showListViewDialog(RecuitPublishActivity.this, handler, Constant.str_peoples, 1);
			break;
			
		case R.id.rl_education:
			DialogUtil.showListViewDialog(RecuitPublishActivity.this, handler, str_educations, 2);
			break;
		case R.id.rl_suffer:
			DialogUtil.showListViewDialog(RecuitPublishActivity.this, handler, str_suffers, 3);
			break;
		case R.id.rl_pay:
			DialogUtil.showListViewDialog(RecuitPublishActivity.this, handler, str_pays, 4);
			break;
		case R.id.iv_attention:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the field values are read.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			name = et_position.getText().toString();
			companyName = et_company.getText().toString();
			address = et_work_addr.getText().toString();
			description = et_describe.getText().toString();
			linkMan = et_linkman.getText().toString();
			linkNum = et_tel.getText().toString();
			
			// The checks run in form order and only the first empty field gets a toast; a request
			// is sent only when all ten values are filled.
			if (StringUtil.isEmpty(name))
			{
				showToast("职位名称不能为空！请输入");
			}
			else if (StringUtil.isEmpty(companyName))
			{
				showToast("公司名称不能为空！请输入");
			}
			else if(StringUtil.isEmpty(peopleNumber))
			{
				showToast("招聘人数不能为空！请选择");
			}
			else if (StringUtil.isEmpty(address))
			{
				showToast("请输入工作地点！");
			} 
			else if (StringUtil.isEmpty(resumeEducationId))
			{
				showToast("最高学历不能为空！请选择");
			} 
			else if (StringUtil.isEmpty(resumeWorkExperienceId))
			{
				showToast("工作经验不能为空！请选择");
			} 
			else if (StringUtil.isEmpty(resumeExpectedSalaryId))
			{
				showToast("薪资待遇不能为空！请选择");
			} 
			else if (StringUtil.isEmpty(description))
			{
				showToast("职位描述不能为空！请输入");
			} 
			else if (StringUtil.isEmpty(linkMan))
			{
				showToast("联系人不能为空！请输入");
			}
			else if(StringUtil.isEmpty(linkNum))
			{
				showToast("联系电话不能为空！请输入");
			}
			else
			{
				String people = peopleNumber;
				try {
					// The EditText fields are re-read on every tap; peopleNumber keeps what the
					// picker set, and only its sent copy is encoded.
					name = URLEncoder.encode(name,"UTF-8");
					companyName = URLEncoder.encode(companyName,"UTF-8");
					people = URLEncoder.encode(peopleNumber,"UTF-8");
					address = URLEncoder.encode(address,"UTF-8");
					description = URLEncoder.encode(description,"UTF-8");
					linkMan = URLEncoder.encode(linkMan,"UTF-8");
					linkNum = URLEncoder.encode(linkNum,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Any TYPE other than "ADD" is sent as an update, identified by the sn loaded in
				// initDate().
					// A map pick gives the coordinates. Otherwise updates send the lat/lng
					// loaded from jobBySnBean, or "0.0" when none was loaded.
					if(cityBean != null)
					{
						lat = "" + cityBean.getLattitude();
						lng = "" + cityBean.getLongitude();
					}
				// lat and lng are final at this point and go to both calls unchanged.
				if(type.equals("ADD"))
				{
					addJob(paths, apiKey, name, companyName, workFormEnum, people, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum);
				}else
				{
					updateJob(paths, apiKey, name, companyName, workFormEnum, people, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum, sn);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the job into the fields and views when jobBySnBean is set, otherwise does nothing.
	 * Each existing image becomes a deletable ImgDelView built from its thumbnail URL and is
	 * registered in hashMap and paths, so it can be removed or sent again.
	 */
	private void initDate()
	{
		if(jobBySnBean!=null)
		{
			sn = jobBySnBean.getJobSn();
			name = jobBySnBean.getName();
			companyName = jobBySnBean.getCompanyName();
			peopleNumber = jobBySnBean.getPeopleNumber();
			address = jobBySnBean.getAddress();
			lat = ""+jobBySnBean.getLat();
			lng = ""+jobBySnBean.getLng();
			resumeEducationId = jobBySnBean.getResumeEducationId();
			resumeWorkExperienceId = jobBySnBean.getResumeWorkExperienceId();
			resumeExpectedSalaryId = jobBySnBean.getResumeExpectedSalaryId();
			description = jobBySnBean.getDes();
			linkMan = jobBySnBean.getLinkMan();
			linkNum = jobBySnBean.getLinkNum();
			
			et_position.setText(name);
			et_company.setText(companyName);
			
			// Any work form other than "fullTime" selects the second option.
			if(jobBySnBean.getWorkForm().equals("fullTime"))
			{
				workFormEnum = "0";
				iv_work_form1.setImageResource(R.drawable.check);
				iv_work_form2.setImageResource(R.drawable.checknull);
			}else
			{
				workFormEnum = "1";
				iv_work_form1.setImageResource(R.drawable.checknull);
				iv_work_form2.setImageResource(R.drawable.check);
			}
			tv_people_num.setText(peopleNumber);
			et_work_addr.setText(address);
			// The labels show names while the fields keep the loaded ids, so the form can be
			// submitted without reopening the pickers.
			tv_education.setText(jobBySnBean.getResumeEducationName());
			tv_suffer.setText(jobBySnBean.getResumeWorkExperienceName());
			tv_pay.setText(jobBySnBean.getResumeExpectedSalaryName());
			et_describe.setText(description);
			et_linkman.setText(linkMan);
			et_tel.setText(linkNum);
			
			ImageEmbeddableBean[] images = jobBySnBean.getImages();
			
			if(images!=null&&images.length>0)
			{
				for (ImageEmbeddableBean image : images) {
					ImgDelView img = new ImgDelView(RecuitPublishActivity.this, handler, image.getThumbnail(), -1, true, true);
					View view = img.getView();
					toolbar_items.addView(view);
					hashMap.put(img.getUrl(), view);
					paths.add(img.getUrl());
               
					Log.i("TAG", img.getUrl()+"++++++++++++++++");
					
				}
			}
			// Clearing the static value here stops a later add screen from picking up this job.
			jobBySnBean = null;
  
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// For each of the three lists, fills the label array for the picker and the name-to-id
			// map that DILOG_SURE uses; an empty or missing list leaves its array and map
			// unchanged.
			case HttpConstant.URL_RESUME_ATTEIBUTE:
				resumeAttrEntity = (ResumeAttrEntity)msg.obj;
				if(resumeAttrEntity!=null)
				{
					if(resumeAttrEntity.isSuccess())
					{
						appResumeAttrs = resumeAttrEntity.getAppResumeAttrs();
						
						if(appResumeAttrs!=null&&appResumeAttrs.length>0)
						{
							str_educations = new String[appResumeAttrs.length];
							for(int i=0;i<appResumeAttrs.length;i++)
							{
								str_educations[i] = appResumeAttrs[i].getName();
								map_educations.put(appResumeAttrs[i].getName(), appResumeAttrs[i].getId()+"");
							}
						}
						
						appResumeWorks = resumeAttrEntity.getAppResumeWorks();
						
						if(appResumeWorks!=null&&appResumeWorks.length>0)
						{
							str_suffers = new String[appResumeWorks.length];
							for(int i=0;i<appResumeWorks.length;i++)
							{
								str_suffers[i] = appResumeWorks[i].getName();
								map_suffers.put(appResumeWorks[i].getName(), appResumeWorks[i].getId()+"");
							}
						}
						
						appSalaries = resumeAttrEntity.getAppSalaries();
						
						if(appSalaries!=null&&appSalaries.length>0)
						{
							str_pays = new String[appSalaries.length];
							for(int i=0;i<appSalaries.length;i++)
							{
								str_pays[i] = appSalaries[i].getName();
								map_pays.put(appSalaries[i].getName(), appSalaries[i].getId()+"");
							}
						}
					}
				}
				break;
				
			// On a publish reply the server message is always shown; the screen closes only on
			// success and stays open otherwise so the user can try again.
			case HttpConstant.URL_PUBLISH_JOB:
				baseEntity = (BaseEntity)msg.obj;
				if(baseEntity!=null)
				{
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess())
					{
						finish();
					}
				}
				break;
				
			// msg.obj is the path of the deleted image; DataUtil.removePath is given
			// toolbar_items, hashMap and paths so the view and its entries are cleared together.
			case Constant.WHAT_IMG_DEL://删除图片
				String path = (String)msg.obj;
				
				Log.i("TAG", path+"********************************");
			
				DataUtil.removePath(toolbar_items, hashMap, paths, path);
				
				break;
			// arg1 is the request code given to showListViewDialog: 1 is people count, 2 is
			// education, 3 is experience, 4 is salary. The people count is stored as the shown
			// text. The others are turned back into ids through the maps built for message URL_RESUME_ATTEIBUTE.
			case HttpConstant.DILOG_SURE://发布招聘和 修改招聘 最高学历、工作经验、薪资待遇
				String choice = (String)msg.obj;
				int key = msg.arg1;
				switch (key) {
				case 1:
					peopleNumber = choice;
					tv_people_num.setText(choice);
					break;
				case 2:
					resumeEducationId = map_educations.get(choice);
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
				default:
					break;
				}
					
				break;
			// Same handling as a publish reply: show the message, and close only on success.
			case HttpConstant.URL_UPDATE_JOB:
				baseEntity = (BaseEntity)msg.obj;
				if(baseEntity!=null)
				{
					showToast(baseEntity.getMsg());
					if(baseEntity.isSuccess())
					{
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets the title and finish icon and prefills the contact fields from the stored "name" and
	 * "phone" preferences; initDate runs later and overwrites them when editing. It then adds the
	 * fixed add-photo tile.
	 */
	private void init()
	{
		tv_title.setText(getResources().getString(R.string.title_publish_recuit));
		iv_attention.setImageResource(R.drawable.finish_btn);
		
		et_linkman.setText(PreferencesUtil.getPreferences(RecuitPublishActivity.this, "name",""));
		et_tel.setText(PreferencesUtil.getPreferences(RecuitPublishActivity.this, "phone", ""));
		
		ImgDelView img = new ImgDelView(this, handler, null, R.drawable.photo_logo, false, false);
		View view = img.getView();
		view.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The limit here counts paths; with 3 images the upload screen gets IMG_NUM "3"
				// along with TYPE "1".
				img_num = paths.size();
				if (img_num >= 5) {
					showToast("只能上传5张图片");
				} else {
					startActivity(UploadImgActivity.class, new String[] { "IMG_NUM", "TYPE" }, new String[] { "" + img_num , "1" });
				}
			}
		});
		toolbar_items.addView(view);
		
	}
	
	
	/**
	 * Adds one image view unless pic is empty or 5 images are already shown. The count is the
	 * child count minus the add tile: a tile plus 4 images gives 5 children, so 4 and the image is
	 * added; a tile plus 5 images gives 5 and a toast.
	 */
	private void initImg(String pic)
	{
		if (!StringUtil.isEmpty(pic))
		{
			img_num = toolbar_items.getChildCount()-1;
			if (img_num >= 5) 
			{
				showToast("只能上传5张图片");
			} 
			else 
			{
				// Aligns the images to the left once the first one is added.
				toolbar_items.setGravity(Gravity.LEFT);
				ImgDelView img = new ImgDelView(this, handler, pic, -1, true, true);
				View view = img.getView();
				toolbar_items.addView(view);
				hashMap.put(pic, view);
				paths.add(pic);
			}
		}

	}
	
	
	/**
	 * The receiver carries the map address and uploaded images back to this screen. From API 33 it
	 * is registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to
	 * it.
	 */
	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("active_recuit");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMyReceiver, filter);
		}
	}

	/**
	 * Unregisters the receiver that onCreate registered, so it does not outlive the activity.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	/**
	 * An ADDR extra means a map pick and only fills the address. Otherwise the broadcast carries
	 * images: a single PATH and/or a dataList of paths.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		     String action = intent.getAction();
		     if ("active_recuit".equals(action)) 
		     {
		    	 String result = intent.getStringExtra("PATH");
		    	 
		    	 CityBean addr = (CityBean) intent.getSerializableExtra("ADDR");
		    	 
		    	 if(addr!=null)
		    	 {
		    		 cityBean = addr;
		    		 et_work_addr.setText(cityBean.getAddrStr());
		    	 }else 
		    	 {
		    		 if(!StringUtil.isEmpty(result))
			    	 {
			   		  	initImg(result);
			    	 }
					 
					 Bundle bundle = intent.getExtras();
	
					 // Counted after the PATH image is added, with the add tile included. For
					 // example, a tile and 2 images give num 3, so only dataList entries 0 to 2
					 // are taken, which brings the total to 5.
					 int num = toolbar_items.getChildCount();
					
					 // A broadcast without a dataList extra gives null here, which skips the loop.
					 ArrayList<String> tDataList =(ArrayList<String>)bundle.getSerializable("dataList");
					
					 if(tDataList!=null)
					 {
						 for (int i = 0; i < tDataList.size(); i++)
						 {
						  	Log.i("TAG", tDataList.get(i));
						  	if(i<6-num)
						  	{
						  		initImg(tDataList.get(i));
						  	}
						 } 
					 }
		    	 }
		     }
		}
	}
	
	 /**
	  * On ACTION_DOWN, hides the keyboard when ViewUtil.isShouldHideInput approves for the focused
	  * view, then dispatches as usual. Other actions go to the window first and fall back to
	  * onTouchEvent when it does not consume them.
	  */
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {
		 
		  if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		   // 获得当前得到焦点的View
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
	  		return onTouchEvent(ev);
	  }
	 
	/**
	 * Each call makes a new HttpResult bound to this activity's handler, so the reply is posted
	 * back to the handler. The last argument is a label for the request.
	 */
	private void addJob(List<String> imagePaths, String apiKey ,String name 
			,String companyName, String workFormEnum, String peopleNumber, String address
			, String lat, String lng, String resumeEducationId, String resumeWorkExperienceId
			, String resumeExpectedSalaryId, String description, String linkMan , String linkNum)
	{
		HttpResult httpResult = new HttpResult(this , handler , null);
		httpResult.addJob(imagePaths, apiKey, name, companyName, workFormEnum, peopleNumber, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum,"发布招聘信息");
	}
	
	/**
	 * Called once from onCreate; the handler's URL_RESUME_ATTEIBUTE case fills the picker lists
	 * once the reply arrives.
	 */
	private void getResumeAttribute()
	{
		HttpResult httpResult = new HttpResult(this , handler , null);
		httpResult.getResumeAttribute();
	}
	
	
	/**
	 * Same as addJob, plus the sn of the job being edited, so the server can tell which post to
	 * change.
	 */
	private void updateJob(List<String> imagePaths, String apiKey ,String name 
			,String companyName, String workFormEnum, String peopleNumber, String address
			, String lat, String lng, String resumeEducationId, String resumeWorkExperienceId
			, String resumeExpectedSalaryId, String description, String linkMan , String linkNum , String sn)
	{
		HttpResult httpResult = new HttpResult(this , handler , null);
		httpResult.updateJob(imagePaths, apiKey, name, companyName, workFormEnum, peopleNumber, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum, sn, "修改招聘信息");
	}
	
}
