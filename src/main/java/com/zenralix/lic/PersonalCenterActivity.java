/*
 * Personal-center screen for a signed-in member: it shows cached balances and badge counts,
 * refreshes them from the server on start, and routes taps to the account screens or to network
 * requests. onStart either renders stored preferences through init() or re-logs in, either
 * third-party via openid or with the stored mobile and password. The login reply arrives in
 * handler, which saves the member through ViewUtil.addMember and then calls init(). Every
 * HttpResult built here is given handler, and the replies are dispatched on msg.what. The
 * withdrawal-password dialogs also report to handler, passing the entered text through the fields
 * psw and newPsw across several steps.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.MemberBean;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.FeedbackEntity;
import com.zenralix.entity.MemberEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;
import com.zenralix.util.HttpUtil;
import com.zenralix.util.PreferencesUtil;
import com.zenralix.util.StringUtil;
import com.zenralix.util.ViewUtil;

import java.math.BigDecimal;

/**  
 * @Description: 个人中心界面
 */
public class PersonalCenterActivity extends BaseActivity {

	/**
	 * Set to this in onCreate and used as the Context for preferences, dialogs and requests.
	 */
	private Activity activity;
	
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	@AbIocView(id = R.id.tv_property_money)
	private TextView tv_property_money;
	@AbIocView(id = R.id.tv_withdraw_money)
	private TextView tv_withdraw_money;
	@AbIocView(id = R.id.tv_frost_money)
	private TextView tv_frost_money;
	@AbIocView(id = R.id.tv_assist_money)
	private TextView tv_assist_money;
	@AbIocView(id = R.id.tv_order_num)
	private TextView tv_order_num;
	@AbIocView(id = R.id.tv_evaluate_num)
	private TextView tv_evaluate_num;
	@AbIocView(id = R.id.tv_sys_msg_num)
	private TextView tv_sys_msg_num;
	
	@AbIocView(id = R.id.iv_back,click="onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.ll_money,click="onClick")
	private LinearLayout ll_money;
	@AbIocView(id = R.id.ll_withdraw,click="onClick")
	private LinearLayout ll_withdraw;
	@AbIocView(id = R.id.ll_scan,click="onClick")
	private LinearLayout ll_scan;
	@AbIocView(id = R.id.rl_order,click="onClick")
	private RelativeLayout rl_order;
	@AbIocView(id = R.id.rl_ad,click="onClick")
	private RelativeLayout rl_ad;
	@AbIocView(id = R.id.rl_basic_info,click="onClick")
	private RelativeLayout rl_basic_info;
	@AbIocView(id = R.id.rl_sys_msg,click="onClick")
	private RelativeLayout rl_sys_msg;
	@AbIocView(id = R.id.rl_login_psw,click="onClick")
	private RelativeLayout rl_login_psw;
	@AbIocView(id = R.id.rl_withdraw_psw,click="onClick")
	private RelativeLayout rl_withdraw_psw;
	@AbIocView(id = R.id.rl_feedback,click="onClick")
	private RelativeLayout rl_feedback;
	@AbIocView(id = R.id.iv_loginout,click="onClick")
	private ImageView iv_loginout;
	@AbIocView(id = R.id.rl_addr,click="onClick")
	private RelativeLayout rl_addr;
	@AbIocView(id = R.id.rl_evaluate,click="onClick")
	private RelativeLayout rl_evaluate;
	@AbIocView(id = R.id.rl_auction,click="onClick")
	private RelativeLayout rl_auction;
	@AbIocView(id = R.id.rl_firm,click="onClick")
	private RelativeLayout rl_firm;
	@AbIocView(id = R.id.rl_attention,click="onClick")
	private RelativeLayout rl_attention;
	@AbIocView(id = R.id.rl_code,click="onClick")
	private RelativeLayout rl_code;
	@AbIocView(id = R.id.rl_publish,click="onClick")
	private RelativeLayout rl_publish;
	@AbIocView(id = R.id.rl_receive_resume,click="onClick")
	private RelativeLayout rl_receive_resume;
	
	/**
	 * Replies are parsed into these fields in handler; each one is overwritten by the next message
	 * of its kind.
	 */
	private BaseEntity baseEntity = null;
	private BeanEntity beanEntity = null;
	/**
	 * Old withdrawal password from the reset flow's first dialog; it keeps its last value until
	 * the next reset.
	 */
	private String psw = "";
	/**
	 * New withdrawal password from the first entry dialog, compared later with the confirmation
	 * entry.
	 */
	private String newPsw = "";
	private FeedbackEntity feedbackEntity = null;
	private MemberEntity memberEntity= null;
	/**
	 * TYPE extra from the launching intent; onStart reads it once and then sets it to "", so the
	 * "LOGIN" case applies only to the first start.
	 */
	private String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加Activity到堆栈
		BaseApplication.getInstance().add(this);

		setContentView(R.layout.activity_personal_center);

		activity = this;
		
		Intent intent=getIntent();
		// May be null when the launcher sets no TYPE extra.
		type = intent.getStringExtra("TYPE");
		

	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		
		// A null TYPE extra is handled by the isEmpty check before equals. With TYPE "LOGIN" the
		// first start sends no request and only shows the stored values; every later start logs in
		// again so the balances, badges and edited details are refreshed.
		if(!StringUtil.isEmpty(type)&&type.equals("LOGIN")){
			init();
			type = "";
		}else{
			//网络请求
			Boolean isRefesh=true;
			// With no network a toast is shown and init() renders the cached values instead of
			// sending a request.
			if (HttpUtil.isNetworkConnected(this)) {
				isRefesh=true;
			}else {
				isRefesh=false;
				showToast("网络异常！");
			}
			
			if (isRefesh!=null&&isRefesh) {
				// A non-empty stored openid selects the third-party login; otherwise the stored
				// mobile and password are used.
				String openid=PreferencesUtil.getPreferences(activity, "openid", "");
				if (!StringUtil.isEmpty(openid)) {
					String loginType=PreferencesUtil.getPreferences(activity, "loginType", "");
					thirdPartyLogin(openid, loginType);
				}else {
					login();
				}
			}else{
				init();
			}		
		}		
	}
	
	/**
	 * Renders the screen only from SharedPreferences, so it shows whatever the last login reply or
	 * cache holds; it sends no request itself.
	 */
	private void init(){
		
		String name=PreferencesUtil.getPreferences(activity, "name", "");
		Log.i("TAG", name+"********111111111***********");
		// Falls back to the stored mobile number when no name is saved.
		if(StringUtil.isEmpty(name)){
			name=PreferencesUtil.getPreferences(activity, "member_mobile", "");
		}
		Log.i("TAG", name+"********222222222***********");
		tv_name.setText(name);
		// balance and frozenFund must be stored as decimal strings, or the BigDecimal constructor
		// throws NumberFormatException; the default "0" covers missing keys.
		BigDecimal totalAssets = new BigDecimal(PreferencesUtil.getPreferences(activity, "balance", "0"))
				.add(new BigDecimal(PreferencesUtil.getPreferences(activity, "frozenFund", "0")));
		// Rounds to two places half-up, for example balance "12.345" plus frozenFund "0.5" gives
		// 12.845, which is shown as "￥12.85".
		tv_property_money.setText("￥"+totalAssets.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
		// These three amounts are shown as stored, without the rounding used for the total.
		tv_withdraw_money.setText("￥"+PreferencesUtil.getPreferences(activity, "canCash", "0"));
		tv_frost_money.setText("￥"+PreferencesUtil.getPreferences(activity, "frozenFund", "0"));
		tv_assist_money.setText("￥"+PreferencesUtil.getPreferences(activity, "tradeCommission", "0"));
		
		int orderNum=PreferencesUtil.getPreferences(activity, "orderNum", 0);
		// Badge rule, shared by all three counters: 0 or below hides the badge, 1 to 9 shows the
		// number (3 shows "3"), and 10 or more shows "9+" (12 shows "9+").
		if(orderNum>0&&orderNum<10){
			tv_order_num.setVisibility(View.VISIBLE);
			tv_order_num.setText(orderNum+"");
		}else if(orderNum>=10){
			tv_order_num.setVisibility(View.VISIBLE);
			tv_order_num.setText("9+");
		}else{
			tv_order_num.setVisibility(View.GONE);
		}
		
		int evaluateNum=PreferencesUtil.getPreferences(activity, "evaluateNum", 0);
		if(evaluateNum>0&&evaluateNum<10){
			tv_evaluate_num.setVisibility(View.VISIBLE);
			tv_evaluate_num.setText(evaluateNum+"");
		}else if(evaluateNum>=10){
			tv_evaluate_num.setVisibility(View.VISIBLE);
			tv_evaluate_num.setText("9+");
		}else {
			tv_evaluate_num.setVisibility(View.GONE);
		}
		
		int sysMsgNum=PreferencesUtil.getPreferences(activity, "readMessageCount", 0);
		if(sysMsgNum>0&&sysMsgNum<10){
			tv_sys_msg_num.setVisibility(View.VISIBLE);
			tv_sys_msg_num.setText(sysMsgNum+"");
		}else if(sysMsgNum>=10){
			tv_sys_msg_num.setVisibility(View.VISIBLE);
			tv_sys_msg_num.setText("9+");
		}else {
			tv_sys_msg_num.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		
		
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
			
		//资金流水	
		case R.id.ll_money:
			
			startActivity(FundRecordActivity.class);
			break;
			
		//申请提现	
		case R.id.ll_withdraw:
			
			// isNullWithdPsw true means no withdrawal password is set yet, so the set-password
			// dialog chain starts at WHAT_ALIPAY_REPSW. Otherwise the server checks the
			// withdrawal, and its reply at URL_VALIDAT_CASH opens WithdrawActivity.
			boolean isNullWithdPsw=PreferencesUtil.getPreferences(activity, "isNullWithdPsw", false);
			if(isNullWithdPsw){
				DialogUtil.showPswSetDilog(
						activity,
						activity.getResources().getString(
								R.string.withdraw_dialog_new_title),
						handler, Constant.WHAT_ALIPAY_REPSW);
			}else{
				validatCash(PreferencesUtil.getPreferences(activity, "apiKey", ""));		
			}
			
			break;
			
			//扫码开票	
			case R.id.ll_scan:
				startActivity(ScanCodeActivity.class,new String[]{"TYPE","SN"},new String[]{"PERSONAL",""});
				
				break;
			
			//我的交易	
			case R.id.rl_order:
			startActivity(MyOrderActivity.class,new String[]{"TYPE"},new String[]{"PERSONAL"});
						
			break;
			
			//广告投放
			case R.id.rl_ad:
				
				startActivity(MyAdActivity.class,new String[]{"TYPE"},new String[]{"FLOW"});
	
				break;
				
			//基本资料	
			case R.id.rl_basic_info:
				startActivity(BasicInfoActivity.class);
				
				break;
				
			//系统消息	
			case R.id.rl_sys_msg:
				startActivity(SystemMessageActivity.class,new String[]{"TYPE"},new String[]{"PERSONAL"});
				
				break;
				
			//登录密码	
			case R.id.rl_login_psw:
				startActivity(UpdatePasswordActivity.class,new String[]{"TYPE"},new String[]{"PERSONAL"});
				
				break;
			
			//提现密码	
			case R.id.rl_withdraw_psw:
				
				boolean isNullWithdPsw1=PreferencesUtil.getPreferences(activity, "isNullWithdPsw", false);
				// Without a password this starts the set flow, which asks for the new password
				// twice. With a password it first asks for the current one (WHAT_ALIPAY_PSW).
				if(isNullWithdPsw1){
					DialogUtil.showPswSetDilog(
							activity,
							activity.getResources().getString(
									R.string.withdraw_dialog_new_title),
							handler, Constant.WHAT_ALIPAY_REPSW);
				}else{
					DialogUtil.showPswSetDilog(
							activity,
							activity.getResources().getString(
									R.string.withdraw_dialog_title),
							handler, Constant.WHAT_ALIPAY_PSW);	
				}
				
				
				break;
			
			//意见反馈	
			case R.id.rl_feedback:
				
				// Asks for page "1" of the member's feedback; the reply chooses between the list
				// screen and the new-feedback screen.
				getFeedbacks(PreferencesUtil.getPreferences(activity, "apiKey", ""),"1");
				
				break;
				
			//退出登陆	
			case R.id.iv_loginout:
			
				// Local sign-out state is cleared only after the server confirms success in
				// handler.
				loginOut(PreferencesUtil.getPreferences(activity, "apiKey", ""));
				break;
				
			//地址管理	
			case R.id.rl_addr:
				startActivity(MyAddressActivity.class,new String[]{"TYPE"},new String[]{"PERSONAL"});
				
				break;
				
			//我的评价	
			case R.id.rl_evaluate:
				startActivity(MyEvaluateActivity.class);
				
				break;
				
			//竞拍列表	
			case R.id.rl_auction:
			    startActivity(MyAuctionActivity.class);
					
			break;
			
			//联系厂家	
			case R.id.rl_firm:
				
				startActivity(MyFirmActivity.class);
				break;
				
			//我的关注	
			case R.id.rl_attention:
				startActivity(MyAttentionActivity.class);
				break;
				
			//我的二维码
			case R.id.rl_code:
				// The QR content comes back in the reply and is shown in a dialog in handler.
				getMyQrCode(PreferencesUtil.getPreferences(activity, "apiKey", ""));				
				break;
			//我的发布
			case R.id.rl_publish:
				startActivity(MyPublishInfoActivity.class);
				break;
			//我收到的简历
			case R.id.rl_receive_resume:
				// Besides TYPE, this screen also receives its title text from the string
				// resources.
				startActivity(MyReceiveResumeActivity.class,new String[] {"TYPE","TITLE"},
						new String[] {"0",getResources().getString(R.string.personal_my_receive_resume)});
				break;
				
			default:
			break;
		}
	}

	/**
	 * Created on the thread that constructs the activity, which is the main thread for an
	 * Activity, so handleMessage can update views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case HttpConstant.URL_LOGIN_OUT:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// Clearing openid and loginType ensures that a later personal-center start
						// does not choose the third-party login path.
						PreferencesUtil.addPreferences(activity, "openid", "");
						PreferencesUtil.addPreferences(activity, "loginType", "");
						ViewUtil.deleteMember(activity);
						BaseApplication.is_login=false;
						// Sends the user to LoginActivity with TYPE "HOME" and closes this screen.
						startActivity(LoginActivity.class,new String[]{"TYPE"},new String[]{"HOME"});		
						finish();
					}

				}
				break;
				
			case HttpConstant.URL_VALIDAT_CASH:
				beanEntity = (BeanEntity) msg.obj;
				if(beanEntity != null){
					showToast(beanEntity.getMsg());
					if (beanEntity.isSuccess()) {
						
						// On success the value from the reply is passed to WithdrawActivity as
						// PRICE.
						startActivity(WithdrawActivity.class,
								new String[]{"PRICE","TYPE"},
								new String[]{beanEntity.getBean(),"PERSONAL"});
					}else{
						// On this failure state the set-new-password dialog opens, the same dialog
						// a tap on ll_withdraw opens when isNullWithdPsw is true.
						if(beanEntity.getStates()==601){
							DialogUtil.showPswSetDilog(activity, activity.getResources().getString(R.string.withdraw_dialog_new_title),
									handler, Constant.WHAT_ALIPAY_REPSW);
						}
					}
				}
				
				break;
			//设置提现密码	
			case Constant.WHAT_ALIPAY_REPSW:
				newPsw=(String) msg.obj;
				// A confirmation dialog follows, and its entry arrives at WHAT_ALIPAY_REPSW_AGAIN.
				DialogUtil.showPswSetDilog(activity, activity.getResources().getString(R.string.withdraw_dialog_title_again),
						handler, Constant.WHAT_ALIPAY_REPSW_AGAIN);
				break;
				
			//重设提现密码	
			case Constant.WHAT_ALIPAY_PSW:
				// Reset flow, step one: this keeps the old password, then asks for the new one
				// (WHAT_ALIPAY_REPSW), then asks for it again (WHAT_ALIPAY_REPSW_AGAIN).
				psw = (String) msg.obj;
				DialogUtil.showPswSetDilog(activity, activity.getResources().getString(R.string.withdraw_dialog_new_title),
						handler, Constant.WHAT_ALIPAY_REPSW);
				
				break;
				
			//再次设置提现密码	
			case Constant.WHAT_ALIPAY_REPSW_AGAIN:
				// Uses equals on newPsw, so newPsw must already hold the first entry.
				String reNewPsw=(String) msg.obj;
				
				// Nothing is sent when the two entries differ. The request uses psw from step one;
				// on the set-password path, which starts at WHAT_ALIPAY_REPSW, psw is not collected.
				if(!newPsw.equals(reNewPsw)){
					
					showToast("提现新密码两次输入不一致！");
				}else{
					resetCashPassword(PreferencesUtil.getPreferences(activity, "apiKey", ""), psw, newPsw);					
				}
				break;
				
			//设置提现密码成功	
			case HttpConstant.URL_RESET_CASH_PSW:
				baseEntity = (BaseEntity) msg.obj;
				if(baseEntity != null){
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// After success the stored flag is set to false, so the next withdraw tap
						// goes to validatCash instead of the set-password dialog.
						PreferencesUtil.addPreferences(activity, "isNullWithdPsw", false);					
					}
				}
				
				break;
				
			//意见反馈
			case HttpConstant.URL_GET_FEEDBACK:
				feedbackEntity=(FeedbackEntity) msg.obj ;
				if(feedbackEntity!=null){
					
					// A successful reply opens the feedback list; a failed one opens the
					// new-feedback form. A null reply opens nothing.
					if(feedbackEntity.isSuccess()){
						startActivity(FeedBackListActivity.class,new String[]{"TYPE"},
								new String[]{"PERSONAL"});
						
					}else{
						startActivity(FeedBackActivity.class,new String[]{"TYPE"},
								new String[]{"PERSONAL"});
					}
				}
				
				break;
			//刷新用户信息	
			case HttpConstant.URL_THIRD_LOGIN:
								
				memberEntity=(MemberEntity) msg.obj;
				if(memberEntity!=null){
					
					// The third-party refresh reports success with a toast, while the mobile-login
					// refresh below stays silent on success.
					if(memberEntity.isSuccess()){
						showToast("刷新成功");
						MemberBean bean=memberEntity.getAppMember();
						
						ViewUtil.addMember(PersonalCenterActivity.this, bean);
						
					}else{
						showToast("刷新失败");				
					}
				}
				// Runs even when the reply is null or failed, so the screen still shows the stored
				// values.
				init();
				break;
			
			//刷新用户信息
			case HttpConstant.URL_MEMBER_LOGIN:
									
				memberEntity=(MemberEntity) msg.obj;
				if(memberEntity!=null){
					
					if(memberEntity.isSuccess()){
						
						MemberBean bean=memberEntity.getAppMember();						
						ViewUtil.addMember(PersonalCenterActivity.this, bean);
						
					}else{
						showToast("数据更新失败");				
					}
				}
				init();
				break;
				
			//获取二维码	
			case HttpConstant.URL_GET_MY_QRCODE:
				beanEntity=(BeanEntity) msg.obj;
				if(beanEntity!=null){
					if(beanEntity.isSuccess()){
						// The dialog is labelled with the stored name and shows the content
						// returned by the server.
						String name=PreferencesUtil.getPreferences(activity, "name", "");
						
						DialogUtil.showBarcode(PersonalCenterActivity.this,name,beanEntity.getBean());
					}else{
						showToast(beanEntity.getMsg());
					}
				}							
				break;
			
			default:
				break;
			}
		}
	};
	/**
	 * 退出登陆
	 * 
	 * @param apiKey
	 */
	private void loginOut(String apiKey) {
		// 联网获取
		HttpResult httpResult = new HttpResult(activity, handler, "退出登陆");
		// The reply arrives in handler as HttpConstant.URL_LOGIN_OUT.
		httpResult.loginOut(apiKey);
	}
	
	/**
	 * 验证是否可以提现
	 * 
	 * @param apiKey
	 */
	private void validatCash(String apiKey) {
		// 联网获取
		HttpResult httpResult = new HttpResult(activity, handler, "验证是否可以提现 ！");
		// The reply arrives as HttpConstant.URL_VALIDAT_CASH.
		httpResult.validatCash(apiKey);
	}
	
	/**
	 * 获取我的二维码
	 * 
	 * @param apiKey
	 */
	private void getMyQrCode(String apiKey) {
		// 联网获取
		HttpResult httpResult = new HttpResult(activity, handler, "获取我的二维码！");
		// The reply arrives as HttpConstant.URL_GET_MY_QRCODE.
		httpResult.getMyQrCode(apiKey);
	}
	
	/**
	 * 重设提现密码
	 * 
	 * @param apiKey
	 * @param password
	 * @param newPassword
	 */
	private void resetCashPassword(String apiKey, String password, String newPassword) {

		// 联网获取
		HttpResult httpResult = new HttpResult(activity, handler, "重设提现密码！");
		// Sends the old password from the reset flow together with the confirmed new one; the
		// reply arrives as HttpConstant.URL_RESET_CASH_PSW.
		httpResult.resetCashPassword(apiKey, password, newPassword);
	}
	
	/**
	 * 意见反馈界面
	 * 
	 * @param apiKey
	 * @param pageNumber
	 */
	private void getFeedbacks(String apiKey, String pageNumber) {
		// 联网获取
		HttpResult httpResult = new HttpResult(activity, handler, null);
		// Passes null as the label where the other requests pass a text; the reply arrives as
		// HttpConstant.URL_GET_FEEDBACK.
		httpResult.getFeedbacks(apiKey, pageNumber);
	}
	
	/**
	 * 登录
	 */
	private void login() {
		
		// 联网获取
		String mobileNum=PreferencesUtil.getPreferences(this, "member_mobile", "");
		String password=PreferencesUtil.getPreferences(this, "member_password", "");
		// The login location comes from the application's current city, and the client id from
		// BaseApplication.cid.
		String loginLocation=BaseApplication.cityBean.getCity();
		String cid=BaseApplication.cid;
		
		HttpResult httpResult = new HttpResult(this, handler, "刷新用户信息");
		// The reply arrives as HttpConstant.URL_MEMBER_LOGIN; it stores the member and then calls
		// init().
		httpResult.login(mobileNum, password,cid,loginLocation);
	}
	
	/**
	 * 第三方登录
	 * 
	 * @param openid
	 * @param loginType
	 */
	private void thirdPartyLogin(String openid, String loginType) {

		// 联网获取
		HttpResult httpResult = new HttpResult(this, handler, "刷新用户信息");
		// The reply arrives as HttpConstant.URL_THIRD_LOGIN and is handled the same way as the
		// mobile login, with toasts for both outcomes.
		httpResult.thirdPartyLogin(openid, loginType);
	}
	
	
}
