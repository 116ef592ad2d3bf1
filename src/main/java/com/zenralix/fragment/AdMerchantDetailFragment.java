/*
 * Shows a paged, pull-to-refresh list of the merchant's ads and opens AdDetailActivity when a row
 * is tapped. onStart and a pull-down reset to page 1 through refrect. A pull-up asks for the next
 * page, with isLoad blocking overlapping requests. Each request carries the stored apiKey, the
 * distance and the city's coordinates. The handler appends the returned beans to adBeanList and to
 * the adapter. Because the tap listener reads from adBeanList, that list must stay in the same
 * order as the adapter's rows.
 */
package com.zenralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenralix.adapter.AdMerchantAdapter;
import com.zenralix.bean.AdBean;
import com.zenralix.entity.AdEntity;
import com.zenralix.http.HttpConstant;
import com.zenralix.http.HttpResult;
import com.zenralix.lic.AdDetailActivity;
import com.zenralix.lic.BaseApplication;
import com.zenralix.lic.R;
import com.zenralix.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AdMerchantDetailFragment extends Fragment {
    @ViewInject(R.id.lv_commodity)
    private AbPullListView lv_commodity;

    private AdMerchantAdapter adMerchantAdapter = null;
    private int pageNumber = 1;
    private Activity activity;
    private AdEntity adEntity = null;
    private AdBean[] adBeans = null;
    /**
     * Used by the tap listener to look up a row, so it must match the adapter's order exactly.
     */
    private List<AdBean> adBeanList = new ArrayList<AdBean>();
    private boolean isLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.activity_commodity, null);
	ViewUtils.inject(this, view);
	activity = getActivity();
	init();
	return view;
    }

    @Override
    public void onStart() {
	super.onStart();
	refrect();
    }

    private void init() {
	lv_commodity.setPullRefreshEnable(true);
	lv_commodity.setPullLoadEnable(true);
	lv_commodity.getHeaderView().setHeaderProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
	lv_commodity.getFooterView().setFooterProgressBarDrawable(
		getResources().getDrawable(R.drawable.progress_circular));
	adMerchantAdapter = new AdMerchantAdapter(activity);
	lv_commodity.setAdapter(adMerchantAdapter);
	lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// Row positions are one more than list indexes; for example, position 1 opens
		// adBeanList.get(0).
		AdBean adBean = adBeanList.get(arg2 - 1);
		// The bean is passed through a static field instead of intent extras, so it must be set
		// before startActivity.
		AdDetailActivity.adBean = adBean;
		startActivity(new Intent(getActivity(), AdDetailActivity.class));
	    }
	});
	lv_commodity.setAbOnListViewListener(new AbOnListViewListener() {

	    @Override
	    public void onRefresh() {
		refrect();
		lv_commodity.stopRefresh();
	    }

	    @Override
	    public void onLoadMore() {
		if (isLoad) {
		    isLoad = false;
		    // The page count goes up before the request is sent, and the handler lowers it again
		    // if the reply is unsuccessful.
		    pageNumber++;
		    getAds(pageNumber + "");
		}
		// Called whether or not a request went out, so the footer is always closed.
		lv_commodity.stopLoadMore();
	    }
	});
    }

    public void refrect() {
	pageNumber = 1;
	// The list is cleared right away, so it shows empty until the page-1 reply arrives.
	adBeanList.clear();
	adMerchantAdapter.clear();
	getAds(pageNumber + "");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

	public void handleMessage(Message msg) {

	    switch (msg.what) {
	    case HttpConstant.URL_GET_AD:
		adEntity = (AdEntity) msg.obj;
		if (adEntity != null) {
		    if (adEntity.isSuccess()) {
			adBeans = adEntity.getAppAds();
			if (adBeans != null) {
			    List<Object> myList = new ArrayList<Object>();
			    for (AdBean alb : adBeans) {
				adBeanList.add(alb);
				myList.add(alb);
			    }
			    adMerchantAdapter.setList(myList, true);
			}
		    } else {
			Toast.makeText(getActivity(), adEntity.getMsg(),
				Toast.LENGTH_SHORT).show();
			// A failed page is asked for again by the next load-more.
			if (pageNumber > 1) {
			    pageNumber--;
			}
		    }
		}
		// Set back to true after every reply, including failures and a null entity, so load-more
		// is unblocked again.
		isLoad = true;
		break;
	    default:
		break;
	    }
	};
    };

    private void getAds(String pageNumber) {
	// Falls back to an empty string if no apiKey has been stored.
	String apiKey = PreferencesUtil.getPreferences(getActivity(), "apiKey", "");
	String distance = PreferencesUtil.getPreferences(getActivity(), "DISTANCE", "");
	String lat = "0.0";
	String lng = "0.0";
	if (BaseApplication.cityBean != null) {
	    lat = BaseApplication.cityBean.getLattitude() + "";
	    lng = BaseApplication.cityBean.getLongitude() + "";
	}
	HttpResult httpResult = new HttpResult(activity, handler,
		"获取商户广告");
	// The "1" and the apiKey are where this request differs from the one in AdFlowFragment.
	httpResult.getAds(apiKey, "1", distance, lat, lng, pageNumber);
    }
}
