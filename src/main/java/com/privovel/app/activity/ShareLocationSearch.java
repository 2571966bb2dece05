/*
 * Searches points of interest by keyword within the user's city, which is the automatically
 * located city or else the manually chosen one, and shows them in a paged list driven by the
 * LoadMoreListActivity hooks. Search starts at page 0. Each successful response appends its places
 * and advances load_Index, and loadMyAttShopList then asks for the next page. Tapping a row
 * returns that place as "longitude,latitude" under "location" and finishes.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.privovel.app.R;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.ClearEditText;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShareLocationSearch extends LoadMoreListActivity implements
		OnGetPoiSearchResultListener {

	@ViewInject(id = R.id.listView)
	ListView listView;

	@ViewInject(id = R.id.etSearch)
	ClearEditText etSearch;

	@ViewInject(id = R.id.tvNull)
	TextView tvNull;

	@ViewInject(id = R.id.laySearch)
	LinearLayout laySearch;

	@ViewInject(id = R.id.btnSearch, click = "Search")
	TextView btnSearch;

	String city;

	CustomButtonStyle customButtonStyle;

	/**
	 * Collects every loaded page; it is cleared only when a page-0 response arrives.
	 */
	List<PoiInfo> listSearch = new ArrayList<PoiInfo>();

	@Override
	protected BaseAdapter newAdapter() {
		adapter = new PoiSearchAdapter();
		return adapter;
	}

	/**
	 * Zero-based page to request next; the base class receives it plus one as the page number.
	 */
	private int load_Index = 0;

	@Override
	protected BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClick() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes listSearch directly, and the string puts longitude first, the same
				// order ShareLocation uses for its own result.
				PoiInfo poiInfo = listSearch.get(arg2);
				LatLng latLing = poiInfo.location;
				Intent it = new Intent();
				it.putExtra("location", latLing.longitude + "," + latLing.latitude);
				setResult(RESULT_OK, it);
				finish();
			}
		};
	}

	@Override
	protected int getCurrentPageNum() {
		return load_Index + 1;
	}

	@Override
	protected ListView getListView() {
		return listView;
	}

	@Override
	protected boolean isAutoLoadMore() {
		return false;
	}

	@Override
	protected void loadMyAttShopList() {
		// Requests page load_Index, which has already been advanced past the last successful page.
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(etSearch.getText().toString()).pageNum(load_Index));
	}

	private PoiSearch mPoiSearch = null;

	PoiSearchAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location_search);

		// Prefers the city found by automatic location and falls back to the manual choice when
		// none is known.
		city = BaiduMapLocationUtil.getInstant().getAutoLocationCity();
		if (city == null) {
			city = BaiduMapLocationUtil.getInstant().getManualLocationCity();
		}

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search button is enabled only while the box holds text.
				if (etSearch.getText().toString().length() > 0) {
					btnSearch.setEnabled(true);
				} else {
					btnSearch.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		super.onDestroy();
	}

	private class PoiSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tvAddress, tvAddressDetail;
			ImageView cbSelect;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_poi_info, null);
				holder = new ViewHolder();
				holder.tvAddress = (TextView) convertView
						.findViewById(R.id.tvAddress);
				holder.tvAddressDetail = (TextView) convertView
						.findViewById(R.id.tvAddressDetail);
				holder.cbSelect = (ImageView) convertView
						.findViewById(R.id.cbSelect);
				// Search rows never show a checkmark; it is hidden once at inflation and nothing
				// shows it again, so recycled rows stay hidden too.
				holder.cbSelect.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PoiInfo poiInfo = listSearch.get(position);

			// Places without a name collapse the title line and show only the address; visibility
			// is set both ways because rows are recycled.
			if (StringUtil.isEmpty(poiInfo.name)) {
				holder.tvAddress.setVisibility(View.GONE);
			} else {
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvAddress.setText(poiInfo.name);
			}
			holder.tvAddressDetail.setText(poiInfo.address);

			return convertView;
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Hides the spinner first, so it also closes on a null result.
		DialogView.loadingHide();
		if (result == null) {
			return;
		}
		if (result != null
				&& result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			// An empty first page swaps the list for the empty notice; on later pages the existing
			// rows stay, and doMore(0) reports no new items.
			if (load_Index == 0) {
				tvNull.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			doMore(0);
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			int size = result.getAllPoi().size();
			// A page-0 response, such as the first after a new Search, replaces earlier results
			// instead of appending to them.
			if (load_Index == 0) {
				listSearch.clear();
				if (size == 0) {
					tvNull.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					tvNull.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}

			listSearch.addAll(result.getAllPoi());
			load_Index++;
			doMore(size);
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// For an ambiguous keyword, reruns the search from page 0 in each suggested city;
			// every reply comes back to this same method.
			List<CityInfo> suggestCities = result.getSuggestCityList();
			for (CityInfo cityInfo : suggestCities) {
				load_Index = 0;
				mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(cityInfo.city)
						.keyword(etSearch.getText().toString())
						.pageNum(load_Index));
			}
		}
	}

	public void Search(View v) {
		// Resets paging so the reply is handled as page 0 and replaces the previous results.
		load_Index = 0;
		DialogView.loadingShow(this, "正在搜索...");
		mPoiSearch.searchInCity(new PoiCitySearchOption().city(city)
				.keyword(etSearch.getText().toString()).pageNum(load_Index));

	}
}
