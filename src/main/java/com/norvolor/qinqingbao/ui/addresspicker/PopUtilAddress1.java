/*
 * Shows a bottom popup with linked province, city and district wheels, filled from a JSON asset
 * each time it is shown. The three name lists are shared by reference with their adapters, so the
 * init methods rebuild them in place and a notify makes the wheels redraw. A province change
 * resets the city list and then the district list, and a city change resets the district list.
 * Tracks the current names in the select fields, and the confirm button writes them into the
 * target TextView. Wheel text is enlarged for the centred item both when the item changes and when
 * scrolling stops.
 */
package com.norvolor.qinqingbao.ui.addresspicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.ui.datepicker.AbstractWheelTextAdapter;
import com.norvolor.qinqingbao.ui.datepicker.OnWheelChangedListener;
import com.norvolor.qinqingbao.ui.datepicker.OnWheelScrollListener;
import com.norvolor.qinqingbao.ui.datepicker.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 地区选择弹窗：省、市、区三个滚轮，数据来自 assets/address.json
 * （[{"name":省,"city":[{"name":市,"area":[区…]}…]}…]）。确定后把 "省 市 区" 写进传入的 TextView。
 * 构造时给的省、市、区名在数据里找得到就预先选中，否则选第一项。
 */
public class PopUtilAddress1 {
	private static final String ADDRESS_FILE = "address.json";

	private View view;
	private Context context;
	private PopupWindow popup;
	private TextView txt_cancel, txt_ensure;
	private WheelView wvProvince;
	private WheelView wvCity;
	private WheelView wvArea;
	private TextView textView;
	private int maxTextSize = 18;
	private int minTextSize = 14;

	private JSONArray provinces;
	private ArrayList<String> arry_provinces = new ArrayList<String>();
	private ArrayList<String> arry_citys = new ArrayList<String>();
	private ArrayList<String> arry_areas = new ArrayList<String>();
	private AddressTextAdapter mProvinceAdapter;
	private AddressTextAdapter mCityAdapter;
	private AddressTextAdapter mAreaAdapter;

	private String selectProvince;
	private String selectCity;
	private String selectArea;

	/**
	 * The names are only stored here; they are looked up against the data in showPopWindow, and
	 * any name that is not found falls back to the first entry.
	 */
	public PopUtilAddress1(Context context, TextView textView, String province, String city, String area) {
		this.context = context;
		this.textView = textView;
		this.selectProvince = province;
		this.selectCity = city;
		this.selectArea = area;
	}

	public void showPopWindow(View parent) {
		// The asset is re-read and parsed on every show. On a read or parse error the stack trace
		// is printed and no popup appears.
		try {
			provinces = new JSONArray(readAsset(ADDRESS_FILE));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_address, null);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvProvince = (WheelView) view.findViewById(R.id.province);
		wvCity = (WheelView) view.findViewById(R.id.city);
		wvArea = (WheelView) view.findViewById(R.id.county);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_ensure = (TextView) view.findViewById(R.id.txt_ensure);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// 有背景 popup 才会在点外面、按返回键时消失
		popup.setBackgroundDrawable(new ColorDrawable(0x0000));
		popup.setAnimationStyle(R.style.PopupAnimation);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		txt_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Writes whatever the select fields hold at confirm time; the wheel listeners keep
				// those fields current.
				textView.setText(selectProvince + " " + selectCity + " " + selectArea);
			}
		});

		// Cleared first because the list field outlives a single show, and calling showPopWindow
		// again would otherwise append duplicates.
		arry_provinces.clear();
		for (int i = 0; i < provinces.length(); i++) {
			arry_provinces.add(provinces.optJSONObject(i).optString("name"));
		}
		// indexOf returns -1 for an unknown name, and Math.max turns that into 0, so the first
		// province is chosen. The order of the next steps matters: the city list depends on the
		// province index, and the district list depends on both indexes.
		int provinceIndex = Math.max(0, arry_provinces.indexOf(selectProvince));
		// Overwrites the incoming name with the name actually found in the data, so confirm never
		// writes a name that is not in the list.
		selectProvince = arry_provinces.get(provinceIndex);
		initCitys(provinceIndex);
		int cityIndex = Math.max(0, arry_citys.indexOf(selectCity));
		selectCity = arry_citys.get(cityIndex);
		initAreas(provinceIndex, cityIndex);
		int areaIndex = Math.max(0, arry_areas.indexOf(selectArea));
		selectArea = arry_areas.get(areaIndex);

		// The adapters are created after the lists are filled and keep those same list objects, so
		// a later initCitys or initAreas changes what they show.
		mProvinceAdapter = new AddressTextAdapter(context, arry_provinces, provinceIndex, maxTextSize, minTextSize);
		wvProvince.setVisibleItems(5);
		wvProvince.setViewAdapter(mProvinceAdapter);
		wvProvince.setCurrentItem(provinceIndex);
		mCityAdapter = new AddressTextAdapter(context, arry_citys, cityIndex, maxTextSize, minTextSize);
		wvCity.setVisibleItems(5);
		wvCity.setViewAdapter(mCityAdapter);
		wvCity.setCurrentItem(cityIndex);
		mAreaAdapter = new AddressTextAdapter(context, arry_areas, areaIndex, maxTextSize, minTextSize);
		wvArea.setVisibleItems(5);
		wvArea.setViewAdapter(mAreaAdapter);
		wvArea.setCurrentItem(areaIndex);

		// Listeners are added only after the initial setCurrentItem calls, so positioning the
		// wheels at startup triggers no change callbacks.
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectProvince = arry_provinces.get(newValue);
				setTextviewSize(selectProvince, mProvinceAdapter);
				// 换省：市、区回到第一项
				initCitys(newValue);
				// Notified before setCurrentItem so that the wheel clamps the index against the
				// new city count rather than the old one.
				mCityAdapter.notifyChanged();
				// If the city wheel was not on item 0, this also fires the city listener, which
				// already runs updateAreas. The explicit call below covers the case where the
				// wheel was already at 0 and no callback fires.
				wvCity.setCurrentItem(0);
				selectCity = arry_citys.get(0);
				setTextviewSize(selectCity, mCityAdapter);
				updateAreas();
			}
		});
		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectCity = arry_citys.get(newValue);
				setTextviewSize(selectCity, mCityAdapter);
				updateAreas();
			}
		});
		wvArea.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectArea = arry_areas.get(newValue);
				setTextviewSize(selectArea, mAreaAdapter);
			}
		});
		OnWheelScrollListener sizeOnFinish = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 停稳后再按正中的那一项调一次字号
				AddressTextAdapter adapter = wheel == wvProvince ? mProvinceAdapter
						: wheel == wvCity ? mCityAdapter : mAreaAdapter;
				// getItems returns the list element itself, and the adapters hold only Strings, so
				// the cast holds.
				setTextviewSize((String) adapter.getItems(wheel.getCurrentItem()), adapter);
			}
		};
		wvProvince.addScrollingListener(sizeOnFinish);
		wvCity.addScrollingListener(sizeOnFinish);
		wvArea.addScrollingListener(sizeOnFinish);

		popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Reads the asset in 4 KB chunks into memory and decodes it as UTF-8. The stream is closed in
	 * finally, whether the read succeeds or throws.
	 */
	private String readAsset(String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces the shared city list in place, so the city adapter, which holds this same list,
	 * sees the new names once it is notified.
	 */
	private void initCitys(int provinceIndex) {
		arry_citys.clear();
		JSONArray citys = provinces.optJSONObject(provinceIndex).optJSONArray("city");
		for (int i = 0; i < citys.length(); i++) {
			arry_citys.add(citys.optJSONObject(i).optString("name"));
		}
	}

	private void initAreas(int provinceIndex, int cityIndex) {
		arry_areas.clear();
		// District entries are plain strings in the area array, not objects with a name field.
		JSONObject city = provinces.optJSONObject(provinceIndex).optJSONArray("city").optJSONObject(cityIndex);
		JSONArray areas = city.optJSONArray("area");
		for (int i = 0; i < areas.length(); i++) {
			arry_areas.add(areas.optString(i));
		}
	}

	/**
	 * 省或市变了：区回到第一项。
	 */
	private void updateAreas() {
		// Reads the indexes from the wheels rather than from the stored names, so the city wheel
		// must already point at the new city before this runs.
		initAreas(wvProvince.getCurrentItem(), wvCity.getCurrentItem());
		mAreaAdapter.notifyChanged();
		wvArea.setCurrentItem(0);
		selectArea = arry_areas.get(0);
		setTextviewSize(selectArea, mAreaAdapter);
	}

	/**
	 * 文字等于 curriteItemText 的项用 maxTextSize，其余用 minTextSize。
	 */
	private void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
		// Matching is done by text, so every cached view whose text equals the given name is
		// enlarged. This includes recycled views that currently show the same name in another
		// slot.
		ArrayList<View> arrayList = adapter.getTestViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textvew = (TextView) arrayList.get(i);
			if (curriteItemText.equals(textvew.getText().toString())) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * 文字列表的滚轮适配器，每项用 item_birth_year，文字在 tempValue。
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected AddressTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize,
				int minsize) {
			// Passes 0 as the text id and then sets tempValue, so each item's TextView is looked
			// up inside the inflated layout by that id.
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			this.list = list;
			setItemTextResource(R.id.tempValue);
		}

		/**
		 * The enclosing class lives in a different package from AbstractWheelTextAdapter, so it
		 * cannot call the protected notifyDataChangedEvent directly. This wrapper exposes it.
		 */
		void notifyChanged() {
			notifyDataChangedEvent();
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index);
		}

		@Override
		public Object getItems(int currentItem) {
			return list.get(currentItem);
		}
	}
}
