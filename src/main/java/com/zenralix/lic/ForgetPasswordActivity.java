/*
 * Runs a two-step password reset. In the first step the user enters a phone number and requests an
 * SMS code, which starts a 60-second countdown, then sends the phone, the code and the
 * memberCategory taken from the launching intent. If that reply succeeds, the forget panel is
 * swapped for the reset panel. In the second step a new password is entered twice, checked, and
 * sent with the phone number stored in the first step, and the screen closes on success. Countdown
 * ticks and all three server replies come back through one handler, told apart by msg.what.
 */
package com.zenralix.lic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.entity.BaseEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.util.Constant;
import com.zenralix.util.StringUtil;

public class ForgetPasswordActivity extends BaseActivity {

	@AbIocView(id = R.id.ll_forget)
	private LinearLayout ll_forget;
	@AbIocView(id = R.id.ll_reset)
	private LinearLayout ll_reset;
	@AbIocView(id = R.id.et_psw)
	private EditText et_psw;
	@AbIocView(id = R.id.et_repsw)
	private EditText et_repsw;
	@AbIocView(id = R.id.et_tel)
	private EditText et_tel;
	@AbIocView(id = R.id.et_code)
	private EditText et_code;
	
	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(id = R.id.iv_publish)
	private ImageView iv_publish;
	@AbIocView(id = R.id.iv_next)
	private ImageView iv_next;
	@AbIocView(id = R.id.tv_count_down)
	private TextView tv_count_down;
	@AbIocView(id = R.id.iv_next_step, click = "onClick")
	private ImageView iv_next_step;
	@AbIocView(id = R.id.tv_send_code, click = "onClick")
	private TextView tv_send_code;
	
	@AbIocView(id = R.id.iv_back, click = "onClick")
	private ImageView iv_back;
	@AbIocView(id = R.id.iv_finish, click = "onClick")
	private ImageView iv_finish;

	/**
	 * Seconds left on the resend countdown; onClick sets it back to 60 and the handler lowers it
	 * once per tick.
	 */
	private int seconds = 60;
	/**
	 * Last trimmed phone number; the reset request reuses this value rather than reading et_tel
	 * again.
	 */
	private String mobileNum = "";
	private String password = "";
	private String mobileCaptcha = "";
	/**
	 * Holds whichever server reply came last; each of the three reply cases overwrites it.
	 */
	private BaseEntity baseEntity = null;
	/**
	 * Taken from the intent extra in onCreate and passed unchanged to both the forget and reset
	 * requests; it is null if the extra is absent.
	 */
	private String memberCategory = "";
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Countdown tick. seconds drops before it is shown, so a start of 60 shows "剩余59秒"
			// first. At 0 the send button comes back and the chain stops.
			case Constant.WHAT_COUNT_DOWN:
				seconds--;
				if (seconds > 0) {
					tv_count_down.setText("剩余" + seconds + "秒");
					handler.sendEmptyMessageDelayed(Constant.WHAT_COUNT_DOWN, 1000);
				} else {
					tv_send_code.setVisibility(View.VISIBLE);
					tv_count_down.setVisibility(View.GONE);
					handler.removeMessages(Constant.WHAT_COUNT_DOWN);
				}
				break;
			// Only the server message is shown; a failed request does not stop or reset the
			// countdown.
			case HttpConstant.URL_GET_MOBILE_CAPTCHA:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
				}
				break;
			case HttpConstant.URL_FORGET_PSW:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						ll_forget.setVisibility(View.GONE);
						ll_reset.setVisibility(View.VISIBLE);
						tv_title.setText(getResources().getString(R.string.login_reset_title));
					}
				}
				// Runs whether the reply is null, failed or successful, so the user can always
				// submit again.
				iv_next_step.setVisibility(View.VISIBLE);
				iv_next.setVisibility(View.GONE);
				break;
			case HttpConstant.URL_RESET_PSW:
				baseEntity = (BaseEntity) msg.obj;
				if (baseEntity != null) {
					showToast(baseEntity.getMsg());
					if (baseEntity.isSuccess()) {
						// Only a successful reset closes the screen; on failure the reset panel
						// stays up for another try.
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_forget_password);

		memberCategory = getIntent().getStringExtra("memberCategory");
		
		init();
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send_code:
			mobileNum = et_tel.getText().toString().trim();
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
				return;
			}
			tv_send_code.setVisibility(View.GONE);
			tv_count_down.setVisibility(View.VISIBLE);
			// restart the countdown for every new request
			seconds = 60;
			// Sent with no delay, so the label changes at once and later ticks follow at
			// one-second intervals.
			handler.sendEmptyMessage(Constant.WHAT_COUNT_DOWN);
			// The reply arrives in the handler under URL_GET_MOBILE_CAPTCHA.
			getMobileCaptcha(mobileNum);
			break;
		case R.id.iv_next_step:
			mobileNum = et_tel.getText().toString().trim();
			mobileCaptcha = et_code.getText().toString().trim();
			if (StringUtil.isEmpty(mobileNum)) {
				showToast("手机号不能为空!");
				return;
			}
			if (StringUtil.isEmpty(mobileCaptcha)) {
				showToast("验证码不能为空!");
				return;
			}

			// The reply arrives in the handler as URL_FORGET_PSW, which decides whether the reset
			// panel is shown.
			forgetPassword(mobileNum, mobileCaptcha, memberCategory);
			// The next-step button stays hidden until reply URL_FORGET_PSW arrives, which blocks repeated
			// submissions.
			iv_next_step.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_finish:
			// Both entries are trimmed before they are checked, so spaces at either end never
			// count toward the password.
			password = et_psw.getText().toString().trim();
			String repsw = et_repsw.getText().toString().trim();

			if (StringUtil.isEmpty(password)) {
				showToast("密码不能为空!");
				return;
			}
			// The format rule lives in StringUtil.isPassword; the two entries are compared only
			// after the format passes.
			if (!StringUtil.isPassword(password)) {
				showToast("密码格式错误!");
				return;
			}
			if (!password.equals(repsw)) {
				showToast("两次密码不一致,请重新输入!");
				return;
			}
			// mobileNum is the number saved in the first step, which ties the reset to the phone
			// that received the code.
			resetPassword(mobileNum, password, memberCategory);
			break;
		}
	}

	/**
	 * Puts the screen in its first-step state: forget title, publish icon hidden, only the forget
	 * panel visible.
	 */
	private void init() {
		tv_title.setText(getResources().getString(R.string.login_forget_title));
		iv_publish.setVisibility(View.GONE);
		
		ll_forget.setVisibility(View.VISIBLE);
		ll_reset.setVisibility(View.GONE);
	}

	public void getMobileCaptcha(String mobileNum) {
		// Each request gets a new HttpResult bound to this handler, with a label string as its
		// third argument.
		HttpResult httpResult = new HttpResult(ForgetPasswordActivity.this, handler, "获取验证码");
		// The number is sent with a fixed "1" as the second argument.
		httpResult.getMobileCaptcha(mobileNum, "1");
	}

	private void forgetPassword(String mobileNum, String mobileCaptcha,
			String memberCategory) {
		HttpResult httpResult = new HttpResult(ForgetPasswordActivity.this,
				handler, "忘记密码");
		httpResult.forgetPassword(mobileNum, mobileCaptcha, memberCategory);	
	}

	private void resetPassword(String mobileNum, String newPassword,
			String memberCategory) {
		HttpResult httpResult = new HttpResult(ForgetPasswordActivity.this,
				handler, "重置密码");
		httpResult.resetPassword(mobileNum, newPassword, memberCategory);	
	}
}
