/*
 * Finds the device's position, shows a drawn placeholder map and an address, and broadcasts them.
 * onCreate wires the views and calls locate; a successful fix stores mLocationBean, draws
 * mapBitmap, enables the send button and starts searchPoi, whose result may replace the coordinate
 * text with a geocoded address and fills the place list. Tapping a place makes its name the
 * address. send saves mapBitmap as a PNG, broadcasts path, coordinates and address, then finishes.
 */
package com.norvolor.qinqingbao.utils.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 发送位置：定位后显示位置图和地址，可在周边地点中选一个作为地址，点发送后通过广播
 * "com.image.broadcast" 交给聊天界面，附加数据 "map" = "位置图文件路径#纬度,经度#地址"，
 * 例如 "/sdcard/norvolor/MicroMsg/map/20240210083015123.png#39.915000,116.404000#北京市东城区"。
 */
public class LocationActivity extends Activity {

	public static final String ACTION = "com.image.broadcast";
	/** 位置图的边长（像素） */
	private static final int MAP_SIZE = 480;

	private ImageView mapView;
	private TextView tv_address;
	private ListView lv_poi;
	private Button btn_send;

	/**
	 * Set only in onLocateSucceed, which is also what enables btn_send, so send always finds a
	 * location here.
	 */
	private LocationBean mLocationBean;
	private String address;
	private Bitmap mapBitmap;
	/**
	 * The one list shared with poiAdapter: searchPoi clears and refills it in place and hands the
	 * same object to setNewList, so the adapter and the click handler index the same rows.
	 */
	private List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	private AroundPoiAdapter poiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		MyApplication.getApplication().addActivity(this);
		mapView = (ImageView) findViewById(R.id.bmapView);
		tv_address = (TextView) findViewById(R.id.tv_location_address);
		lv_poi = (ListView) findViewById(R.id.lv_location_poi);
		btn_send = (Button) findViewById(R.id.btn_location);
		ImageButton ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);

		poiAdapter = new AroundPoiAdapter(this, poiList);
		lv_poi.setAdapter(poiAdapter);
		lv_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				address = poiList.get(position).name;
				tv_address.setText(address);
				// Passing the same list with the tapped position only moves the highlight.
				poiAdapter.setNewList(poiList, position);
			}
		});
		ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Disabled until a fix arrives, because send reads mLocationBean and mapBitmap.
		btn_send.setEnabled(false);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		locate();
	}

	private void locate() {
		BaiduMapUtilByRacer.locateByBaiduMap(this, 2000, new BaiduMapUtilByRacer.LocateListener() {
			@Override
			public void onLocating() {
				tv_address.setText("正在定位...");
			}

			@Override
			public void onLocateFiled() {
				tv_address.setText("定位失败");
				Toast.makeText(LocationActivity.this, "定位失败，请检查定位设置", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLocateSucceed(LocationBean locationBean) {
				// The fix can arrive after the user left; a finishing screen is not updated.
				if (isFinishing()) {
					return;
				}
				mLocationBean = locationBean;
				// 查到地址前先用经纬度作地址
				address = location(locationBean);
				tv_address.setText(address);
				mapBitmap = drawMap(locationBean);
				mapView.setImageBitmap(mapBitmap);
				btn_send.setEnabled(true);
				searchPoi(locationBean);
			}
		});
	}

	private void searchPoi(LocationBean bean) {
		BaiduMapUtilByRacer.getPoisByGeoCode(bean.latitude, bean.longitude, new BaiduMapUtilByRacer.GeoCodePoiListener() {
			@Override
			public void onGetSucceed(LocationBean locationBean, List<PoiInfo> list) {
				if (isFinishing()) {
					return;
				}
				// A null or empty address keeps the previous text, which is the coordinate string
				// set when the fix came in.
				if (locationBean.address != null && locationBean.address.length() > 0) {
					address = locationBean.address;
					tv_address.setText(address);
				}
				poiList.clear();
				if (list != null) {
					poiList.addAll(list);
				}
				// -1 clears the highlight, since the old selected position may not point at the
				// same place in the new list.
				poiAdapter.setNewList(poiList, -1);
			}

			@Override
			public void onGetFailed() {
			}
		});
	}

	/** 位置字符串 "纬度,经度"，保留 6 位小数 */
	private static String location(LocationBean bean) {
		// Locale.US keeps the decimal point a dot, so 39.915 and 116.404 become
		// "39.915000,116.404000" and the comma and # separators of the broadcast stay unambiguous.
		return String.format(Locale.US, "%.6f,%.6f", bean.latitude, bean.longitude);
	}

	/**
	 * 位置图：浅色底上画网格，中间画位置标记，下方写经纬度
	 */
	private static Bitmap drawMap(LocationBean bean) {
		Bitmap bitmap = Bitmap.createBitmap(MAP_SIZE, MAP_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFF2EFE9);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFD8D4CC);
		paint.setStrokeWidth(2);
		// MAP_SIZE / 8 is 60, so i runs 0, 60, ..., 480 and draws nine lines each way.
		for (int i = 0; i <= MAP_SIZE; i += MAP_SIZE / 8) {
			canvas.drawLine(i, 0, i, MAP_SIZE, paint);
			canvas.drawLine(0, i, MAP_SIZE, i, paint);
		}
		float center = MAP_SIZE / 2f;
		paint.setColor(0xFFE53935);
		// The red marker has radius 24 px with a 9.6 px white dot on top; the text is about 26.7
		// px high with its baseline at 432 px.
		canvas.drawCircle(center, center, MAP_SIZE / 20f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(center, center, MAP_SIZE / 50f, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(MAP_SIZE / 18f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f", bean.latitude, bean.longitude), center,
				MAP_SIZE - MAP_SIZE / 10f, paint);
		return bitmap;
	}

	/** 把位置图存成 PNG，返回路径；失败返回 null */
	private String saveMap() {
		File dir = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/map/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, CommonUtils.setFileName() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			mapBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// The path is returned before finally closes the stream; a failing close is only
			// logged and the path still comes back.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void send() {
		String path = saveMap();
		if (path == null) {
			Toast.makeText(this, "位置图保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(ACTION);
		// "#" 是分隔符，地址中不能有
		intent.putExtra("map", path + "#" + location(mLocationBean) + "#" + address.replace("#", " "));
		sendBroadcast(intent);
		// finish follows sendBroadcast so the screen closes only once the location is handed off;
		// a failed save keeps it open for another try.
		finish();
	}
}
