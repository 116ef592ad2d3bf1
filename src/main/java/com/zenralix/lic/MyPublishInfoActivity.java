/*
 * Menu screen listing the categories of the user's own published posts. Recruitment, comprehensive
 * and other info each open RimInfoListActivity with TYPE 1, 3 or 5, a title, and FLAG "MY". Resume
 * and pal rows check a stored boolean. If it is set they open the detail screen, otherwise the
 * publish form in ADD mode.
 */
package com.zenralix.lic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.util.PreferencesUtil;

public class MyPublishInfoActivity extends BaseActivity{
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;
	
	@AbIocView(click = "onClick",id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick",id = R.id.iv_home)
	private ImageView iv_home;

	@AbIocView(click = "onClick",id = R.id.rl_recruit)
	private RelativeLayout rl_recruit;
	@AbIocView(click = "onClick",id = R.id.rl_resume)
	private RelativeLayout rl_resume;
	@AbIocView(click = "onClick",id = R.id.rl_pal)
	private RelativeLayout rl_pal;
	@AbIocView(click = "onClick",id = R.id.rl_service)
	private RelativeLayout rl_service;
	@AbIocView(click = "onClick",id = R.id.rl_other)
	private RelativeLayout rl_other;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_my_publish_info);
		init();
	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_home:
				startActivity(HomeActivity.class);
				break;
			case R.id.rl_recruit:
					// The TYPE value picks which category RimInfoListActivity lists, and FLAG "MY"
					// is passed alongside it.
					startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"},new String[]{"1","我发布的招聘","MY"});
				break;
			case R.id.rl_resume:
				// The preference defaults to false, so a user with no stored flag is sent to the
				// publish form.
				boolean isPublishResume = PreferencesUtil.getPreferences(this, "isPublishResume", false);
				if(isPublishResume){
					startActivity(ResumeDetailActivity.class,new String[]{"FLAG"},new String[]{"MY"});
				}else{
					startActivity(ResumePublishActivity.class,new String[]{"TYPE"},new String[]{"ADD"});
				}
		    	break;	
			case R.id.rl_pal:
				// The key is read exactly as written here. It has to match the key used wherever
				// this flag is stored.
				boolean isPublishPal = PreferencesUtil.getPreferences(this, "isPublishpal", false);
				if(isPublishPal){
					startActivity(PalDetailActivity.class,new String[]{"FLAG"},new String[]{"MY"});
				}else{
					startActivity(PalPublishActvity.class,new String[]{"TYPE"},new String[]{"ADD"});
				}
		    	break;	
			case R.id.rl_service:
				startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"},new String[]{"3","我发布的综合信息","MY"});

			break;
			case R.id.rl_other:
				startActivity(RimInfoListActivity.class, new String[]{"TYPE","TITLE","FLAG"},new String[]{"5","我发布的其他信息","MY"});
			break;
		default:
			break;
		}
	}
	private void init() {
		tv_title.setText(getResources().getString(R.string.personal_my_publish));
		// No action button is shown on this screen.
		iv_attention.setVisibility(View.GONE);
		
	}



}
