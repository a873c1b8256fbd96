/*
 * Shows a nine-cell grid of labelled buttons that are built from two parallel arrays, names and
 * imgIds, through an inner BaseAdapter. Tapping the first cell opens FindPictureActivity, tagged
 * with this activity's name, and closes this screen; taps on the other cells do nothing. The
 * cancel image behaves like the back button.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

public class BlurActivity extends Activity {
	private FrameLayout layout_root;// 根目录
	private LinearLayout layout_linear;// 线性布局
	private ImageView img_cancel;// 点击取消退出
	private GridView gv;// 放按钮的网格
	private int[] imgIds = new int[] { R.drawable.daily, R.drawable.photo, R.drawable.vedio, R.drawable.child,
			0, R.drawable.safe, R.drawable.remember, R.drawable.family, R.drawable.add11 };
	/**
	 * There are nine names and nine icon entries; the fifth entry is 0, so that cell shows no
	 * icon. The grid's size comes from names, so it has nine cells.
	 */
	private String[] names = new String[] { "新鲜事", "照片", "小视频", "童语童话", "宝宝成长记", "保平安", "纪念日", "全家福", "添加" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity with the application-wide collection of activities.
		MyApplication.getApplication().addActivity(this);

		setContentView(R.layout.activity_blur_homepage);

		layout_root = (FrameLayout) findViewById(R.id.layout_root);
		layout_linear = (LinearLayout) findViewById(R.id.layout_linear);
		img_cancel = (ImageView) findViewById(R.id.img_cancel);
		img_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new MyAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent0 = new Intent(BlurActivity.this, FindPictureActivity.class);
					// The "tag" extra tells FindPictureActivity that it was opened from this grid.
					intent0.putExtra("tag", "BlurActivity");
					BlurActivity.this.startActivity(intent0);
					// This screen is finished after the launch, so going back from the picture
					// screen skips it.
					finish();
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				default:
					break;
				}
			}
		});

	}

	// 适配器 用于GRIDVIEW
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell view is inflated on each call, and convertView is never reused.
			View view = View.inflate(BlurActivity.this, R.layout.item_gridview, null);
			ImageView img_btn = (ImageView) view.findViewById(R.id.img_btn);
			TextView tv = (TextView) view.findViewById(R.id.tv);

			// 超出图标数组的部分不设图标
			if (position < imgIds.length) {
				img_btn.setImageResource(imgIds[position]);
			}
			tv.setText(names[position]);
			return view;
		}

	}
}
