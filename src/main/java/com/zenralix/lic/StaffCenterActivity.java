/*
 * Shows the employee name held in the static employeeListBean and offers logout and scanning.
 * Logout clears the bean and closes the screen. Scan opens ScanCodeActivity with TYPE "STAFF" and
 * the employee's SN, or shows a toast and closes when the bean is null.
 */
package com.zenralix.lic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.EmployeeListBean;

public class StaffCenterActivity extends BaseActivity{
	
	/**对象*/
	public static EmployeeListBean employeeListBean = null;
	
	/**视图控件*/
	@AbIocView(id = R.id.tv_name)
	private TextView tv_name;
	
	@AbIocView(click = "onClick",id = R.id.iv_loginout)
	private ImageView iv_loginout;
	
	@AbIocView(click = "onClick",id = R.id.iv_scan)
	private ImageView iv_scan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_staff_center);
		init();
	}

	private void init(){
		if(employeeListBean != null){
			tv_name.setText(employeeListBean.getName());
		}
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_loginout:
			employeeListBean = null;
			//退出
			finish();
			break;

		case R.id.iv_scan:
			// Without the bean there is no SN to pass on, so the screen closes instead.
			if(employeeListBean == null){
				//进程重建后员工信息已丢失，需重新登录
				showToast("请先登录！");
				finish();
				break;
			}
			startActivity(ScanCodeActivity.class, new String[]{"TYPE","SN"}, 
					new String[]{"STAFF",employeeListBean.getSn()});
			break;
			
		default:
			break;
		}
	}
}
