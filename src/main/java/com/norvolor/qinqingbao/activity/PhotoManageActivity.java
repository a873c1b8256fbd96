/*
 * Shows a photo tool menu with four entries, each a LinearLayout holding an icon and a label, plus
 * a back button and an album entry. One shared listener handles every click by switching on the
 * view id. The meihua entry opens AlbumActivity and the biaoji entry opens AlbumTagMakeActivity.
 * The pintu and duanpian entries only mark themselves pressed and log, and the album entry only
 * shows a toast.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;

public class PhotoManageActivity extends Activity {
	
	private ImageView imgView_Back;

	private ImageView ib_exist_photos;
	private ImageView ib_meihua;
	private ImageView ib_biaoji;
	private ImageView ib_pintu;
	private ImageView ib_duanpian;
	
	private TextView tv_meihua;
	private TextView tv_biaoji;
	private TextView tv_pintu;
	private TextView tv_duanpian;
	
	private LinearLayout layout_meihua;
	private LinearLayout layout_biaoji;
	private LinearLayout layout_pintu;
	private LinearLayout layout_duanpian;
	
	/* 点击事件实现 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Back shows a toast and finishes the activity.
				case R.id.imgView_Back:
					Toast.makeText(PhotoManageActivity.this, "退出照片处理页面",	Toast.LENGTH_SHORT).show();
					finish();
					break;
				case R.id.ly_meihua:
					// Only this entry wraps setPressed in a try that swallows any exception, so a
					// failure there still opens the album.
					try {
						// Marks icon and label pressed together so the pair looks selected as one
						// unit.
						ib_meihua.setPressed(true);
						tv_meihua.setPressed(true);
					} catch (Exception e) {
						e.toString();
					}
					Log.i(TAG, "美化 处理操作~~~~~~~~~");
					Intent intent=new Intent(PhotoManageActivity.this,AlbumActivity.class);
					startActivity(intent);
					break;
				case R.id.ly_biaoji:
					ib_biaoji.setPressed(true);
					tv_biaoji.setPressed(true);
					Log.i(TAG, "标记 处理操作~~~~~~~~~");
					Intent intent1=new Intent(PhotoManageActivity.this,AlbumTagMakeActivity.class);
					startActivity(intent1);
					
					break;
				case R.id.ly_pintu:
					ib_pintu.setPressed(true);
					tv_pintu.setPressed(true);
					Log.i(TAG, "拼图 处理操作~~~~~~~~~");
					break;
				case R.id.ly_duanpian:
					ib_duanpian.setPressed(true);
					tv_duanpian.setPressed(true);
					Log.i(TAG, "短片 处理操作~~~~~~~~~");
					break;
				case R.id.ib_exist_photos:
					Toast.makeText(PhotoManageActivity.this, "进入照片处理相册(包含：美化、标记、拼图、短片)", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_manage);
		initView();
	}

	private void initView(){
		imgView_Back = (ImageView) findViewById(R.id.imgView_Back);
		
		ib_exist_photos =(ImageView) findViewById(R.id.ib_exist_photos);
		ib_meihua = (ImageView) findViewById(R.id.ib_meihua);
		ib_biaoji = (ImageView) findViewById(R.id.ib_biaoji);
		ib_pintu = (ImageView) findViewById(R.id.ib_pintu);
		ib_duanpian = (ImageView) findViewById(R.id.ib_duanpian);
		
		tv_meihua = (TextView) findViewById(R.id.tv_meihua);
		tv_biaoji = (TextView) findViewById(R.id.tv_biaoji);
		tv_pintu = (TextView) findViewById(R.id.tv_pintu);
		tv_duanpian = (TextView) findViewById(R.id.tv_duanpian);

		layout_meihua = (LinearLayout)  findViewById(R.id.ly_meihua);
		layout_biaoji = (LinearLayout)  findViewById(R.id.ly_biaoji);
		layout_pintu = (LinearLayout)  findViewById(R.id.ly_pintu);
		layout_duanpian = (LinearLayout)  findViewById(R.id.ly_duanpian);

		// Icons are made non-clickable so taps on them reach the enclosing layout, which carries
		// the listener; ib_exist_photos keeps its own listener below.
		ib_meihua.setClickable(false);
		ib_biaoji.setClickable(false);
		ib_pintu.setClickable(false);
		ib_duanpian.setClickable(false);
		
		imgView_Back.setOnClickListener(onClickListener);
		layout_meihua.setOnClickListener(onClickListener);
		layout_biaoji.setOnClickListener(onClickListener);
		layout_pintu.setOnClickListener(onClickListener);
		layout_duanpian.setOnClickListener(onClickListener);
			
		ib_exist_photos.setOnClickListener(onClickListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Declared last but static, so the listener above can use it as the log tag.
	 */
	protected static final String TAG = "PhotoManageActivity";
}
