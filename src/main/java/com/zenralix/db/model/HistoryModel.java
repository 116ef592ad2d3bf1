/*
 * Holds one address picked on the map, with its city and coordinates, as a row of tt_history
 * through the ORM annotations. It is built once with the constructor and read back only through
 * getters.
 */
package com.zenralix.db.model;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

/**
 * 选择过的地址（地图选点历史）
 */
@Table(name = "tt_history")
public class HistoryModel {

	@Id
	@Column(name = "id")
	private int id;
	/** 地址 */
	@Column(name = "name")
	private String name;
	/** 城市 */
	@Column(name = "city")
	private String city;
	@Column(name = "longitude")
	private double longitude;
	@Column(name = "latitude")
	private double latitude;

	public HistoryModel() {
	}

	/**
	 * Takes longitude before latitude, so a caller passing (lat, lng) swaps them; id stays 0.
	 */
	public HistoryModel(String name, String city, double longitude, double latitude) {
		this.name = name;
		this.city = city;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
