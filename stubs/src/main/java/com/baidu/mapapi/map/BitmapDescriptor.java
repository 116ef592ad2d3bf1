/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor, not the real SDK: a marker icon; nothing is
 * decoded or drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
