package com.zenralix.lic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.zenralix.bean.CityBean;
import com.zenralix.db.dao.impl.DaoImpl;
import com.zenralix.db.model.HistoryModel;
import com.zenralix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市, opened from the map's city name. Shows the addresses chosen on the map before
 * (history, newest first) and every city of the local location table. A pick becomes
 * BaseApplication.cityBean and the map is told by the broadcast "active_map": FLAG 1 for a city
 * (it has no address, so the map hides its address row), FLAG 2 for a history address (shown).
 */
public class SearchCityActivity extends BaseActivity {

	@AbIocView(id = R.id.tv_title)
	private TextView tv_title;
	@AbIocView(click = "onClick", id = R.id.iv_back)
	private ImageView iv_back;
	@AbIocView(click = "onClick", id = R.id.iv_home)
	private ImageView iv_home;
	@AbIocView(id = R.id.iv_attention)
	private ImageView iv_attention;

	/** 历史记录 */
	@AbIocView(id = R.id.ll_history)
	private LinearLayout ll_history;
	@AbIocView(id = R.id.lv_history)
	private ListViewForScrollView lv_history;
	@AbIocView(click = "onClick", id = R.id.tv_clear_history)
	private TextView tv_clear_history;

	/** 城市列表 */
	@AbIocView(id = R.id.country_lvcountry)
	private ListView country_lvcountry;

	private List<CityBean> cityBeans = new ArrayList<CityBean>();
	private List<HistoryModel> historyModels = new ArrayList<HistoryModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_search_city);
		init();
	}

	private void init() {
		tv_title.setText("选择城市");
		iv_attention.setVisibility(View.GONE);

		cityBeans = DaoImpl.getCity(this);
		country_lvcountry.setAdapter(new CityAdapter());
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A city has no address string, so the map hides its address row (FLAG 1).
				choose(cityBeans.get(position), 1);
			}
		});

		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HistoryModel historyModel = historyModels.get(position);
				// A history row is an address picked on the map, so the map shows it (FLAG 2).
				choose(new CityBean(historyModel.getName(), historyModel.getCity(),
						historyModel.getLongitude(), historyModel.getLatitude()), 2);
			}
		});
		initHistory();
	}

	/**
	 * 加载历史记录; the block is hidden when there is none.
	 */
	private void initHistory() {
		historyModels = DaoImpl.getHistory(this);
		if (historyModels != null && historyModels.size() > 0) {
			ll_history.setVisibility(View.VISIBLE);
			lv_history.setAdapter(new HistoryAdapter());
		} else {
			ll_history.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the pick the app's city, tells the map and closes.
	 */
	private void choose(CityBean cityBean, int flag) {
		BaseApplication.cityBean = cityBean;
		sendBroadcast(new Intent("active_map").putExtra("FLAG", flag));
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			startActivity(HomeActivity.class);
			break;
		case R.id.tv_clear_history:
			DaoImpl.deleteAllHistory(this);
			initHistory();
			break;
		default:
			break;
		}
	}

	/** 城市 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityBeans == null ? 0 : cityBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return cityBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchCityActivity.this).inflate(R.layout.item_city, null);
			}
			TextView tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			tv_city_name.setText(cityBeans.get(position).getCity());
			return convertView;
		}
	}

	/** 历史地址 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyModels == null ? 0 : historyModels.size();
		}

		@Override
		public Object getItem(int position) {
			return historyModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchCityActivity.this).inflate(R.layout.item_history_addr, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
			HistoryModel historyModel = historyModels.get(position);
			tv_name.setText(historyModel.getName());
			tv_city_name.setText(historyModel.getCity());
			return convertView;
		}
	}
}
