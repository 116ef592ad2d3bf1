/*
 * Shows one paged list of jobs, resumes, services, friend-making posts or other posts, picked by
 * the TYPE extra. In FLAG "RIM" mode the rows are near the coordinates in
 * BaseApplication.cityBean; in "MY" mode they are the user's own posts. onCreate reads the extras
 * and settings and, in "RIM" mode, sends the first request, then init wires the search box, the
 * pull list, the single adapter and item clicks; in "MY" mode onStart sends the first request.
 * Every request goes through a fresh HttpResult built with the shared handler, whose reply appends
 * rows to both a backing list and the adapter. Refresh, load-more, search and the distance popup
 * all read and reset the shared pageNumber, isLoad, nameKey and distance fields.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.OtherAdapter;
import com.zenralix.adapter.PalAdapter;
import com.zenralix.adapter.PopAllAdapter;
import com.zenralix.adapter.RecuitAdapter;
import com.zenralix.adapter.ResumeAdapter;
import com.zenralix.adapter.ServiceAdapter;
import com.zenralix.bean.NearJobBean;
import com.zenralix.bean.NearMakeFriendBean;
import com.zenralix.bean.NearResumeBean;
import com.zenralix.bean.NearServerBean;
import com.zenralix.entity.NearJobEntity;
import com.zenralix.entity.NearMakeFriendEntity;
import com.zenralix.entity.NearResumeEntity;
import com.zenralix.entity.NearServerEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class RimInfoListActivity extends BaseActivity {

	/**
	 * onCreate replaces these defaults with the TITLE, TYPE and FLAG extras; type is matched
	 * against "1" to "5" and flag against "RIM" and "MY" throughout.
	 */
	private String title = "招聘";
	private String type = "1";
	private String flag = "MY";
	
	/**
	 * init creates only the adapter that matches type, and the others stay null; every use of an
	 * adapter sits in a branch for its own type.
	 */
	private RecuitAdapter recuitAdapter = null;
	private ResumeAdapter resumeAdapter = null;
	private ServiceAdapter serviceAdapter = null;
	private PalAdapter palAdapter = null;
	
	private OtherAdapter otherAdapter = null;
	
	/**
	 * The 1-based page that was requested last. Load-more raises it before it sends the request,
	 * and the reply handler lowers it again when the server reports failure.
	 */
	private int pageNumber = 1;
	/**
	 * apiKey is read from preferences with "0" as the default; onCreate overwrites distance with
	 * the saved DISTANCE preference, and distance_key is its display label from Constant, kept in
	 * step by init and the popup.
	 */
	private String apiKey = "";
	private String lat = "";
	private String lng = "";
	private String distance = "100000";
	private String distance_key = "100km";
	/**
	 * tagId is sent only with type "3" requests; nameKey is the search keyword, taken from the KEY
	 * extra for type "3" and otherwise only from the search box.
	 */
	private String tagId = "";
	private String nameKey = "";
	
	/**
	 * Each kind keeps the last reply entity, its raw array and a cumulative list. The list must
	 * stay index-aligned with the adapter's rows, because item clicks look up beans by position.
	 */
	private NearJobEntity nearJobEntity = null;
	private NearJobBean[] nearJobBeans = null;
	private List<NearJobBean> nearJobBeanList = new ArrayList<NearJobBean>();

	private NearServerEntity nearServerEntity = null;
	private NearServerBean[] nearServerBeans = null;
	private List<NearServerBean> nearServerBeanList = new ArrayList<NearServerBean>();
	
	/**
	 * Type "5" rows use the same bean class as services but go into this separate list.
	 */
	private List<NearServerBean> otherBeanList = new ArrayList<NearServerBean>();
	
	private NearResumeEntity nearResumeEntity = null;
	private NearResumeBean[] nearResumeBeans = null;
	private List<NearResumeBean> nearResumeBeanList = new ArrayList<NearResumeBean>();
	
	private NearMakeFriendEntity nearMakeFriendEntity = null;
	private NearMakeFriendBean[] nearMakeFriendBeans = null;
	private List<NearMakeFriendBean> nearMakeFriendBeanList = new ArrayList<NearMakeFriendBean>();
	
	/**
	 * Kept as a field so that the item listener built inside showPopUp can dismiss the window it
	 * belongs to.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * Guards load-more. It is cleared when a next page is requested and set again in every handler
	 * case, so scrolling sends no second page request until a reply has been handled.
	 */
	private boolean isLoad = true;

	@AbIocView(id = R.id.iv_arrow)
	private ImageView iv_arrow;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.et_key)
	private EditText et_key;
	@AbIocView(id = R.id.ll_date_screen)
	private LinearLayout ll_date_screen;
	@AbIocView(id = R.id.lv_infos)
	private AbPullListView lv_infos;
	
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(click = "onClick", id = R.id.iv_attention)
	private ImageView iv_attention;
	@AbIocView(click = "onClick", id = R.id.rl_distance)
	private RelativeLayout rl_distance;

	/**
	 * The extras and settings are read first, because the fetch calls and init both depend on
	 * type, flag, distance and the location. Only "RIM" mode fetches here; "MY" mode leaves its
	 * first load to onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_riminfo_list);
		
		this.type = this.getIntent().getStringExtra("TYPE");
		this.title = this.getIntent().getStringExtra("TITLE");
		this.flag = this.getIntent().getStringExtra("FLAG");
		this.tagId = this.getIntent().getStringExtra("TAG_ID");
		
		// The coordinates are turned into strings by concatenation, because every request method
		// takes string parameters.
		this.apiKey = PreferencesUtil.getPreferences(this, "apiKey", "0");
		this.lat = BaseApplication.cityBean.getLattitude()+"";
		this.lng = BaseApplication.cityBean.getLongitude()+"";
		// The saved DISTANCE preference replaces the 100000 default; it reads as empty when
		// nothing has ever been chosen in the popup.
		this.distance = PreferencesUtil.getPreferences(this, "DISTANCE", "");
		
		if (this.flag.equals("RIM")) {
			if (this.type.equals("1")) {
				this.getNearJob(this.nameKey, this.distance, this.lat, this.lng, this.pageNumber + "");
			} else if (this.type.equals("2")) {
				this.getNearResume(this.nameKey, this.distance, this.lat, this.lng, this.pageNumber + "");
			} else if (this.type.equals("3")) {
				// Only services take a keyword from the caller, so the search box starts filled
				// for type "3" and empty for the other types.
				this.nameKey = this.getIntent().getStringExtra("KEY");
				this.getNearServer(this.nameKey, this.distance, this.lat, this.lng, this.tagId, this.pageNumber + "");
			} else if (this.type.equals("4")) {
				this.getNearMakeFriend(this.nameKey, this.distance, this.lat, this.lng, this.pageNumber + "");
			} else if (this.type.equals("5")) {
				this.getNearOther(this.nameKey, this.distance, this.lat, this.lng, null, this.pageNumber + "");
			}
		}
		// init must run after the extras are read, because it picks the title, the header layout
		// and the adapter from them.
		this.init();
	}

	/**
	 * In "MY" mode the list is rebuilt from page 1 each time the screen becomes visible, so a post
	 * published on another screen shows up on return. The list and the adapter are cleared
	 * together to keep positions aligned. Types "2" and "4" have no "MY" source and load nothing
	 * here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (this.flag.equals("MY")) {
			this.pageNumber = 1;
			if (this.type.equals("1")) {
				this.nearJobBeanList.clear();
				this.recuitAdapter.clear();
				this.getMyJobs(this.apiKey, this.pageNumber + "");
			} else if (this.type.equals("3")) {
				this.nearServerBeanList.clear();
				this.serviceAdapter.clear();
				this.getMyServices(this.apiKey, this.pageNumber + "");
			} else if (this.type.equals("5")) {
				this.otherBeanList.clear();
				this.otherAdapter.clear();
				this.getMyOther(this.apiKey, this.pageNumber + "");
			}
		}
	}
	
	/**
	 * This is the target named by the click attribute of the AbIocView bindings on the back, home,
	 * attention and distance views.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_distance:
				this.showPopUp(rl_distance);
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_home:
				this.startActivity(HomeActivity.class);
				break;
			// init hides this view in "RIM" mode. In "MY" mode it shows the publish image and
			// opens the matching publish screen with TYPE set to ADD; the new post appears when
			// onStart reloads on return.
			case R.id.iv_attention:
				if (this.flag.equals("RIM")) {
					this.startActivity(RimInfoActivity.class);
				} else {
					if (this.type.equals("1")) {
						this.startActivity(RecuitPublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
					} else if (this.type.equals("3")) {
						this.startActivity(ServicePublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
					} else if (this.type.equals("5")) {
						this.startActivity(OtherPublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Relies on the fields set in onCreate. It sets up the header for the mode, builds the one
	 * adapter for type, and installs listeners that repeat the same clear-then-fetch pattern.
	 */
	private void init() {
		this.tv_title.setText(this.title);
		if (this.flag.equals("RIM")) {
			// The distance filter bar only applies to nearby queries, so "MY" mode hides it and
			// uses the attention view as a publish button.
			this.ll_date_screen.setVisibility(View.VISIBLE);
			this.iv_attention.setVisibility(View.GONE);
		} else {
			this.ll_date_screen.setVisibility(View.GONE);
			this.iv_attention.setImageResource(R.drawable.auction_btn);
		}
		
		// Converts the saved request distance into the label that the popup receives as the
		// current choice.
		this.distance_key = Constant.getStr_distance(distance);
		
		this.et_key.setText(this.nameKey);
		this.et_key.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the ENTER key-down, so the matching key-up does not run the search
				// a second time.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    
                    // An empty keyword is rejected with a toast rather than clearing the search.
                    // In "MY" mode the keyword is stored but no request is sent.
                    nameKey = et_key.getText().toString();
                    if (StringUtil.isEmpty(nameKey)) {
                    	showToast("请输入关键字！");
                    } else {
                    	// A new keyword restarts at page 1 and clears the old rows before
                    	// fetching; otherwise the new results would be appended after the previous
                    	// ones.
                    	pageNumber = 1;
                    	if (flag.equals("RIM")) {
                    		if (type.equals("1")) {
	                			nearJobBeanList.clear();
	                			recuitAdapter.clear();
	                			getNearJob(nameKey, distance, lat, lng, pageNumber + "");
		            		} else if (type.equals("2")) {
		            			nearResumeBeanList.clear();
		            			resumeAdapter.clear();
		            			getNearResume(nameKey, distance, lat, lng, pageNumber + "");
		            		} else if (type.equals("3")) {
		            			nearServerBeanList.clear();
		            			serviceAdapter.clear();
		            			getNearServer(nameKey, distance, lat, lng, tagId, pageNumber + "");
		            		} else if (type.equals("4")) {
		            			nearMakeFriendBeanList.clear();
		            			palAdapter.clear();
		            			getNearMakeFriend(nameKey, distance, lat, lng, pageNumber + "");
		            		} else if (type.equals("5")) {
		            			otherBeanList.clear();
		            			otherAdapter.clear();
		            			getNearOther(nameKey, distance, lat, lng, null, pageNumber + "");
		            		}
                    	}
                    }
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// own handling of it.
				return false;
			}
			
		});
		
		// 设置下拉刷新、上拉加载及其进度条样式
		this.lv_infos.setPullRefreshEnable(true);
		this.lv_infos.setPullLoadEnable(true);
		this.lv_infos.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		this.lv_infos.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		if (type.equals("1")) {
			recuitAdapter = new RecuitAdapter(this, flag);
            this.lv_infos.setAdapter(recuitAdapter);
		} else if (type.equals("2")) {
			resumeAdapter = new ResumeAdapter(this, "RIM", flag);
            this.lv_infos.setAdapter(resumeAdapter);
		} else if (type.equals("3")) {
			serviceAdapter = new ServiceAdapter(this, flag);// 服务和出行的适配器
            this.lv_infos.setAdapter(serviceAdapter);
		} else if (type.equals("4")) {
			palAdapter = new PalAdapter(this, flag);// 婚恋交友适配器
            this.lv_infos.setAdapter(palAdapter);
		} else if (type.equals("5")) {
			otherAdapter = new OtherAdapter(this, flag);// 其他适配器
            this.lv_infos.setAdapter(otherAdapter);
		}
		
		lv_infos.setAbOnListViewListener(new AbOnListViewListener() {

            @Override
            public void onRefresh() {
            	// A pull-down restarts from page 1 in either mode, using the current keyword and
            	// distance.
            	pageNumber = 1;
            	if (flag.equals("RIM")) {
            		if (type.equals("1")) {
            			nearJobBeanList.clear();
            			recuitAdapter.clear();
            			getNearJob(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("2")) {
            			nearResumeBeanList.clear();
            			resumeAdapter.clear();
            			getNearResume(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("3")) {
            			nearServerBeanList.clear();
            			serviceAdapter.clear();
            			getNearServer(nameKey, distance, lat, lng, tagId, pageNumber + "");
            		} else if (type.equals("4")) {
            			nearMakeFriendBeanList.clear();
            			palAdapter.clear();
            			getNearMakeFriend(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("5")) {
            			otherBeanList.clear();
            			otherAdapter.clear();
            			getNearOther(nameKey, distance, lat, lng, null, pageNumber + "");
            		}
            	} else {
            		if (type.equals("1")) {
            			nearJobBeanList.clear();
            			recuitAdapter.clear();
            			getMyJobs(apiKey, pageNumber + "");
            		} else if (type.equals("3")) {
            			nearServerBeanList.clear();
            			serviceAdapter.clear();
            			getMyServices(apiKey, pageNumber + "");
            		} else if (type.equals("5")) {
            			otherBeanList.clear();
            			otherAdapter.clear();
            			getMyOther(apiKey, pageNumber + "");
            		}
            	}
            	// The header spinner stops as soon as the request is sent, not when the reply
            	// arrives.
            	lv_infos.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            	// Example: with pages 1 and 2 loaded, a pull-up sets pageNumber to 3 and isLoad to
            	// false. Further pull-ups only stop the footer until the reply sets isLoad back.
            	// If page 3 fails, pageNumber returns to 2, so the next pull-up asks for page 3
            	// again.
            	if (isLoad) {
            		isLoad = false;
            		pageNumber += 1;
            		if (flag.equals("RIM")) {
	            		if (type.equals("1")) {
	            			getNearJob(nameKey, distance, lat, lng, pageNumber + "");
	            		} else if (type.equals("2")) {
	            			getNearResume(nameKey, distance, lat, lng, pageNumber + "");
	            		} else if (type.equals("3")) {
	            			getNearServer(nameKey, distance, lat, lng, tagId, pageNumber + "");
	            		} else if (type.equals("4")) {
	            			getNearMakeFriend(nameKey, distance, lat, lng, pageNumber + "");
	            		} else if (type.equals("5")) {
	            			getNearOther(nameKey, distance, lat, lng, null, pageNumber + "");
	            		}
            		} else {
            			if (type.equals("1")) {
	            			getMyJobs(apiKey, pageNumber + "");
	            		} else if (type.equals("3")) {
	            			getMyServices(apiKey, pageNumber + "");
	            		} else if (type.equals("5")) {
	            			getMyOther(apiKey, pageNumber + "");
	            		}
            		}
            	}
                // Runs on every pull-up, including those the isLoad guard ignores, so an ignored
                // pull-up still ends the footer animation.
                lv_infos.stopLoadMore();
            }
        });
		
		this.lv_infos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the pull list's header row, so position - 1 indexes the backing
				// list; tapping the first data row gives position 1 and bean 0. Types "3" and "5"
				// open the same detail screen, told apart by TYPE "0" or "1", which are the same
				// values the service requests send.
				if (type.equals("1")) {
					startActivity(RecuitDetailActivity.class, new String[]{"FLAG", "SN"}, new String[]{flag, nearJobBeanList.get(position - 1).getJobSn()});
				} else if (type.equals("2")) {
					startActivity(ResumeDetailActivity.class, new String[]{"FLAG", "SN"}, new String[]{flag, nearResumeBeanList.get(position - 1).getResumeSn()});
				} else if (type.equals("3")) {
					startActivity(ServiceDetailActivity.class, new String[]{"FLAG", "SN", "TYPE"}, new String[]{flag, nearServerBeanList.get(position - 1).getSn(), "0"});
				} else if (type.equals("4")) {
					startActivity(PalDetailActivity.class, new String[]{"FLAG", "SN"}, new String[]{flag, nearMakeFriendBeanList.get(position - 1).getMakeFriendSn()});
				} else if (type.equals("5")) {
					startActivity(ServiceDetailActivity.class, new String[]{"FLAG", "SN", "TYPE"}, new String[]{flag, otherBeanList.get(position - 1).getSn(), "1"});
				}
			}
		});
	}
	
	/**
	 * 显示PopUP控件
	 * @param fatherView
	 */
	@SuppressWarnings("deprecation")
	private void showPopUp(View fatherView) {
		// The popup view and its adapter are rebuilt on every open. The adapter receives the full
		// distance label list together with the current distance_key.
		View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_all, null);//我们自定义的布局文件
		ListViewForScrollView lv_context_category = (ListViewForScrollView)mPopView.findViewById(R.id.lv_context);
		PopAllAdapter popAllAdapter = new PopAllAdapter(this, Constant.str_distances, distance_key);
		// The arrow image is switched while the popup is open and is set back in the item listener
		// after a choice.
		this.iv_arrow.setImageResource(R.drawable.check_pressed);
		lv_context_category.setAdapter(popAllAdapter);
		lv_context_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen label is mapped back to a request distance and saved, so the next
				// onCreate starts with it. A reload happens only in "RIM" mode, because "MY"
				// requests take no distance.
				distance_key = Constant.str_distances[position];
				distance = Constant.getDistance(distance_key);
				PreferencesUtil.addPreferences(RimInfoListActivity.this, "DISTANCE", distance);
				if (flag.equals("RIM")) {
					pageNumber = 1;
					if (type.equals("1")) {
            			nearJobBeanList.clear();
            			recuitAdapter.clear();
            			getNearJob(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("2")) {
            			nearResumeBeanList.clear();
            			resumeAdapter.clear();
            			getNearResume(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("3")) {
            			nearServerBeanList.clear();
            			serviceAdapter.clear();
            			getNearServer(nameKey, distance, lat, lng, tagId, pageNumber + "");
            		} else if (type.equals("4")) {
            			nearMakeFriendBeanList.clear();
            			palAdapter.clear();
            			getNearMakeFriend(nameKey, distance, lat, lng, pageNumber + "");
            		} else if (type.equals("5")) {
            			otherBeanList.clear();
            			otherAdapter.clear();
            			getNearOther(nameKey, distance, lat, lng, null, pageNumber + "");
            		}
				}
				iv_arrow.setImageResource(R.drawable.check_selector);
				popupWindow.dismiss();
			}});
		// A focusable, outside-touchable window with a background drawable lets a touch outside it
		// dismiss it.
		popupWindow = new PopupWindow(mPopView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// getLocationOnScreen overwrites the window coordinates read just before it, so screen
		// coordinates are used. The popup's top is placed 5/6 of the anchor's height below the
		// anchor's top: an anchor at y=300 with height 60 puts it at y=350.
		int[] location = new int[2];  
		fatherView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标   
		fatherView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标 
		popupWindow.showAtLocation(fatherView, Gravity.NO_GRAVITY,location[0],location[1] + fatherView.getHeight() * 5 / 6);
	}
	
	/**
	 * Each fetch helper builds a fresh HttpResult bound to this activity and the shared handler,
	 * with a title string, so any rows reach the list only through handleMessage.
	 */
	private void getMyJobs(String apiKey, String pageNumber) {
		String title = "获取我的招聘信息";
        HttpResult result = new HttpResult(this, handler, title);
        result.getMyJobs(apiKey, pageNumber);
    }
	
	private void getMyServices(String apiKey, String pageNumber) {
		String title = "获取我的服务";
        HttpResult result = new HttpResult(this, handler, title);
        // My services and my other posts share one request, with "0" here and "1" in getMyOther
        // selecting the kind; this is why the reply handler tells the two apart by type.
        result.getMyServices(apiKey, "0", pageNumber);
    }
	
	private void getMyOther(String apiKey, String pageNumber) {
		String title = "获取我的其他";
        HttpResult result = new HttpResult(this, handler, title);
        result.getMyServices(apiKey, "1", pageNumber);
    }
	
	private void getNearJob(String key, String distance, String lat, String lng, String pageNumber) {
        String title = "获取附近招聘信息";
        HttpResult result = new HttpResult(this, handler, title);
        result.getNearJob(key, distance, lat, lng, pageNumber);
    }
	
	private void getNearResume(String key, String distance, String lat, String lng, String pageNumber) {
		String title = "获取附近简历";
        HttpResult result = new HttpResult(this, handler, title);
        result.getNearResume(key, distance, lat, lng, pageNumber);
    }
	
	private void getNearMakeFriend(String key, String distance, String lat, String lng, String pageNumber) {
		String title = "获取附近婚恋交友";
        HttpResult result = new HttpResult(this, handler, title);
        result.getNearMakeFriend(key, distance, lat, lng, pageNumber);
    }
	
	private void getNearServer(String key, String distance, String lat, String lng, String tagId, String pageNumber) {
		String title = "获取附近服务";
        HttpResult result = new HttpResult(this, handler, title);
        // Nearby services and nearby other posts share getNearServer, with "0" or "1" as the kind.
        // tagId narrows services, while every caller of getNearOther passes null.
        result.getNearServer(key, distance, lat, lng, "0", tagId, pageNumber);
    }
	
	private void getNearOther(String key, String distance, String lat, String lng, String tagId, String pageNumber) {
		String title = "获取附近其他";
        HttpResult result = new HttpResult(this, handler, title);
        result.getNearServer(key, distance, lat, lng, "1", tagId, pageNumber);
    }
	
	/**
	 * Replies from HttpResult arrive here, keyed by msg.what: URL_GET_JOB nearby jobs, URL_GET_MY_JOB my jobs, URL_GET_SERVICE
	 * nearby services or other, URL_GET_MY_SERVICE my services or other, URL_GET_RESUME nearby resumes, URL_GET_PAL nearby
	 * make-friend. Each case adds the page's rows to the backing list and the adapter in the same
	 * order, and shows the server message when isSuccess() is false.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// msg.obj is cast to the entity class that matches msg.what. A null entity is skipped, but
		// isLoad is still reset.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpConstant.URL_GET_JOB:// 附近招聘
					nearJobEntity = (NearJobEntity)msg.obj;
					if (nearJobEntity != null) {
						if (nearJobEntity.isSuccess()) {
							nearJobBeans = nearJobEntity.getAppJobLists();
							if (nearJobBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								for (NearJobBean bean : nearJobBeans) {
									nearJobBeanList.add(bean);
									list.add(bean);
								}
								recuitAdapter.setList(list, true);
							}
						} else {
							showToast(nearJobEntity.getMsg());
							// On a failed page, pageNumber steps back so the next load-more
							// repeats that page; page 1 is never lowered to 0.
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					// Reset in every outcome, including a null entity or a null row array, so
					// load-more works again after any reply.
					isLoad = true;
					break;
				case HttpConstant.URL_GET_MY_JOB:// 我的招聘
					nearJobEntity = (NearJobEntity)msg.obj;
					if (nearJobEntity != null) {
						if (nearJobEntity.isSuccess()) {
							nearJobBeans = nearJobEntity.getAppJobLists();
							if (nearJobBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								for (NearJobBean bean : nearJobBeans) {
									nearJobBeanList.add(bean);
									list.add(bean);
								}
								recuitAdapter.setList(list, true);
							}
						} else {
							showToast(nearJobEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
				case HttpConstant.URL_GET_SERVICE:// 附近服务/其他
					nearServerEntity = (NearServerEntity)msg.obj;
					if (nearServerEntity != null) {
						if (nearServerEntity.isSuccess()) {
							nearServerBeans = nearServerEntity.getAppNearServerLists();
							if (nearServerBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								// Both service types share this reply code, so type decides which
								// list and adapter receive the rows; for any other type the rows
								// are dropped.
								if (type.equals("3")) {// 附近出行服务
									for (NearServerBean bean : nearServerBeans) {
										nearServerBeanList.add(bean);
										list.add(bean);
									}
									serviceAdapter.setList(list, true);
								} else if (type.equals("5")) {// 附近其他
									for (NearServerBean bean : nearServerBeans) {
										otherBeanList.add(bean);
										list.add(bean);
									}
									otherAdapter.setList(list, true);
								}
							}
						} else {
							showToast(nearServerEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
				// Rows are split by type in the same way as for nearby services, here for the
				// user's own posts.
				case HttpConstant.URL_GET_MY_SERVICE:// 我的服务/其他
					nearServerEntity = (NearServerEntity)msg.obj;
					if (nearServerEntity != null) {
						if (nearServerEntity.isSuccess()) {
							nearServerBeans = nearServerEntity.getAppNearServerLists();
							if (nearServerBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								if (type.equals("3")) {
									for (NearServerBean bean : nearServerBeans) {
										nearServerBeanList.add(bean);
										list.add(bean);
									}
									serviceAdapter.setList(list, true);
								} else if (type.equals("5")) {
									for (NearServerBean bean : nearServerBeans) {
										otherBeanList.add(bean);
										list.add(bean);
									}
									otherAdapter.setList(list, true);
								}
							}
						} else {
							showToast(nearServerEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
				// Resumes have only a nearby source; no "MY" request is ever sent for type "2".
				case HttpConstant.URL_GET_RESUME:// 附近简历
					nearResumeEntity = (NearResumeEntity)msg.obj;
					if (nearResumeEntity != null) {
						if (nearResumeEntity.isSuccess()) {
							nearResumeBeans = nearResumeEntity.getAppResumeLists();
							if (nearResumeBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								for (NearResumeBean bean : nearResumeBeans) {
									nearResumeBeanList.add(bean);
									list.add(bean);
								}
								resumeAdapter.setList(list, true);
							}
						} else {
							showToast(nearResumeEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
				// As in the other cases, a successful reply with an empty array adds nothing and
				// leaves pageNumber at the raised value.
				case HttpConstant.URL_GET_PAL:// 附近婚恋交友
					nearMakeFriendEntity = (NearMakeFriendEntity)msg.obj;
					if (nearMakeFriendEntity != null) {
						if (nearMakeFriendEntity.isSuccess()) {
							nearMakeFriendBeans = nearMakeFriendEntity.getAppMakeFriendLists();
							if (nearMakeFriendBeans != null) {
								ArrayList<Object> list = new ArrayList<Object>();
								for (NearMakeFriendBean bean : nearMakeFriendBeans) {
									nearMakeFriendBeanList.add(bean);
									list.add(bean);
								}
								palAdapter.setList(list, true);
							}
						} else {
							showToast(nearMakeFriendEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
				default:
					break;
			}
		}
	};

}
