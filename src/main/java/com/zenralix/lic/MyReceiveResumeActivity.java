/*
 * Shows one of two paged lists, chosen by the TYPE extra: "0" lists job postings that received
 * resumes, and any other value lists the resumes sent to the posting whose number arrives in SN.
 * onCreate asks for page 1, and each reply reaches the handler, which copies the beans into a
 * backing list and into the adapter. Pull-to-refresh clears both and starts again at page 1, while
 * load-more moves pageNumber forward under the isLoad guard. Tapping a posting reopens this
 * activity with TYPE "1" for that posting, and tapping a resume opens ResumeDetailActivity.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.zenralix.adapter.RecuitAdapter;
import com.zenralix.adapter.ResumeAdapter;
import com.zenralix.bean.NearJobBean;
import com.zenralix.bean.ResumeByJobBean;
import com.zenralix.entity.NearJobEntity;
import com.zenralix.entity.ResumeByJobEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收到的简历activity
 */
public class MyReceiveResumeActivity extends BaseActivity {
	
	@AbIocView(id = R.id.lv_infos)
	private AbPullListView lv_infos;
	
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_home, click = "onClick")
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention, click = "onClick")
	private ImageView iv_attention;
	@AbIocView(id = R.id.ll_date_screen)
	private LinearLayout ll_date_screen;
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.rl_distance, click = "onClick")
	private RelativeLayout rl_distance;
	
	private String title = "";
	private String type = "";
	private String sn = "";
	private String apiKey = "";
	
	/**
	 * The 1-based page to request next. Refresh sets it to 1, load-more adds one, and a failed
	 * reply takes one back, so a failure on page 3 leaves it at 2 and the next load-more asks for
	 * page 3 again.
	 */
	private int pageNumber = 1;
	
	private RecuitAdapter recuitAdapter = null;
	private ResumeAdapter resumeAdapter = null;
	
	// 招聘列表
	private NearJobEntity nearJobEntity = null;
	private NearJobBean[] nearJobBeans = null;
	/**
	 * Holds every posting received since the last refresh, in display order, so onItemClick can
	 * read the tapped bean at position - 1.
	 */
	private List<NearJobBean> nearJobBeanList = new ArrayList<NearJobBean>();
	
	// 简历列表
	private ResumeByJobEntity resumeByJobEntity = null;
	private ResumeByJobBean[] resumeByJobBeans = null;
	/**
	 * Same role as nearJobBeanList, for the resume list.
	 */
	private List<ResumeByJobBean> resumeByJobBeanList = new ArrayList<ResumeByJobBean>();
	
	/**
	 * Lets only one load-more request run at a time. It is cleared when a page request starts and
	 * set again only when a URL_GET_MYJOB_BY_RESUME or URL_GET_RESUME_BY_JOB reply is handled.
	 */
	private boolean isLoad = true;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<Object> myList = null;
			switch (msg.what) {
				// 我收到简历的招聘列表
				case HttpConstant.URL_GET_MYJOB_BY_RESUME:
					// A null entity skips all list updates, but isLoad is still set back below.
					nearJobEntity = (NearJobEntity)msg.obj;
					if (nearJobEntity != null) {
						if (nearJobEntity.isSuccess()) {
							nearJobBeans = nearJobEntity.getAppJobLists();
							// Each page is appended, never replacing earlier pages, and the
							// backing list grows in step so positions keep matching.
							if (nearJobBeans != null) {
								myList = new ArrayList<Object>();
								for (NearJobBean alb : nearJobBeans) {
									nearJobBeanList.add(alb);
									myList.add(alb);
								}
		
								recuitAdapter.setList(myList, true);
							}
						} else {
							showToast(nearJobEntity.getMsg());
							// A failed page is asked for again by the next load-more.
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					// Set on success, failure and null alike; otherwise one bad reply would block
					// every later load-more.
					isLoad = true;
					break;
				// 该招聘下的简历列表
				case HttpConstant.URL_GET_RESUME_BY_JOB:
					resumeByJobEntity = (ResumeByJobEntity)msg.obj;
					if (resumeByJobEntity != null) {
						if (resumeByJobEntity.isSuccess()) {
							resumeByJobBeans = resumeByJobEntity.getAppResumeLists();
							if (resumeByJobBeans != null) {
								myList = new ArrayList<Object>();
								for (ResumeByJobBean alb : resumeByJobBeans) {
									resumeByJobBeanList.add(alb);
									myList.add(alb);
								}
		
								resumeAdapter.setList(myList, true);
							}
						} else {
							showToast(resumeByJobEntity.getMsg());
							if (pageNumber > 1) {
								pageNumber--;
							}
						}
					}
					isLoad = true;
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_riminfo_list);
		type = getIntent().getStringExtra("TYPE");
		title = getIntent().getStringExtra("TITLE");
		sn = getIntent().getStringExtra("SN");
		apiKey = PreferencesUtil.getPreferences(this, "apiKey", "");
		
		// Any TYPE other than "0" takes the resume-by-job path, which also sends SN.
		if (type.equals("0")) {
			// 请求信息列表数据
			getMyJobsByResume(apiKey, pageNumber + "");
		} else {
			getResumeByJob(apiKey, sn, pageNumber + "");
		}
		
		init();
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_home:
				// 跳转到"主页"页面
				startActivity(HomeActivity.class);
				break;
		}
	}
	
	private void init() {
		
		// 初始化标题
		tv_title.setText(title);
		// 屏蔽日期筛选
		ll_date_screen.setVisibility(View.GONE);
		// 屏蔽关注按钮
		iv_attention.setVisibility(View.GONE);
		
		// 设置下拉刷新和上拉加载
		lv_infos.setPullRefreshEnable(true);
		lv_infos.setPullLoadEnable(true);
		
		// 拉动列表时的动画
		lv_infos.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		lv_infos.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		// 初始化适配器
		if (type.equals("0")) {
			recuitAdapter = new RecuitAdapter(this, "MY");
			lv_infos.setAdapter(recuitAdapter);
		} else {
			resumeAdapter = new ResumeAdapter(this, "MY", "MY");
			lv_infos.setAdapter(resumeAdapter);
		}
		
		lv_infos.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Both the adapter and the backing list are emptied together so that item
				// positions stay aligned with the beans.
				pageNumber = 1;
				if (type.equals("0")) {
					recuitAdapter.clear();
					nearJobBeanList.clear();
					// 请求信息列表数据
					getMyJobsByResume(apiKey, pageNumber + "");
				} else {
					resumeAdapter.clear();
					resumeByJobBeanList.clear();
					getResumeByJob(apiKey, sn, pageNumber + "");
				}
				// Ends the pull animation at once, not when the reply arrives.
				lv_infos.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// While a page is still in flight, the gesture only ends the footer animation, and
				// pageNumber is not advanced.
				if (isLoad) {
					isLoad = false;
					pageNumber++;
					if (type.equals("0")) {
						getMyJobsByResume(apiKey, pageNumber + "");
					} else {
						getResumeByJob(apiKey, sn, pageNumber + "");
					}
				}
				lv_infos.stopLoadMore();
			}
		});

		lv_infos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type.equals("0")) {
					// Subtracts one from the list position before indexing, since items are offset
					// by one row in the pull list.
					NearJobBean nearJobBean = nearJobBeanList.get(position - 1);
					// Opens a new instance of this same activity in resume mode, passing the
					// posting's number as SN and its name as the title.
					startActivity(new Intent(MyReceiveResumeActivity.this, MyReceiveResumeActivity.class)
								  .putExtra("TYPE", "1")
								  .putExtra("SN", nearJobBean.getJobSn())
								  .putExtra("TITLE", nearJobBean.getName()));
				} else {
					ResumeByJobBean resumeByJobBean = resumeByJobBeanList.get(position - 1);
					// FLAG "MYRECEIVE" tells the detail screen where it was opened from; SN
					// carries the resume number.
					startActivity(ResumeDetailActivity.class, new String[] {"FLAG", "SN"}, new String[] {"MYRECEIVE", resumeByJobBean.getResumeSn()});
				}
			}
		});
	}
	
	/**
	 * 获取我收到简历的招聘列表
	 * 
	 * @param apiKey 唯一标示符
	 */
	private void getMyJobsByResume(String apiKey, String pageNumber) {
		// Each request builds a new HttpResult bound to the shared handler, so the reply is
		// handled in handleMessage under the matching HttpConstant case.
		HttpResult httpResult = new HttpResult(this, handler, "获取我收到简历的招聘列表");
		httpResult.getMyJobsByResume(apiKey, pageNumber);
	}
	
	/**
	 * 获取该招聘下的简历列表
	 * 
	 * @param apiKey 唯一标示符
	 * @param sn 招聘信息编号
	 */
	private void getResumeByJob(String apiKey, String sn, String pageNumber) {
		HttpResult httpResult = new HttpResult(this, handler, "获取该招聘下的简历列表");
		httpResult.getResumeByJob(apiKey, sn, pageNumber);
	}
}
