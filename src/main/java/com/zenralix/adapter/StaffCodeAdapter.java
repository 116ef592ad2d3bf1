/*
 * Accumulates employee rows page by page in the inherited alObjects list, and clear empties it for
 * a fresh load. getView reuses a recycled row's four views through its MyView tag and binds them
 * to the EmployeeListBean at that position. The row's two buttons do no work themselves; they hand
 * the employee's data to the screen's Handler, which decides what happens next.
 */
package com.zenralix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.bean.EmployeeListBean;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;
import com.zenralix.util.DialogUtil;

import java.util.List;

/**
 * 员工码适配器: one row per EmployeeListBean with the employee's name and sn. The code button
 * sends WHAT_SHOW_STAFFCODE with the employee's QR image URL; the delete button asks first and the dialog's OK
 * sends DILOG_SURE with the employee sn.
 */
public class StaffCodeAdapter extends MyBaseAdapter {

	private Context context;
	private Handler handler;

	public StaffCodeAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Appends rather than replaces, so clear before loading page 1 again.
	 */
	@Override
	public void setList(List<Object> alObjects, boolean notify) {
		// With 15 employees loaded, a second page of 15 makes 30 rows; notify false defers the
		// redraw.
		this.alObjects.addAll(alObjects);
		if (notify)
			notifyDataSetChanged();
	}

	public void clear() {
		alObjects.clear();
		// Notifies at once so stale employees vanish before the next load.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects == null ? 0 : alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class MyView {
		TextView tv_name;//员工姓名
		TextView tv_sn;//员工编号
		ImageView iv_code;//员工二维码
		ImageView iv_delete;//删除
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_staff_code, null);
			myView = new MyView();
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
			myView.iv_code = (ImageView) convertView.findViewById(R.id.iv_code);
			myView.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		// Final so both click listeners capture this row's employee.
		final EmployeeListBean bean = (EmployeeListBean) alObjects.get(position);
		myView.tv_name.setText(bean.getName());
		myView.tv_sn.setText(bean.getSn());
		// Both listeners are replaced on each bind, so a recycled row acts on the employee it now
		// shows, not the one it showed before.
		myView.iv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = Constant.WHAT_SHOW_STAFFCODE;
				// obj carries the bean's getQrCode() value unchanged.
				msg.obj = bean.getQrCode();
				handler.sendMessage(msg);
			}
		});
		myView.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sn goes to the dialog as its payload; nothing is deleted until the user
				// confirms.
				DialogUtil.showDilogBytwoBtn(context, bean.getSn(), handler, "确定删除该员工吗?", "取消", "确定", false);
			}
		});

		return convertView;
	}
}
