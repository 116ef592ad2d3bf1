/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A shop's employees: the seller's list (getEmployeeList 210), adding (addEmployee 211) and deleting
 * (deleteEmployee 212) one; an employee logs in by scanning the QR code of the list
 * (employeeLogin 204) and then completes the shop's paid orders by scanning the buyer's receipt code
 * (employeeScan 205).
 */
public class StaffArea implements Area {

	/** This area's own data. */
	public static class Data {
		/** Employees by sn: EmployeeListBean's names (sn, name, qrCode), "_sellerId" and "_code" (what the QR code holds). */
		public final Map<String, Map<String, Object>> employees = new LinkedHashMap<>();
	}

	@Override
	public void register(Backend backend) {
		backend.post("getEmployeeList", this::getEmployeeList);
		backend.post("addEmployee", this::addEmployee);
		backend.post("deleteEmployee", this::deleteEmployee);
		backend.post("employeeLogin", this::employeeLogin);
		backend.post("employeeScan", this::employeeScan);
	}

	/** EmployeeListEntity: employeeList = the shop's employees in the order they were added. */
	Object getEmployeeList(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> employee : request.state.area(Data.class).employees.values()) {
			if (seller.get("id").equals(employee.get("_sellerId"))) {
				rows.add(State.view(employee));
			}
		}
		return OrdersArea.page(rows, request.get("pageNumber"), "employeeList", "暂无员工");
	}

	/** BaseEntity: a new employee named employeeName with its login QR code. */
	Object addEmployee(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		String name = request.get("employeeName");
		if (name == null || name.trim().isEmpty()) {
			return Backend.reply(false, "员工姓名不能为空");
		}
		Map<String, Object> employee = new LinkedHashMap<>();
		employee.put("sn", String.valueOf(request.state.nextId()));
		employee.put("name", name.trim());
		employee.put("_code", OrdersArea.newCode());
		employee.put("qrCode", OrdersArea.qrImage(request, (String) employee.get("_code")));
		employee.put("_sellerId", seller.get("id"));
		request.state.area(Data.class).employees.put((String) employee.get("sn"), employee);
		return Backend.reply(true, "添加成功");
	}

	Object deleteEmployee(Backend.Request request) {
		Map<String, Object> seller = request.state.seller(request.get("apiKey"));
		if (seller == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Map<String, Object>> employees = request.state.area(Data.class).employees;
		Map<String, Object> employee = employees.get(request.get("employeeSn"));
		if (employee == null || !seller.get("id").equals(employee.get("_sellerId"))) {
			return Backend.reply(false, "员工不存在");
		}
		employees.remove(request.get("employeeSn"));
		return Backend.reply(true, "删除成功");
	}

	/** EmployeeEntity: bean = the employee whose QR code holds code. */
	Object employeeLogin(Backend.Request request) {
		Map<String, Object> employee = OrdersArea.byCode(request.state.area(Data.class).employees.values(), request.get("code"));
		if (employee == null) {
			return Backend.reply(false, "无效的员工二维码");
		}
		Map<String, Object> reply = Backend.reply(true, "登录成功");
		reply.put("bean", State.view(employee));
		return reply;
	}

	/** BaseEntity: employee sn completes the shop's paid order whose receipt code is code. */
	Object employeeScan(Backend.Request request) {
		Map<String, Object> employee = request.state.area(Data.class).employees.get(request.get("sn"));
		if (employee == null) {
			return Backend.reply(false, "员工不存在，请重新登录");
		}
		return OrdersArea.complete(request.state, employee.get("_sellerId"), "", request.get("code"));
	}
}
