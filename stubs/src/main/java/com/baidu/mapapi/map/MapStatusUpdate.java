/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate, not the real SDK: a change of zoom level or of
 * centre, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** The new zoom level, or null to keep it. */
	final Float zoom;
	/** The new centre, or null to keep it. */
	final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
