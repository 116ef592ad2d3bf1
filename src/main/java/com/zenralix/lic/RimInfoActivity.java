/*
 * Serves as the hub screen for nearby information. It shows category buttons, a grid of tag
 * labels, a keyword box and the saved search history, and sends each choice to a list, search or
 * publish screen. One Handler takes the tag reply from HttpResult and also the codes posted by the
 * objects it is handed to, so every asynchronous result ends in handleMessage. When the tag reply
 * arrives, each tag name is mapped to its id in map, and a later label click looks the id up
 * there. History is reloaded in onStart, so a key stored by the Enter listener is listed when the
 * user comes back from a search.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.custom.vg.list.CustomListView;
import com.zenralix.adapter.LabelAdapter;
import com.zenralix.adapter.SearchHistoryAdapter;
import com.zenralix.bean.OperateCategoryBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.SearchHistoryModel;
import com.zenralix.entity.OperateCategoryEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.view.ListViewForScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布周边信息
 * */
public class RimInfoActivity extends BaseActivity{

	/**
	 * Holds the tag labels; its adapter is replaced once the server tags arrive.
	 */
	@AbIocView(id = R.id.lv_label)
	private CustomListView lv_label;
	@AbIocView(id = R.id.iv_resume, click = "onClick")
	private ImageView iv_resume;
	@AbIocView(id = R.id.iv_recuit, click = "onClick")
	private ImageView iv_recuit;
	@AbIocView(id = R.id.iv_pal, click = "onClick")
	private ImageView iv_pal;
	@AbIocView(id = R.id.iv_other, click = "onClick")
	private ImageView iv_other;
	@AbIocView(id = R.id.iv_service, click = "onClick")
	private ImageView iv_service;
	@AbIocView(id = R.id.iv_del, click = "onClick")
	private ImageView iv_del;
	@AbIocView(id = R.id.tv_cancel, click = "onClick")
	private TextView tv_cancel;
	@AbIocView(id = R.id.ll_search_history)
	private LinearLayout ll_search_history;
	@AbIocView(id = R.id.ll_category_merchant)
	private LinearLayout ll_category_merchant;
	@AbIocView(id = R.id.lv_search_history)
	private ListViewForScrollView lv_search_history;
	@AbIocView(id = R.id.et_key)
	private EditText et_key;
	@AbIocView(id = R.id.tv_clear_history, click = "onClick")
	private TextView tv_clear_history;
	/**
	 * Publish entry: a logged-in user gets the category dialog, and a guest is sent to login.
	 */
	@AbIocView(id = R.id.iv_publish_info, click = "onClick")
	private LinearLayout iv_publish_info;
	
	private LabelAdapter labelAdapter = null;
	private SearchHistoryAdapter searchHistoryAdapter = null;
	private List<SearchHistoryModel> searchHistoryModels = null;
	private OperateCategoryEntity operateCategoryEntity = null;
	/**
	 * Tags from the last successful reply; set even when the array is empty, but the labels change
	 * only when it holds at least one tag.
	 */
	private OperateCategoryBean[] operateCategoryBeans = null;
	/**
	 * Names shown in place of Constant.str_services once tags arrive, kept in the same order as
	 * operateCategoryBeans.
	 */
	private String[] str_labels = null;
	/**
	 * Maps a tag name to its id as a string, e.g. a tag named A with id 7 gives A -> "7"; if two
	 * tags share a name, the later id wins.
	 */
	private Map<String, String> map = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_rim_info);
		// The tag request goes out before init() installs the default labels; the URL_GET_SERVICE_TAG reply later
		// replaces those labels with the server tags.
		getTag();
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// History is reloaded on every start, not only at creation, so keys saved just before
		// leaving for the search screen show up on return.
		initHistory();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_resume://简历
			// TYPE codes sent to RimInfoListActivity here are 2 resume, 1 recruit, 4 pal and 5
			// other; 3 is used for tag lists in handleMessage.
			startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"}, new String[]{"2","简历","RIM"});
			break;
		case R.id.iv_recuit://招聘
			startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"}, new String[]{"1","招聘","RIM"});
			break;
		case R.id.iv_pal://婚恋交友
			startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"}, new String[]{"4","婚恋交友","RIM"});
			break;
		case R.id.iv_other://其他
			startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"}, new String[]{"5","其他","RIM"});
			break;
		case R.id.iv_service://搜索
			// Opens the search screen with an empty KEY, so it searches with no keyword.
			startActivity(RimInfoSearchActivity.class, new String[]{"KEY"}, new String[]{""});
			break;
		case R.id.tv_cancel://取消
			finish();
			break;
		case R.id.iv_del://清空
			et_key.setText("");
			break;
		case R.id.iv_publish_info:
			// For a guest the return skips the dialog entirely, not just the break.
			if(!BaseApplication.is_login){
				showToast("请先登录!");
				startActivity(LoginActivity.class);
				return;
			}
			// The dialog reports the chosen category back to this handler as one of the codes
			// WHAT_RECRUIT to WHAT_OTHER.
			DialogUtil.showCatgoryDialog(this, handler);
			break;
		case R.id.tv_clear_history://清空搜索记录
			clearHistory();
			break;
		default:
			break;
		}
	}
	
	private void init(){
		// Merchant categories are hidden, and the clear button stays hidden until the key box
		// first changes focus.
		ll_category_merchant.setVisibility(View.GONE);
		iv_del.setVisibility(View.GONE);
		lv_label.setDividerHeight(10);
		lv_label.setDividerWidth(10);
		// Default labels from Constant.str_services stay until the tag reply arrives; map has no
		// entries for them, so a click before then sends a null TAG_ID.
		labelAdapter = new LabelAdapter(this, Constant.str_services, handler);
		lv_label.setAdapter(labelAdapter);
		
		et_key.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on any focus change, gained or lost, and nothing hides the button again.
				iv_del.setVisibility(View.VISIBLE);
			}
		});
		
		et_key.setOnKeyListener(new View.OnKeyListener() { //监听搜索

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN means one Enter press, which sends a down and an up
				// event, saves and searches once.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(RimInfoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String key = et_key.getText().toString();
					// Type 2 is the same value initHistory and clearHistory use, which keeps this
					// screen's history apart from other screens' records.
					SearchHistoryModel entity = new SearchHistoryModel(key, 2);
					DaoImpl.addSearchHistory(RimInfoActivity.this, entity, 2);
					startActivity(RimInfoSearchActivity.class, new String[]{"KEY"}, new String[]{key});
				}
				// Returning false leaves the event unconsumed, so the EditText still handles Enter
				// itself.
				return false;
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.WHAT_RECRUIT:
				startActivity(RecuitPublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
				break;
			case Constant.WHAT_RESUME://发布简历
				// Each user may publish only one resume. If the flag is set, the dialog's button
				// posts WHAT_SURE_RESUME, which opens the existing resume instead.
				boolean isPublishResume = PreferencesUtil.getPreferences(RimInfoActivity.this, "isPublishResume", false);
				if(isPublishResume){
					DialogUtil.showDilogByOneBtn(RimInfoActivity.this, handler, "每人只能发布一条简历信息", "确定", Constant.WHAT_SURE_RESUME);
				}else{
					startActivity(ResumePublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
				}
				break;
			case Constant.WHAT_SERVICE:
				startActivity(ServicePublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
				break;
			case Constant.WHAT_PAL:
				// The same one-per-user rule applies here, and the dialog's button posts WHAT_SURE_PAL.
				boolean isPublishpal = PreferencesUtil.getPreferences(RimInfoActivity.this, "isPublishpal", false);
				if(isPublishpal){
					DialogUtil.showDilogByOneBtn(RimInfoActivity.this, handler, "每人只能发布一条婚恋交友信息", "确定", Constant.WHAT_SURE_PAL);
				}else{
					startActivity(PalPublishActvity.class, new String[]{"TYPE"}, new String[]{"ADD"});
				}
				break;
			case Constant.WHAT_OTHER:
				startActivity(OtherPublishActivity.class, new String[]{"TYPE"}, new String[]{"ADD"});
				break;
			case HttpConstant.URL_GET_SERVICE_TAG:
				// msg.obj carries the parsed reply; if it is null, nothing changes.
				operateCategoryEntity = (OperateCategoryEntity) msg.obj;
				if(operateCategoryEntity != null){
					if(operateCategoryEntity.isSuccess()){
						operateCategoryBeans = operateCategoryEntity.getAppTags();
						if(operateCategoryBeans != null && operateCategoryBeans.length>0){
							// Names and ids are filled in one pass, so str_labels[i] and
							// operateCategoryBeans[i] always describe the same tag.
							str_labels = new String[operateCategoryBeans.length];
							for(int i = 0; i < operateCategoryBeans.length; i++){
								str_labels[i] = operateCategoryBeans[i].getName();
								map.put(operateCategoryBeans[i].getName(), operateCategoryBeans[i].getId()+"");
							}
							// The adapter is rebuilt around the new names and reattached, which
							// replaces the default labels.
							labelAdapter = new LabelAdapter(RimInfoActivity.this, str_labels, handler);
							lv_label.setAdapter(labelAdapter);
							labelAdapter.notifyDataSetChanged();
						}
						// If the reply has no tags, the labels shown so far stay.
					}else{
						showToast(operateCategoryEntity.getMsg());
					}
				}
				break;
			case Constant.WHAT_RIM_LABEL:
				String title = (String) msg.obj;
				// Turns the clicked label name back into its id, e.g. a label whose tag id is 7
				// opens the TYPE 3 list with TAG_ID "7".
				String tagId = map.get(title);
				startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG", "TAG_ID"}, new String[]{"3", title,"RIM", tagId});
				break;
			case Constant.WHAT_SURE_RESUME:
				startActivity(ResumeDetailActivity.class, new String[]{"FLAG"}, new String[]{"NEAR_PUBLISH"});
				break;
			case Constant.WHAT_SURE_PAL:
				startActivity(PalDetailActivity.class, new String[]{"FLAG"}, new String[]{"NEAR_PUBLISH"});
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 加载搜索历史记录
	 */
	private void initHistory() {
		// Type 2 limits the query to history saved by this screen.
		searchHistoryModels = DaoImpl.getSearchHistory(this, 2);
		if (searchHistoryModels != null && searchHistoryModels.size() > 0) {
			ll_search_history.setVisibility(View.VISIBLE);
			searchHistoryAdapter = new SearchHistoryAdapter(
					this, searchHistoryModels);
			lv_search_history.setAdapter(searchHistoryAdapter);
			lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
														View arg1, int arg2, long arg3) {
									// The row index reads searchHistoryModels, the same list the
									// adapter was built from, so position and record match.
									startActivity(RimInfoSearchActivity.class, new String[]{"KEY"}, new String[]{searchHistoryModels.get(arg2).getKey()});
								}
							});
			} else {
		// 把定义layout的那个布局隐藏掉
		ll_search_history.setVisibility(View.GONE);
	}
  }
	
	/**
	 * 清空搜索历史记录
	 */
	private void clearHistory() {
		// 删除数据库记录
		DaoImpl.deleteAllSearchHistory(this,2);
		// 重新加载搜索历史
		initHistory();
	}
	
	/**
	 * 获取标签
	 */
	private void getTag(){
		// The reply comes back to handler under the URL_GET_SERVICE_TAG code.
		HttpResult httpResult = new HttpResult(this, handler, null);
		httpResult.getTag();
	}
}
