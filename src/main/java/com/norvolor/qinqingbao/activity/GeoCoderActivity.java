/*
 * Shows a location string from the launching intent beside a sender photo and tries to turn it
 * into a street address. onCreate reads the "PhotoUrl" and "location" extras; when the location
 * splits into two numeric parts it calls reverseGeoCode. That method runs the platform Geocoder on
 * a worker thread and posts the joined address lines back to the UI thread.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看聊天中收到的位置：extra "location"（MessageItem.location，"纬度,经度"）和发送者头像 "PhotoUrl"。
 * 显示位置文字，并用系统Geocoder把经纬度反查成地址。
 */
public class GeoCoderActivity extends Activity {

	private ImageView geocoder_back;
	private ImageView geocoder_photo;
	private TextView geocoder_location;
	private TextView geocoder_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_geocoder);
		geocoder_back = (ImageView) findViewById(R.id.geocoder_back);
		geocoder_photo = (ImageView) findViewById(R.id.geocoder_photo);
		geocoder_location = (TextView) findViewById(R.id.geocoder_location);
		geocoder_address = (TextView) findViewById(R.id.geocoder_address);
		geocoder_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The request URL is the base download address, then the extra, then width and file-type
		// parameters; nothing loads when the extra is missing or empty.
		String photoUrl = getIntent().getStringExtra("PhotoUrl");
		if (!TextUtils.isEmpty(photoUrl)) {
			ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL + photoUrl + "&width="
					+ Setting.person_value_m + "&fileType=image", geocoder_photo);
		}

		String location = getIntent().getStringExtra("location");
		if (location != null) {
			// The raw text is shown even when it turns out not to be coordinates.
			geocoder_location.setText(location);
			// Only the form "lat,lng" triggers a lookup: "31.23, 121.47" gives two parts that are
			// trimmed and parsed, while "abc" or a three-part string skips it.
			String[] latlng = location.split(",");
			if (latlng.length == 2) {
				try {
					reverseGeoCode(Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim()));
				} catch (NumberFormatException e) {
					// 不是经纬度，只显示原文
				}
			}
		}
	}

	/**
	 * 在子线程中把经纬度反查成地址，查到后显示
	 */
	private void reverseGeoCode(final double latitude, final double longitude) {
		// With no Geocoder backend on the device the address view keeps its layout text.
		if (!Geocoder.isPresent()) {
			return;
		}
		// getFromLocation blocks and may use the network, so it must stay off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(GeoCoderActivity.this).getFromLocation(latitude, longitude, 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					Address address = list.get(0);
					final StringBuilder sb = new StringBuilder();
					// getMaxAddressLineIndex is -1 when the address has no lines, so the loop is
					// skipped and an empty string is shown; lines are joined with no separator.
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						sb.append(address.getAddressLine(i));
					}
					// Views may only be changed on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							geocoder_address.setText(sb.toString());
						}
					});
				} catch (Exception e) {
					// Any lookup failure, such as an IOException when no network is available, is
					// only logged and the address stays unset.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
