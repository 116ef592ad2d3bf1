/*
 * Holds one search keyword, and the kind of search it was typed into, as a row of
 * tt_search_history, with setters for every column so a row can be filled field by field.
 */
package com.zenralix.db.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * 搜索历史；type 1：商家 2：周边信息 3：拍卖
 */
@Table(name = "tt_search_history")
public class SearchHistoryModel {

	@Id
	@Column(name = "id")
	private int id;
	/** 搜索关键字 */
	@Column(name = "key")
	private String key;
	@Column(name = "type")
	private int type;

	public SearchHistoryModel() {
	}

	/**
	 * id stays 0 here until setId is called.
	 */
	public SearchHistoryModel(String key, int type) {
		this.key = key;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
