/*
 * Builds title-less dialogs from layouts through createDialog and wires their buttons. Each choice
 * goes back to the caller as a Message posted to the given Handler: the result type is in what,
 * and any data is in obj or arg1. Every handler that sends a message dismisses its dialog first.
 * Cancel buttons other than the two-button dialog's send nothing. The two date dialogs share
 * initDatePickers, which keeps the day picker's range in step with the chosen year and month.
 */
package com.zenralix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenralix.http.HttpConstant;
import com.zenralix.lic.R;

import java.util.Calendar;

/**
 * 各种对话框，结果通过Handler消息返回
 */
public class DialogUtil {

	private static Dialog createDialog(Context context, int layoutId) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must be called before setContentView, or Android throws once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		return dialog;
	}

	/**
	 * 两个按钮的对话框：确定发送DILOG_SURE，取消发送DILOG_CANCEL，obj都为tag
	 * @param cancelable 能否用返回键或点击外部关闭
	 */
	public static void showDilogBytwoBtn(Context context, String tag, Handler handler, String msg, String cancelTxt,
			String okTxt, boolean cancelable) {
		showDilogBytwoBtn(context, tag, handler, msg, cancelTxt, okTxt, cancelable, HttpConstant.DILOG_SURE);
	}

	/**
	 * 两个按钮的对话框：确定发送what，取消发送DILOG_CANCEL，obj都为tag
	 * @param cancelable 能否用返回键或点击外部关闭
	 */
	public static void showDilogBytwoBtn(Context context, final String tag, final Handler handler, String msg,
			String cancelTxt, String okTxt, boolean cancelable, final int what) {
		final Dialog dialog = createDialog(context, R.layout.dialog_two_btn);
		// When the dialog is cancelable, back or an outside touch closes it without any message;
		// only the two buttons report.
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
		TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		TextView btn_sure = (TextView) dialog.findViewById(R.id.btn_sure);
		btn_cancel.setText(cancelTxt);
		btn_sure.setText(okTxt);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The tag travels in obj, so one handler can tell which dialog answered.
				handler.obtainMessage(HttpConstant.DILOG_CANCEL, tag).sendToTarget();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The caller picks the confirm code in what, so several two-button dialogs can
				// share one handler.
				handler.obtainMessage(what, tag).sendToTarget();
			}
		});
		dialog.show();
	}

	/**
	 * 一个按钮的提示框，点击按钮发送what
	 */
	public static void showDilogByOneBtn(Activity activity, final Handler handler, String msg, String btnTxt,
			final int what) {
		// The Dialog's default cancel behaviour is kept, so back can close it without sending
		// what.
		final Dialog dialog = createDialog(activity, R.layout.dialog_one);
		((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
		TextView btn_sure = (TextView) dialog.findViewById(R.id.btn_sure);
		btn_sure.setText(btnTxt);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The message is empty: it has only what, with no obj or args.
				handler.sendEmptyMessage(what);
			}
		});
		dialog.show();
	}

	/**
	 * 列表选择框：选中后发送DILOG_SURE，obj为选中的文字，arg1为key
	 */
	public static void showListViewDialog(Activity activity, final Handler handler, final String[] items,
			final int key) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_listview);
		// An outside touch closes the list with no message.
		dialog.setCanceledOnTouchOutside(true);
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		listview.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				items == null ? new String[0] : items));
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// position indexes items directly because the adapter is built on that same array.
				// arg1 carries key so the caller knows which list was shown; arg2 is always 0.
				handler.obtainMessage(HttpConstant.DILOG_SURE, key, 0, items[position]).sendToTarget();
			}
		});
		dialog.show();
	}

	/**
	 * 6位数字密码输入框：输满6位后发送what，obj为输入的密码
	 */
	public static void showPswSetDilog(Activity activity, String title, final Handler handler, final int what) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_psw_set);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		final EditText et_psw = (EditText) dialog.findViewById(R.id.et_psw);
		et_psw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Sends as soon as the text is exactly six characters long; the isShowing check
				// keeps a later change from sending again after dismissal.
				if (s.length() == 6 && dialog.isShowing()) {
					dialog.dismiss();
					handler.obtainMessage(what, s.toString()).sendToTarget();
				}
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 选择日期（生日），确定后发送what，obj为yyyy-MM-dd
	 */
	public static void getDate(Activity activity, final Handler handler, final int what) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_date_select_wheel);
		final Calendar now = Calendar.getInstance();
		// The birthday range runs from 1900 to the current year, and the pickers start on today.
		final NumberPicker[] date = initDatePickers(dialog, 1900, now.get(Calendar.YEAR), now);
		dialog.findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The pickers hold 1-based months, so no shift is needed. Month 3 and day 7 become
				// "03" and "07", and the year is padded to four digits.
				String str = String.format("%04d-%02d-%02d", date[0].getValue(), date[1].getValue(), date[2].getValue());
				handler.obtainMessage(what, str).sendToTarget();
			}
		});
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 选择日期和时间，确定后发送what，obj为DateUtil.dateToStrMM的格式(yyyy-MM-dd HH:mm)
	 */
	public static void getDates(Activity activity, final Handler handler, final int what) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_date_select_wheel1);
		final Calendar now = Calendar.getInstance();
		// Only this year and next year can be picked, starting at the current date and time.
		final NumberPicker[] date = initDatePickers(dialog, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + 1, now);
		final NumberPicker hours = initPicker(dialog, R.id.hours, 0, 23, now.get(Calendar.HOUR_OF_DAY));
		final NumberPicker mins = initPicker(dialog, R.id.mins, 0, 59, now.get(Calendar.MINUTE));
		dialog.findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Calendar c = Calendar.getInstance();
				// Calendar months are 0-based, so picker month 3 becomes 2 (March). Seconds are
				// zeroed, and dateToStrMM drops them anyway.
				c.set(date[0].getValue(), date[1].getValue() - 1, date[2].getValue(), hours.getValue(),
						mins.getValue(), 0);
				handler.obtainMessage(what, DateUtil.dateToStrMM(c.getTime())).sendToTarget();
			}
		});
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 年、月、日三个选择器，日的范围随年月变化
	 */
	private static NumberPicker[] initDatePickers(Dialog dialog, int minYear, int maxYear, Calendar now) {
		final NumberPicker year = initPicker(dialog, R.id.year, minYear, maxYear, now.get(Calendar.YEAR));
		final NumberPicker month = initPicker(dialog, R.id.month, 1, 12, now.get(Calendar.MONTH) + 1);
		final NumberPicker day = initPicker(dialog, R.id.day, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
				now.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar c = Calendar.getInstance();
				// Day 1 is used so that set() cannot roll over: on the 31st, setting February
				// would move the calendar into March and give the wrong month length.
				c.set(year.getValue(), month.getValue() - 1, 1);
				// Lowering the maximum pulls a larger selected day down to it; for example, day 31
				// in January becomes 28 or 29 on switching to February.
				day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		// Only year and month affect the day range, so the day picker gets no listener.
		year.setOnValueChangedListener(listener);
		month.setOnValueChangedListener(listener);
		return new NumberPicker[] { year, month, day };
	}

	private static NumberPicker initPicker(Dialog dialog, int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// The value is set after the bounds so that it lands inside the new range.
		picker.setValue(value);
		return picker;
	}

	/**
	 * 出价框：确定后发送what，obj为输入的价格
	 */
	public static void showBidDilog(Activity activity, final Handler handler, String price, final int what) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_two_edit);
		final EditText et_bid_price = (EditText) dialog.findViewById(R.id.et_bid_price);
		et_bid_price.setText(price);
		dialog.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The trimmed text is sent without checks, so it may be empty.
				handler.obtainMessage(what, et_bid_price.getText().toString().trim()).sendToTarget();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 发布类别：招聘-10001 简历-10002 服务-10003 交友-10004 其他-10005
	 */
	public static void showCatgoryDialog(Activity activity, final Handler handler) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_catgory);
		dialog.setCanceledOnTouchOutside(true);
		int[] ids = { R.id.tv_recruit, R.id.tv_resume, R.id.tv_service, R.id.tv_pal, R.id.tv_text };
		// whats is parallel to ids: the view at each index sends the constant at the same index.
		int[] whats = { Constant.WHAT_RECRUIT, Constant.WHAT_RESUME, Constant.WHAT_SERVICE, Constant.WHAT_PAL,
				Constant.WHAT_OTHER };
		for (int i = 0; i < ids.length; i++) {
			// Copied to a final local on each pass so that every listener keeps its own code.
			final int what = whats[i];
			dialog.findViewById(ids[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(what);
				}
			});
		}
		dialog.show();
	}

	/**
	 * 我的二维码：显示标题和二维码图片，点击图片关闭
	 */
	public static void showBarcode(Activity activity, String title, String imgUrl) {
		// showBarcodeImg hides the title, so it is made visible again here after its text is set.
		TextView dialog_title = (TextView) showBarcodeImg(activity, imgUrl).findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		dialog_title.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示二维码图片，点击图片关闭；返回对话框
	 */
	public static Dialog showBarcodeImg(Activity activity, String imgUrl) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_code_img);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		ImageView iv_code = (ImageView) dialog.findViewById(R.id.iv_code);
		ImageLoaderUtil.display(activity, imgUrl, iv_code);
		iv_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The dialog is returned already shown, so callers can change its views afterwards.
		return dialog;
	}

	/**
	 * 修改购物车数量：确定后发送DILOG_SURE，arg1为数量，obj为购物车项id(String)
	 */
	public static void showCartNumDilog(Context context, String num, final Handler handler, final long cartItemId) {
		final Dialog dialog = createDialog(context, R.layout.dialog_cart_num);
		final EditText et_num = (EditText) dialog.findViewById(R.id.et_num);
		et_num.setText(num);
		dialog.findViewById(R.id.iv_btn_minus).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = getNum(et_num);
				// Minus stops at 1, and there is no upper bound on plus.
				if (n > 1) {
					et_num.setText(String.valueOf(n - 1));
				}
			}
		});
		dialog.findViewById(R.id.iv_btn_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_num.setText(String.valueOf(getNum(et_num) + 1));
			}
		});
		dialog.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int n = getNum(et_num);
				// A count below 1, such as an empty or "0" field, leaves the dialog open and sends
				// nothing.
				if (n < 1) {
					return;
				}
				dialog.dismiss();
				handler.obtainMessage(HttpConstant.DILOG_SURE, n, 0, String.valueOf(cartItemId)).sendToTarget();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 输入框中的数量，空时为0
	 */
	private static int getNum(EditText et_num) {
		String str = et_num.getText().toString().trim();
		// Non-empty text is trimmed and parsed as a whole number. Empty text yields 0, so plus on
		// an empty field gives 1.
		return StringUtil.isEmpty(str) ? 0 : Integer.parseInt(str);
	}
}
