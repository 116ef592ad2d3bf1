/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor, not the real SDK: remembers the drawable
 * resource a marker icon was made from; nothing is decoded or drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** For tests: the drawable resource id. */
	public int getResourceId() {
		return mResourceId;
	}
}
