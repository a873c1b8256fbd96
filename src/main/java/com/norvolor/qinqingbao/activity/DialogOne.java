/*
 * Shows the add-content panel as a title-less activity and sends each icon tap to another screen.
 * onCreate binds six views from chat_dialog to one shared listener, which switches on the tapped
 * view's id. The picture and drawing icons open their screens directly. The location and transfer
 * icons open theirs only when the network check passes. Close just finishes the activity.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.baidumap.LocationActivity;

/**
 * 点击添加按钮出现的一行有添加图片、添加图画、添加视频对应的布局activity
 */
public class DialogOne extends Activity
{
	private ImageView selectPhoto, imageView_add_tuya,imageView_add_shipin;//imageView_add_pic图片，imageView_add_tuya图画，imageView_add_shipin视频
	private ImageView imageView_zhuanzhang,imageView_add_dingwei;//imageView_zhuanzhang转账，imageView_add_dingwei定位
	private ImageButton imageView_add_close;//imageView_add_close关闭按钮
	View.OnClickListener imageClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The cast holds for every registered view, because ImageButton is itself an
			// ImageView, so taps on the close button also arrive here.
			ImageView image = (ImageView) v;
			if (image.getId() == R.id.imageView_add_pic)//点击图片按钮调取本地相册拍照分享功能
			{
				Intent intent = new Intent();
				intent.putExtra("tag", "chat");// 标记来自聊天界面
				intent.setClass(DialogOne.this, FindPictureActivity.class);
				startActivity(intent);
				// Finishing right after startActivity drops this panel from the back stack, so
				// pressing Back on the next screen skips it.
				finish();
			}
			else if (image.getId() == R.id.imageView_add_tuya)//点击图画实现直接画图再进行图片分享功能
			{
				Intent intent = new Intent();
				intent.setClass(DialogOne.this, GraffitiActivity.class);
				startActivity(intent);
				finish();
			}
			else if (image.getId() == R.id.imageView_add_shipin)//视频按钮暂无操作
			{
			}
			else if (image.getId() == R.id.imageView_add_close)//点击图片关闭退出
			{
				finish();
			}
			else if (image.getId() == R.id.imageView_add_dingwei)//有网络时跳转到定位界面
			{
				// With no connection the panel stays open and only a short toast appears, so the
				// user can retry or pick another icon.
				if (!CheckNetwork.isNetworkConnected(DialogOne.this))//check the network
				{
					Toast.makeText(DialogOne.this,getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(DialogOne.this, LocationActivity.class);
					startActivity(intent);
					finish();
				}
			}
			else if (image.getId() == R.id.imageView_zhuanzhang)//有网络时跳转到GeoCoderActivity
			{
				if (!CheckNetwork.isNetworkConnected(DialogOne.this))
				{
					Toast.makeText(DialogOne.this,getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(DialogOne.this, GeoCoderActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/* 将当前activity加入到容器中，便于从一处点击退出就能直接退出应用程序 */
		MyApplication.getApplication().addActivity(DialogOne.this);
		/* 将标题栏隐藏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after the content is set.
		setContentView(R.layout.chat_dialog);
		/* 初始化控件 */
		selectPhoto = (ImageView) findViewById(R.id.imageView_add_pic);
		// The close control is an ImageButton, unlike the other five ImageView icons, so it needs
		// its own cast.
		imageView_add_close = (ImageButton) findViewById(R.id.imageView_add_close);
		imageView_add_tuya = (ImageView) findViewById(R.id.imageView_add_tuya);
		imageView_add_shipin = (ImageView) findViewById(R.id.imageView_add_shipin);
		imageView_zhuanzhang = (ImageView) findViewById(R.id.imageView_zhuanzhang);
		imageView_add_dingwei = (ImageView) findViewById(R.id.imageView_add_dingwei);
		/* 分别对这个控件添加监听事件 */
		selectPhoto.setOnClickListener(imageClick);
		imageView_add_close.setOnClickListener(imageClick);
		imageView_add_shipin.setOnClickListener(imageClick);
		imageView_add_tuya.setOnClickListener(imageClick);
		imageView_zhuanzhang.setOnClickListener(imageClick);
		imageView_add_dingwei.setOnClickListener(imageClick);
	}

}
