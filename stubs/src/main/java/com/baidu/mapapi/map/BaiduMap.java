/*
 * Stand-in for the Baidu map SDK's BaiduMap, not the real SDK: keeps the map's state as the app
 * sets it (centre, zoom, overlays, long-click listener) for tests to read, and draws nothing.
 * addOverlay may be called from a worker thread.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private LatLng mTarget;
	private float mZoom;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
	private OnMapLongClickListener mOnMapLongClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	/** Applied at once; there is no animation. */
	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	private synchronized void apply(MapStatusUpdate update) {
		if (update.zoom != null) {
			mZoom = update.zoom;
		}
		if (update.target != null) {
			mTarget = update.target;
		}
	}

	public synchronized void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	public synchronized void clear() {
		mOverlays.clear();
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	/** For tests: the centre last set, or null. */
	public synchronized LatLng getTarget() {
		return mTarget;
	}

	/** For tests: the zoom level last set (0 before any). */
	public synchronized float getZoom() {
		return mZoom;
	}

	/** For tests: a copy of the overlays added since the last clear. */
	public synchronized List<OverlayOptions> getOverlays() {
		return new ArrayList<OverlayOptions>(mOverlays);
	}

	/** For tests: the long-click listener, to simulate a long press on the map. */
	public OnMapLongClickListener getOnMapLongClickListener() {
		return mOnMapLongClickListener;
	}
}
