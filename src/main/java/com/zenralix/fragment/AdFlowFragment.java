/*
 * Shows a paged, pull-to-refresh list of ads loaded from the server. Both onStart and a pull-down
 * call refrect, which resets to page 1, empties the local list and the adapter, and sends a
 * request. A pull-up asks for the next page, and isLoad stops a second load-more while one is
 * pending. getAds builds the request from the stored distance and the current city's coordinates.
 * HttpResult replies to the handler, which appends the returned beans to adBeanList and to the
 * adapter.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenralix.adapter.AdFlowAdapter;
import com.zenralix.bean.AdBean;
import com.zenralix.entity.AdEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.BaseApplication;
import com.zenralix.lic.R;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AdFlowFragment extends Fragment {
    @ViewInject(R.id.lv_commodity)
    private AbPullListView lv_commodity;

    private AdFlowAdapter adFlowAdapter = null;
    /**
     * Holds the last page requested; refrect resets it to 1.
     */
    private int pageNumber = 1;
    private Activity activity;
    private AdEntity adEntity = null;
    private AdBean[] adBeans = null;
    /**
     * Kept in step with the adapter: refrect clears it and the handler appends to it.
     */
    private List<AdBean> adBeanList = new ArrayList<AdBean>();
    /**
     * False from the moment a load-more request is sent until its reply reaches the handler.
     */
    private boolean isLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_commodity, null);
	ViewUtils.inject(this, view);
	activity = getActivity();
	init();
	return view;
    }

    @Override
    public void onStart() {
	super.onStart();
	// Runs each time the fragment starts, so coming back to it reloads from page 1.
	refrect();
    }

    private void init() {
	lv_commodity.setPullRefreshEnable(true);
	lv_commodity.setPullLoadEnable(true);
	lv_commodity.getHeaderView().setHeaderProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
	lv_commodity.getFooterView().setFooterProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
	adFlowAdapter = new AdFlowAdapter(activity);
	lv_commodity.setAdapter(adFlowAdapter);
	lv_commodity.setAbOnListViewListener(new AbOnListViewListener() {

	    @Override
	    public void onRefresh() {
		refrect();
		// The header is closed as soon as the request is sent, not when the reply arrives.
		lv_commodity.stopRefresh();
	    }

	    @Override
	    public void onLoadMore() {
		if (isLoad) {
		    // The page number goes up before the request is sent and goes back down if the
		    // reply is unsuccessful.
		    isLoad = false;
		    pageNumber++;
		    getAds(pageNumber + "");
		}
		// Runs even when no request was sent, so the footer never stays spinning.
		lv_commodity.stopLoadMore();
	    }
	});
    }

    public void refrect() {
	// Nothing here resets isLoad, so a load-more that is still pending keeps later load-mores
	// blocked until its reply arrives.
	pageNumber = 1;
	adBeanList.clear();
	adFlowAdapter.clear();
	getAds(pageNumber + "");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

	public void handleMessage(Message msg) {

	    switch (msg.what) {
	    // Results come back as message URL_GET_AD. isLoad is reset for success, failure and a null entity
	    // alike, otherwise load-more would stay blocked.
	    case HttpConstant.URL_GET_AD:
		adEntity = (AdEntity) msg.obj;
		// A null entity does not lower pageNumber, so the next load-more moves on past that page.
		if (adEntity != null) {
		    if (adEntity.isSuccess()) {
			adBeans = adEntity.getAppAds();
			if (adBeans != null) {
			    // The adapter's setList is given a List<Object>, so each bean is copied into that
			    // list as well as into adBeanList.
			    List<Object> myList = new ArrayList<Object>();
			    for (AdBean alb : adBeans) {
				adBeanList.add(alb);
				myList.add(alb);
			    }
			    adFlowAdapter.setList(myList, true);
			}
		    } else {
			Toast.makeText(getActivity(), adEntity.getMsg(),
				Toast.LENGTH_SHORT).show();
			// A failed page is asked for again by the next load-more.
			if (pageNumber > 1) {
			    // From page 3, a failure drops the count to 2 and the next load-more sends 3
			    // again; page 1 is never lowered.
			    pageNumber--;
			}
		    }
		}
		isLoad = true;
		break;
	    default:
		break;
	    }
	};
    };

    private void getAds(String pageNumber) {
	// Falls back to an empty string if no distance has been saved.
	String distance = PreferencesUtil.getPreferences(getActivity(), "DISTANCE", "");
	// "0.0" is sent for both coordinates when no city is set.
	String lat = "0.0";
	String lng = "0.0";
	if (BaseApplication.cityBean != null) {
	    lat = BaseApplication.cityBean.getLattitude() + "";
	    lng = BaseApplication.cityBean.getLongitude() + "";
	}
	HttpResult httpResult = new HttpResult(activity, handler,
		"获取流动广告");
	// Sends no apiKey and "0" in the slot where AdMerchantDetailFragment sends its apiKey and "1".
	httpResult.getAds(null, "0", distance, lat, lng, pageNumber);
    }
}
